package unnamed;

import android.app.ContextProvider;
import android.content.Context;

import java.util.Iterator;
import java.util.ServiceLoader;

import cn.melsania.framework.exception.ServiceNotFoundException;

public final class AppUtils {

    private AppUtils() {
    }

    public static Context getContext() {
        return ContextProvider.get();
    }

    public static Context getApplicationContext() {
        return ContextProvider.get().getApplicationContext();
    }

    /**
     * The implementation of a service interface that the app declares under META-INF/services;
     * without one, ServiceNotFoundException, and the caller falls back on its own way.
     */
    public static <T> T getService(Class<T> service) {
        Iterator<T> implementations = ServiceLoader.load(service, AppUtils.class.getClassLoader()).iterator();
        if (!implementations.hasNext()) {
            throw new ServiceNotFoundException(service.getName());
        }
        return implementations.next();
    }
}
