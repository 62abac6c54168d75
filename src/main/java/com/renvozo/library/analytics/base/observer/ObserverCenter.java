/*
 * Keeps one list per kind of listener and hands each event to every listener of that kind in the
 * order they were added. The add methods fill the lists, and the dispatch methods and attach read
 * them. Null is dropped everywhere, but only process observers are kept free of duplicates, so
 * adding any other kind twice makes it hear each event twice. The lists are copy-on-write, so a
 * listener added while an event is being handed out does not disturb that pass, which runs over
 * the list as it stood when the pass began.
 */
package com.renvozo.library.analytics.base.observer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's observers and collectors, and the events handed to them.
 */
public class ObserverCenter {
    private final List<InitObserver> initObservers = new CopyOnWriteArrayList<>();
    private final List<ProcessObserver> processObservers = new CopyOnWriteArrayList<>();
    private final List<StateObserver> stateObservers = new CopyOnWriteArrayList<>();
    private final List<ActivityObserver> activityObservers = new CopyOnWriteArrayList<>();
    private final List<SwitchObserver> switchObservers = new CopyOnWriteArrayList<>();
    private final List<Collector> collectors = new CopyOnWriteArrayList<>();
    private final List<ClientObserverBase> clientObservers = new CopyOnWriteArrayList<>();

    /**
     * An init observer; one that observes the process's events (and not init) gets the process's
     * start instead.
     */
    public void addInitObserver(@Nullable Object o) {
        // An object that is both an InitObserver and a ProcessObserver lands only in the init
        // list, so this method never signs it up for process events; null matches neither branch
        // and is dropped.
        if (o instanceof InitObserver) {
            initObservers.add((InitObserver) o);
        } else if (o instanceof ProcessObserver) {
            addProcessObserver((ProcessObserver) o);
        }
    }

    public void addProcessObserver(@Nullable ProcessObserver o) {
        // The contains check (by equals) keeps one entry per observer, so each gets a process
        // event once even when added twice.
        if (o != null && !processObservers.contains(o)) processObservers.add(o);
    }

    public void addStateObserver(@Nullable StateObserver o) {
        if (o != null) stateObservers.add(o);
    }

    public void addActivityObserver(@Nullable ActivityObserver o) {
        if (o != null) activityObservers.add(o);
    }

    public void addSwitchObserver(@Nullable SwitchObserver o) {
        if (o != null) switchObservers.add(o);
    }

    public void addCollector(@Nullable Collector c) {
        if (c != null) collectors.add(c);
    }

    public void addClientObserver(@Nullable ClientObserverBase o) {
        if (o != null) clientObservers.add(o);
    }

    public void dispatchInitialized(TeemoContext context) {
        // Every init observer has returned before the first client observer is told, both with the
        // same context.
        for (InitObserver o : initObservers) o.onInitialized(context);
        for (ClientObserverBase o : clientObservers) o.onClientReady(context);
    }

    public void dispatchProcessEvent(String event) {
        // The atom's type and value are both the event name, e.g. "start" gives type "start" and
        // value "start".
        ObserverAtom<String> atom = new ObserverAtom<>(event, event);
        for (ProcessObserver o : processObservers) o.onProcessEvent(atom);
    }

    public void dispatchState(String type, boolean value) {
        ObserverAtom<Boolean> atom = new ObserverAtom<>(type, value);
        for (StateObserver o : stateObservers) o.onStateChanged(atom);
    }

    public void dispatchSwitch(Switcher switcher, boolean on) {
        for (SwitchObserver o : switchObservers) o.onSwitchChanged(switcher, on);
    }

    public void collect(Map<String, String> params) {
        // All collectors get the same map in turn, so a later collector sees the keys an earlier
        // one added or removed.
        for (Collector c : collectors) c.collect(params);
    }

    /** Forwards the app's screen starts and stops to the activity observers. */
    public void attach(Application application) {
        // Each call registers a new callback, so attaching twice forwards every start and stop
        // twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                for (ActivityObserver o : activityObservers) o.onActivityStarted(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (ActivityObserver o : activityObservers) o.onActivityStopped(activity);
            }

            // The remaining lifecycle callbacks are required by the interface but pass nothing on.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
