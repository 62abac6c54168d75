/*
 * Wraps the object a camera is built for, an Activity or an androidx Fragment, and answers
 * context, activity, view-state and view lookups for either kind. A fragment's answers come from
 * the fragment, an activity's from itself, and any other target yields null from every lookup and
 * false from isViewCreated.
 */
package com.renvozo.library.account.camera.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** The activity or fragment a camera is built for: its context, activity and views. */
class MTCameraContainer {
    private final Object target;

    MTCameraContainer(Object target) {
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
    public Context getContext() {
        // A fragment is asked for its own context; any other target falls back to the activity
        // lookup.
        if (target instanceof Fragment) {
            return ((Fragment) target).getContext();
        }
        return getActivity();
    }

    public boolean isViewCreated() {
        if (target instanceof Fragment) {
            // A fragment counts as having a view once getView is non-null; an activity counts as
            // soon as one is known.
            return ((Fragment) target).getView() != null;
        }
        return getActivity() != null;
    }

    @Nullable
    public View findViewById(int id) {
        // A fragment lookup searches only the fragment's own view tree, and gives null before that
        // view exists.
        if (target instanceof Fragment) {
            View view = ((Fragment) target).getView();
            return view == null ? null : view.findViewById(id);
        }
        Activity activity = getActivity();
        return activity == null ? null : activity.findViewById(id);
    }
}
