/*
 * Gson model for an upload credential response. It maps short JSON keys to a token, an endpoint,
 * and bucket and directory names for images, videos and logs.
 */
package com.dorririo.matuan.upload.api;

import com.google.gson.annotations.SerializedName;

public class OSSTokenJson {

    @SerializedName("apptoken")
    public String token;
    @SerializedName("imgbuck")
    public String imageBucket;
    @SerializedName("videobuck")
    public String videoBucket;
    @SerializedName("logbuck")
    public String logBucket;
    @SerializedName("endpoint")
    public String endpoint;
    @SerializedName("videodir")
    public String videoDir;
    @SerializedName("imgdir")
    public String imageDir;
    @SerializedName("logdir")
    public String logDir;

}
