package com.solvevio.network;

import unnamed.JsonField;

/**
 * Generic reply envelope: status code, message and a payload of type T.
 */
public class ResponseData<T> {

    @JsonField("ret")
    public int ret;

    @JsonField("msg")
    public String msg;

    @JsonField("data")
    public T data;
}
