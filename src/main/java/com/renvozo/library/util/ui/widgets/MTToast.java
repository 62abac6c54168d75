/*
 * Shows short toasts from any thread. show uses the application context stored by init, or else
 * the app's own context, and posts the toast to the main looper when it is called from another
 * thread.
 */
package com.renvozo.library.util.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;

/**
 * Short toasts shown from any thread.
 */
public class MTToast {

    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context means the static field never holds an activity handed in
        // by a caller.
        appContext = context.getApplicationContext();
    }

    public static void show(final CharSequence text) {
        final Context context = appContext != null ? appContext : BaseApplication.getApplication();
        // Without a context (show called before init and before the application exists) or without
        // text, nothing is shown.
        if (context == null || text == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
