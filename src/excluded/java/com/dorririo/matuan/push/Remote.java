package com.dorririo.matuan.push;

import androidx.annotation.Keep;

import unnamed.JsonField;

/**
 * Port and heart are kept as strings, not numbers.
 */
@Keep
public class Remote {

    @JsonField("ip")
    public String ip;

    @JsonField("port")
    public String port;

    @JsonField("heart")
    public String heart;
}
