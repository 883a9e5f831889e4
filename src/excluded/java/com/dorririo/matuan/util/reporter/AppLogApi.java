/*
 * Declares two Retrofit multipart POST endpoints, each taking a file part and a "json" form part.
 * One puts a key into the URL path and emits nothing; the other returns an ApiResponse.
 */
package com.dorririo.matuan.util.reporter;

import unnamed.ApiResponse;
import retrofit2.http.Multipart;
import okhttp3.MultipartBody;
import rx.Observable;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.POST;
import okhttp3.RequestBody;

public interface AppLogApi {

    @Multipart
    @POST("/applog/store_runtime_log/key/{key}")
    Observable<Void> uploadKeyValueLog(@Part MultipartBody.Part part, @Part("json") RequestBody json, @Path("key") String key);

    @Multipart
    @POST("/applog/store_runtime_log")
    Observable<ApiResponse> uploadLog(@Part MultipartBody.Part part, @Part("json") RequestBody json);
}
