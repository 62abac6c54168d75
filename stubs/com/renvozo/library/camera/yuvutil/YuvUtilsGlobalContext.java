// Stand-in for the context holder of the maker's native YUV conversion library: keeps the
// application context the library is handed when a camera hub is built.
package com.renvozo.library.camera.yuvutil;

import android.content.Context;

public final class YuvUtilsGlobalContext {
    private static Context context;

    private YuvUtilsGlobalContext() {
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

}
