package com.renvozo.library.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's base Application: keeps the running instance so that code without a Context reaches
 * it through getApplication().
 */
public class BaseApplication extends Application {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
