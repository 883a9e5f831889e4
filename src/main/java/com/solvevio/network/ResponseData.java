/*
 * A generic envelope that Gson fills from the JSON keys ret, msg and data, with data typed as T.
 */
package com.solvevio.network;

import com.google.gson.annotations.SerializedName;

public class ResponseData<T> {

    @SerializedName("ret")
    public int ret;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;
}
