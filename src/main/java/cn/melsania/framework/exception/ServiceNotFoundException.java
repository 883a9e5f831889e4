package cn.melsania.framework.exception;

/**
 * No implementation of a looked-up service is present in the app.
 */
public class ServiceNotFoundException extends RuntimeException {

    public ServiceNotFoundException(String message) {
        super(message);
    }
}
