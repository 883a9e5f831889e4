package com.solvevio.common.base;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application base: keeps the running instance for code that has no context at hand.
 */
public class BaseApplication extends Application {

    private static Application application;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }

    public static Application __getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }
}
