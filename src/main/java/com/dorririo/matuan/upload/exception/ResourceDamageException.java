/*
 * Built from a cause or a message; a message gets UploadException's "[ErrorMessage]: " prefix.
 */
package com.dorririo.matuan.upload.exception;

/**
 * 上传的文件损坏
 */
public class ResourceDamageException extends UploadException {

    public ResourceDamageException(Throwable cause) {
        super(cause);
    }

    public ResourceDamageException(String message) {
        super(message);
    }
}
