/*
 * Checked exception that adds no state of its own; each constructor passes its message and cause
 * straight to Exception.
 */
package com.dorririo.matuan.api;

public class EmptyResultException extends Exception {
    public EmptyResultException() {
    }

    public EmptyResultException(String s) {
        super(s);
    }

    public EmptyResultException(String s, Throwable cause) {
        super(s, cause);
    }

    public EmptyResultException(Throwable cause) {
        super(cause);
    }

    /**
     * Forwards the flags that turn off suppressed-exception recording and stack-trace capture, as
     * Exception's four-argument constructor does.
     */
    public EmptyResultException(String s, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
        super(s, throwable, enableSuppression, writableStackTrace);
    }
}
