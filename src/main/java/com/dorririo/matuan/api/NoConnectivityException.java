/*
 * IOException subtype holding only a message and cause, so code that already catches IOException
 * also catches this one.
 */
package com.dorririo.matuan.api;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    public NoConnectivityException() {
    }

    public NoConnectivityException(String s) {
        super(s);
    }

    public NoConnectivityException(String s, Throwable cause) {
        super(s, cause);
    }

    public NoConnectivityException(Throwable cause) {
        super(cause);
    }
}
