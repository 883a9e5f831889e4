/*
 * Gson-mapped log command whose JSON keys come from @SerializedName, so names such as maxSize and
 * clientId differ from the keys. @Keep stops shrinking from renaming or removing the fields.
 */
package com.dorririo.matuan.log;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LogCommand {
    @SerializedName("opid")
    public String opid;
    @SerializedName("mid")
    public long mid;
    @SerializedName("type")
    public int type;
    @SerializedName("cellular")
    public int cellular;
    @SerializedName("mask")
    public int mask;
    @SerializedName("max_size")
    public int maxSize;
    @SerializedName("clientid")
    public String clientId;

}
