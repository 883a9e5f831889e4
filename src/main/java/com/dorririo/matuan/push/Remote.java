/*
 * Gson-mapped endpoint whose ip, port and heart values are all read as strings from the JSON keys
 * of the same names.
 */
package com.dorririo.matuan.push;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Remote {

    @SerializedName("ip")
    public String ip;

    @SerializedName("port")
    public String port;

    @SerializedName("heart")
    public String heart;
}
