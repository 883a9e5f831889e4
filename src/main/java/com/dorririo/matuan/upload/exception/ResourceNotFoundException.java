/*
 * Upload failure built from a cause or a message; the retry flag defaults to true.
 */
package com.dorririo.matuan.upload.exception;

public class ResourceNotFoundException extends UploadException {

    public ResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
