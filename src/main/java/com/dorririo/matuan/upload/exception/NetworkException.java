/*
 * Checked exception for network failures, optionally wrapping the underlying cause.
 */
package com.dorririo.matuan.upload.exception;

public class NetworkException extends Exception {

    public NetworkException() {
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
