package com.renvozo.library.media.camera;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The UI the camera lives in: an activity or a fragment.
 */
public class MTCameraContainer {
    private final Object target;
    @IdRes
    private final int cameraLayoutId;

    public MTCameraContainer(Object target) {
        this(target, 0);
    }

    /** cameraLayoutId: the id of the MTCameraLayout in the container's view, the preview's place. */
    public MTCameraContainer(Object target, @IdRes int cameraLayoutId) {
        this.target = target;
        this.cameraLayoutId = cameraLayoutId;
    }

    /** The container's MTCameraLayout, once its view exists (null before, or with no such view). */
    @Nullable
    public MTCameraLayout findCameraLayout() {
        View root = null;
        if (target instanceof Fragment) {
            root = ((Fragment) target).getView();
        } else if (target instanceof Activity) {
            root = ((Activity) target).getWindow().getDecorView();
        }
        View layout = root != null && cameraLayoutId != 0 ? root.findViewById(cameraLayoutId) : null;
        return layout instanceof MTCameraLayout ? (MTCameraLayout) layout : null;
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
