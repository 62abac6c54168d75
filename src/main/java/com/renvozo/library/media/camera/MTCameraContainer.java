package com.renvozo.library.media.camera;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The UI the camera lives in: an activity or a fragment.
 */
public class MTCameraContainer {
    private final Object target;

    public MTCameraContainer(Object target) {
        this.target = target;
    }

    @Nullable
    public Activity getActivity() {
        if (target instanceof Activity) {
            return (Activity) target;
        }
        if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        }
        return null;
    }

    @Nullable
    public Fragment getFragment() {
        return target instanceof Fragment ? (Fragment) target : null;
    }

    @Nullable
    public Context getContext() {
        if (target instanceof Context) {
            return (Context) target;
        }
        if (target instanceof Fragment) {
            return ((Fragment) target).getContext();
        }
        return null;
    }

    /**
     * An activity has no view-created callback of its own, so its view-created pass runs on create.
     */
    public boolean shouldDispatchViewCreatedOnCreate() {
        return target instanceof Activity;
    }
}
