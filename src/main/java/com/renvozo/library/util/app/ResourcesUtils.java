/*
 * Each call fetches resources, strings, colours or drawables through the application returned by
 * BaseApplication. Values therefore follow the application's configuration and theme, not any
 * activity's. Nothing is cached between calls.
 */
package com.renvozo.library.util.app;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;

/**
 * Resources of the running application, for code that holds no Context.
 */
public class ResourcesUtils {

    public static Resources getResources() {
        return BaseApplication.getApplication().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(BaseApplication.getApplication(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(BaseApplication.getApplication(), resId);
    }
}
