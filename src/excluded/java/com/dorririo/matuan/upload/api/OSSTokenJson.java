package com.dorririo.matuan.upload.api;

import unnamed.JsonField;

/**
 * Each field binds to the JSON key named in its annotation, so renaming a field does not change
 * its key.
 */
public class OSSTokenJson {

    @JsonField("apptoken")
    public String token;
    @JsonField("imgbuck")
    public String imageBucket;
    @JsonField("videobuck")
    public String videoBucket;
    @JsonField("logbuck")
    public String logBucket;
    @JsonField("endpoint")
    public String endpoint;
    @JsonField("videodir")
    public String videoDir;
    @JsonField("imgdir")
    public String imageDir;
    @JsonField("logdir")
    public String logDir;

}
