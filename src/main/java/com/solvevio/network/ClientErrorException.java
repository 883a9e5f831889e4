package com.solvevio.network;

import org.json.JSONObject;

/**
 * An error that the API server answered: its code, message and data, and the request it answered.
 */
public class ClientErrorException extends Exception {

    private final int code;
    private final String message;
    private final JSONObject data;
    public final String request;

    public ClientErrorException(int code, String message, JSONObject data, String request) {
        super(message);
        this.code = code;
        this.message = message;
        this.data = data;
        this.request = request;
    }

    public int errCode() {
        return code;
    }

    public String errMessage() {
        return message;
    }

    public JSONObject errData() {
        return data;
    }
}
