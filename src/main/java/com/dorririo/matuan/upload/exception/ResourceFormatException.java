/*
 * Message-only upload failure; the message is prefixed and isNeedRetry starts true.
 */
package com.dorririo.matuan.upload.exception;

/**
 * 上传的文件格式不正确
 */
public class ResourceFormatException extends UploadException {

    public ResourceFormatException(String message) {
        super(message);
    }
}
