package com.dorririo.matuan.upload.impl;

import androidx.annotation.Keep;

import unnamed.JsonField;

@Keep
public class OSSToken {

    @JsonField("appsig")
    public String appsig;

}
