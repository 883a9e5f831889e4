/*
 * Base checked exception for upload failures. Message constructors add an "[ErrorMessage]: "
 * prefix, and getMessage puts the cause's message first.
 */
package com.dorririo.matuan.upload.exception;

public class UploadException extends Exception {

    /**
     * Public and mutable, so every subclass starts at true until a caller clears it.
     */
    public boolean isNeedRetry = true;

    public UploadException() {
    }

    public UploadException(String message) {
        super("[ErrorMessage]: " + message);
    }

    public UploadException(Throwable cause) {
        super(cause);
    }

    public UploadException(String message, Throwable cause) {
        super("[ErrorMessage]: " + message, cause);
    }

    /**
     * For example, new UploadException("x", new IOException("io")) reports "io\n[ErrorMessage]:
     * x".
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (getCause() != null) {
            message = getCause().getMessage() + "\n" + message;
        }
        return message;
    }
}
