/*
 * Upload token failure; it inherits isNeedRetry, which starts as true.
 */
package com.dorririo.matuan.upload.exception;

public class OssTokenException extends UploadException {

    public OssTokenException() {
    }

    public OssTokenException(String message) {
        super(message);
    }
}
