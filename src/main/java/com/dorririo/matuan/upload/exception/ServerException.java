/*
 * Upload failure that always carries both a message and a cause.
 */
package com.dorririo.matuan.upload.exception;

public class ServerException extends UploadException {

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
