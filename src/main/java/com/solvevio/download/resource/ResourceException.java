package com.solvevio.download.resource;

/** The failure ResourceManager hands to a ResourceCallback's onFailed. */
public class ResourceException extends Exception {
    public ResourceException(String message) {
        super(message);
    }
}
