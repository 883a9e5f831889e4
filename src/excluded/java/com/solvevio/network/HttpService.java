/*
 * Declares HTTP calls that each take a target URL and a JSON body, and that differ only in HTTP
 * method and in the type of reply.
 */
package com.solvevio.network;

import org.json.JSONObject;

import unnamed.HttpCall;
import unnamed.HttpGet;
import unnamed.HttpPost;
import unnamed.JsonBody;
import unnamed.RawResponse;
import unnamed.RequestUrl;

public interface HttpService {
    /**
     * Even this GET passes its params as a JSON body, in the same way as the POST calls.
     */
    @HttpGet
    HttpCall<JSONObject> get(@RequestUrl String url, @JsonBody JSONObject params);

    @HttpPost
    HttpCall<JSONObject> post(@RequestUrl String url, @JsonBody JSONObject params);

    @HttpPost
    HttpCall<RawResponse> postRaw(@RequestUrl String url, @JsonBody JSONObject params);

    @HttpPost
    HttpCall<JSONObject> request(@RequestUrl String url, @JsonBody JSONObject params);

    @HttpPost
    HttpCall<Void> requestResponseVoid(@RequestUrl String url, @JsonBody JSONObject params);

}
