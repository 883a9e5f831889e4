package com.dorririo.matuan.util.reporter;

import unnamed.ApiResponse;
import unnamed.Multipart;
import unnamed.MultipartBody;
import unnamed.Observable;
import unnamed.Part;
import unnamed.Path;
import unnamed.Post;
import unnamed.RequestBody2;

public interface AppLogApi {

    /**
     * The key goes into the URL path, and the file and the JSON text go as multipart parts.
     */
    @Multipart
    @Post("/applog/store_runtime_log/key/{key}")
    Observable<Void> uploadKeyValueLog(@Part MultipartBody.Part part, @Part("json") RequestBody2 json, @Path("key") String key);

    @Multipart
    @Post("/applog/store_runtime_log")
    Observable<ApiResponse> uploadLog(@Part MultipartBody.Part part, @Part("json") RequestBody2 json);
}
