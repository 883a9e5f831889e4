/*
 * Holds one string read from the "appsig" JSON key; @Keep preserves it through shrinking.
 */
package com.dorririo.matuan.upload.impl;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OSSToken {

    @SerializedName("appsig")
    public String appsig;

}
