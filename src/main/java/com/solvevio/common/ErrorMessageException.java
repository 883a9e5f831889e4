package com.solvevio.common;

/**
 * An error whose message is meant for the user.
 */
public class ErrorMessageException extends Exception {

    public ErrorMessageException(String message) {
        super(message);
    }
}
