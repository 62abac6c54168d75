package com.renvozo.library.media.renderarch.arch.common.lifecycle;

import android.app.Activity;
import android.app.Application;

/**
 * Follows the life of the activity hosting the camera.
 */
public interface UILifecycleActivityCallback extends Application.ActivityLifecycleCallbacks {
    @Override
    default void onActivityStopped(Activity activity) {
    }
}
