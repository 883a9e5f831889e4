package com.dorririo.matuan.log;

import androidx.annotation.Keep;

import unnamed.JsonField;

@Keep
public class LogCommand {
    @JsonField("opid")
    public String opid;
    @JsonField("mid")
    public long mid;
    @JsonField("type")
    public int type;
    @JsonField("cellular")
    public int cellular;
    @JsonField("mask")
    public int mask;
    @JsonField("max_size")
    public int maxSize;
    @JsonField("clientid")
    public String clientId;

}
