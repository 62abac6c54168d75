package com.renvozo.library.media.camera.statistics.event;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the camera's events when the camera hub or a tracked activity goes through its lifecycle, so
 * an event the user interrupted (the camera left before its first frame) is not reported as if it
 * had run through.
 */
public class EventLifecycleCorrector implements Application.ActivityLifecycleCallbacks {
    private final List<AbsEventStatistics> events = new CopyOnWriteArrayList<>();
    private ApmEventReporter.IActivityTypeProxy activityTypeProxy;

    public EventLifecycleCorrector(AbsEventStatistics... events) {
        for (AbsEventStatistics event : events) {
            this.events.add(event);
        }
    }

    public void setActivityTypeProxy(ApmEventReporter.IActivityTypeProxy activityTypeProxy) {
        this.activityTypeProxy = activityTypeProxy;
    }

    public void addEventStatistics(AbsEventStatistics event) {
        events.add(event);
    }

    public void removeEventStatistics(AbsEventStatistics event) {
        events.remove(event);
    }

    private void dispatch(String lifecycle) {
        for (AbsEventStatistics event : events) {
            event.onLifecycleChanged(lifecycle);
        }
    }

    /** Only activities the proxy tracks and does not ignore count; all of them without a proxy. */
    private boolean isTracked(Activity activity) {
        ApmEventReporter.IActivityTypeProxy proxy = activityTypeProxy;
        return proxy == null || (proxy.shouldTrackActivity(activity) && !proxy.shouldIgnoreActivity(activity));
    }

    public void onStart() {
        dispatch("start");
    }

    public void onStop() {
        dispatch("stop");
    }

    public void onResume() {
        dispatch("resume");
    }

    public void onPause() {
        dispatch("pause");
    }

    public void onDestroy() {
        dispatch("destroy");
    }

    public void onSave() {
        dispatch("save");
    }

    public void onRestore() {
        dispatch("restore");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && isTracked(activity)) {
            onRestore();
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (isTracked(activity)) {
            onStart();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (isTracked(activity)) {
            onResume();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (isTracked(activity)) {
            onPause();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (isTracked(activity)) {
            onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        if (isTracked(activity)) {
            onSave();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (isTracked(activity)) {
            onDestroy();
        }
    }
}
