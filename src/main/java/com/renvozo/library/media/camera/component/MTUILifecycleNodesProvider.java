/*
 * Turns the lifecycle callbacks of an Activity or Fragment into node lifecycle calls for the
 * observers of one camera container. A host registers the object from getActivityCallback or
 * getFragmentCallback, or calls the public onXxx methods directly. Each lifecycle method first
 * records a UI state string. It then calls the NodesUiStatusObserver list from the server's
 * observer group, and then the internal observers it picks by type out of the server's full
 * observer list. View creation also asks the first layout-providing node for an MTCameraLayout,
 * copies the activity's orientations into it and passes it to the layout observers.
 */
package com.renvozo.library.media.camera.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.component.preview.MTSurfaceView;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesLifecycleActivityCallbackObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesLifecycleFragmentCallbackObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesRequestCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesStatisticsNodes;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesPermissionObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MethodTimeUtils;
import com.renvozo.library.media.renderarch.arch.common.lifecycle.UILifecycleActivityCallback;
import com.renvozo.library.media.renderarch.arch.common.lifecycle.UILifecycleFragmentCallback;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体组件节点，主要作用：通过监听 MTCameraContainer 内的Activity、Fragment、xml声明view关联的生命周期，然后自己用定义好的节点生命周期方法来作为回调分发。
 * 内部主要实现分发的核心为{@link UILifecycleActivityCallbackImpl} {@link UILifecycleFragmentCallbackImpl}
 * 分发的对象为{@link NodesUiStatusObserver}
 */
public class MTUILifecycleNodesProvider implements Nodes {
    /**
     * Base log tag; the constructor appends the builder's suffix, so several providers can be told
     * apart in the logs.
     */
    private String logTag = "MTUILifecycleNodesProvider";
    /**
     * When true, onPaused reports a camera_release event to the statistics monitor after every
     * pause callback has run.
     */
    private boolean releaseStatistics;
    private MTCameraContainer cameraContainer;
    /**
     * Written only by changeUiState and read by isResumed and isStarted. It is volatile, so a read
     * on another thread sees the latest write. The values used are INITIALIZED, CREATED, STARTED,
     * RESUMED and DESTROYED.
     */
    private volatile String uiState;//当前节点维护的UI状态
    /**
     * One instance per provider; its dispatched flag lets the Activity create path run only once.
     */
    private UILifecycleActivityCallbackImpl activityCallback = new MTUILifecycleNodesProvider.UILifecycleActivityCallbackImpl();
    private UILifecycleFragmentCallbackImpl fragmentCallback = new MTUILifecycleNodesProvider.UILifecycleFragmentCallbackImpl();
    private NodesServer nodesServer;
    /**
     * Layout from the latest updateCameraLayout call; it is null when no node supplies one.
     */
    private MTCameraLayout cameraLayout;

    {
        // Starting state before any create callback, so isStarted and isResumed both return false
        // until onStarted or onResumed runs.
        uiState = "INITIALIZED";
    }

    private MTUILifecycleNodesProvider(Builder builder) {
        // If withSuffix was never called, suffix is null, and Java string concatenation appends
        // the text null to the tag.
        this.logTag += builder.suffix;
        this.cameraContainer = builder.cameraContainer;
        releaseStatistics = builder.releaseStatistics;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        // Must be called before any lifecycle dispatch, because every dispatch method reads
        // nodesServer with no null check.
        this.nodesServer = nodesServer;
    }

    /**
     * 获取相机容器
     *
     * @return 相机容器
     */
    private MTCameraContainer getCameraContainer() {
        return cameraContainer;
    }

    /**
     * 请求布局信息
     *
     * @param surfaceView 预览视图，可为null
     * @return 新的布局信息
     */
    private MTCameraLayout requestCameraLayout(MTSurfaceView surfaceView) {
        //找到实现 InternalNodesRequestCameraLayoutObserver的节点
        ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        // Scans in server order and returns the result of the first
        // InternalNodesRequestCameraLayoutObserver found. With several such nodes only the
        // earliest one supplies the layout; with none the method returns null.
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof InternalNodesRequestCameraLayoutObserver) {
                InternalNodesRequestCameraLayoutObserver requestCameraLayoutObserver = (InternalNodesRequestCameraLayoutObserver) observers.get(i);
                return requestCameraLayoutObserver.requestCameraLayout(surfaceView);
            }
        }
        return null;
    }

    /**
     * 切换 UI 状态，内部使用
     *
     * @param uiState ui状态 {@link LifecycleState}
     */
    private void changeUiState(@LifecycleState String uiState) {
        // The state is set before any observer is called, so an observer that queries isResumed or
        // isStarted inside its callback already sees the new state.
        this.uiState = uiState;
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "changed ui state:" + uiState);
        }
    }

    /**
     * @param mtCameraLayout 通知布局回调
     */
    private void notifyCameraLayoutCreated(MTCameraLayout mtCameraLayout) {
        // Only called from updateCameraLayout, and only with a non-null layout, so observers never
        // receive null here.
        List<NodesCameraLayoutObserver> observers = nodesServer.getObserverGroup().cameraLayoutObservers;
        for (int i = 0; i < observers.size(); i++) {
            // The clock is read only when method timing is enabled; otherwise the start time stays
            // 0 and is never used.
            long startTime = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.currentTime() : 0;
            observers.get(i).onCameraLayoutCreated(mtCameraLayout);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onCameraLayoutCreated", startTime);
            }
        }
    }

    /**
     * ui view 创建，这里主要分发了{@link NodesUiStatusObserver#onViewCreated(MTCameraContainer, Bundle)}
     */
    private void dispatchViewCreated(@NonNull MTCameraContainer container, Bundle savedInstanceState) {
        // Public observers get onViewCreated before the internal ones, and the layout is requested
        // last, so layout observers run after every view-created callback has finished.
        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        for (int i = 0; i < observers.size(); i++) {
            long startTime = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.currentTime() : 0;
            observers.get(i).onViewCreated(container, savedInstanceState);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onViewCreated", startTime);
            }
        }
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalViewCreated(container, savedInstanceState);
            }
        }
        // The layout is requested again on every view creation, so a re-created view gets a fresh
        // MTCameraLayout instead of the previous one.
        updateCameraLayout();
    }

    /**
     * 面向外部的生命周期： Activity Pause
     */
    public void onPaused() {
        // Pause moves the state back to STARTED, not CREATED. After a pause isStarted is still
        // true and isResumed is false; only onStopped drops the state to CREATED.
        changeUiState("STARTED");

        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        for (int i = 0; i < observers.size(); i++) {
            long startTime = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.currentTime() : 0;
            observers.get(i).onPause(getCameraContainer());
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onPause", startTime);
            }
        }
        // Statistics nodes all get onPagePause in one full pass before any internal UI node gets
        // onInternalPause. A node that implements both interfaces receives both calls, statistics
        // first.
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesStatisticsNodes) {
                ((InternalNodesStatisticsNodes) holderObservers.get(i)).onPagePause();
            }
        }
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalPause(getCameraContainer());
            }
        }
        // Runs after all pause dispatching, and only when the builder turned on
        // withReleaseStatistics.
        if (releaseStatistics) {
            EventsStatisticsManager.getInstance().getMonitor().release("camera_release", 2);
        }
    }

    /**
     * 面向外部的生命周期： Fragment 或者 Activity 的 xml 更新上来的 View 创建
     *
     * @param view               视图
     * @param savedInstanceState 当前状态缓存
     */

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view argument is not forwarded; observers receive the camera container instead.
        dispatchViewCreated(getCameraContainer(), savedInstanceState);
    }

    /**
     * 面向外部的生命周期： Fragment 或者 Activity 的 oncreate
     *
     * @param savedInstanceState 当前状态缓存
     */
    public void onCreated(@Nullable Bundle savedInstanceState) {
        // Both onCreated and onStopped set CREATED, so the state alone cannot tell a fresh create
        // from a stop.
        changeUiState("CREATED");

        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        // The count is read once, so observers added to the list during this loop are not called
        // in this pass.
        for (int i = 0, count = observers.size(); i < count; i++) {
            long startTime = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.currentTime() : 0;
            observers.get(i).onCreate(cameraContainer, savedInstanceState);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onCreate", startTime);
            }
        }
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalCreate(cameraContainer, savedInstanceState);
            }
        }
        // When the container asks for it, view creation is dispatched here, after all create
        // callbacks. Otherwise it waits for onViewCreated, for example from the fragment's view
        // callback.
        if (cameraContainer.shouldDispatchViewCreatedOnCreate()) {
            //直接分发ViewCreate
            dispatchViewCreated(cameraContainer, savedInstanceState);
        }
    }

    /**
     * 面向外部的生命周期： Fragment OnStart  或者 Activity OnStart
     */
    public void onStarted() {
        // Same state that onPaused sets, so start and pause look alike to isStarted.
        changeUiState("STARTED");
        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        for (int i = 0; i < observers.size(); i++) {
            long startTime = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.currentTime() : 0;
            observers.get(i).onStart(getCameraContainer());
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onStart", startTime);
            }
        }
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalStart(getCameraContainer());
            }
        }
    }

    /**
     * 面向外部的生命周期： Activity resume
     */
    public void onResumed() {
        // RESUMED is the only state for which isResumed returns true.
        changeUiState("RESUMED");
        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        for (int i = 0; i < observers.size(); i++) {
            long startTime = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.currentTime() : 0;
            observers.get(i).onResume(getCameraContainer());
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onResume", startTime);
            }
        }
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalResume(getCameraContainer());
            }
        }
    }

    /**
     * 面向外部的生命周期： Fragment OnStop  或者 Activity OnStop
     */
    public void onStopped() {
        // Stop moves the state to CREATED, so from here isStarted returns false until the next
        // onStarted.
        changeUiState("CREATED");

        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        for (int i = 0, count = observers.size(); i < count; i++) {
            long startTime = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.currentTime() : 0;
            observers.get(i).onStop(getCameraContainer());
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onStop", startTime);
            }
        }
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalStop(getCameraContainer());
            }
        }
    }

    /**
     * 面向外部的生命周期： Fragment OnSavedState  或者 Activity OnSavedState
     */
    public void onSaveState(@NonNull Bundle outState) {
        // Saving instance state leaves the UI state unchanged; only the observers are told.
        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        for (int i = 0, count = observers.size(); i < count; i++) {
            long startTime = MethodTimeUtils.isEnabled() ? System.currentTimeMillis() : 0;
            observers.get(i).onSaveInstanceState(getCameraContainer(), outState);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onSaveInstanceState", startTime);
            }
        }
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalSaveInstanceState(getCameraContainer(), outState);
            }
        }
    }

    /**
     * 面向外部的生命周期： Fragment onDestroy  或者 Activity onDestroy
     */
    public void onDestroyed() {
        // No method in this class sets the state back from DESTROYED. Create calls through the
        // callback objects are also ignored after their first run, because the dispatched flags
        // are never reset.
        changeUiState("DESTROYED");

        List<NodesUiStatusObserver> observers = nodesServer.getObserverGroup().uiStatusObservers;
        for (int i = 0, count = observers.size(); i < count; i++) {
            long startTime = MethodTimeUtils.isEnabled() ? System.currentTimeMillis() : 0;
            observers.get(i).onDestroy(getCameraContainer());
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.logMethodTime(observers.get(i), "onDestroy", startTime);
            }
        }
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof InternalNodesUiStatusObserver) {
                ((InternalNodesUiStatusObserver) holderObservers.get(i)).onInternalDestroy(getCameraContainer());
            }
        }

    }

    /**
     * 用于当 Fragment 或者 Activity onPermissionsResult
     */
    public void dispatchRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Only observers that implement NodesPermissionObserver are called, in server order; the
        // observer group lists are not used for permissions.
        ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < holderObservers.size(); i++) {
            if (holderObservers.get(i) instanceof NodesPermissionObserver) {
                ((NodesPermissionObserver) holderObservers.get(i)).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 提供给 Activity 注册
     *
     * @return UILifecycleActivityCallback
     */
    public UILifecycleActivityCallback getActivityCallback() {
        // Returns the same instance on every call, so the host registers one object for the
        // provider's lifetime.
        return activityCallback;
    }

    /**
     * 提供给 Fragment 注册
     *
     * @return UILifecycleFragmentCallback
     */
    public UILifecycleFragmentCallback getFragmentCallback() {
        return fragmentCallback;
    }

    /**
     * 用于直接手动分发 Activity#onCreate
     */
    public void dispatchActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        // Goes through the callback object, so a manual call and a registered callback share one
        // dispatched flag, and create is dispatched only once in total.
        getActivityCallback().onActivityCreated(activity, savedInstanceState);
    }

    public void dispatchFragmentCreated(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // The fragment must be attached, since its activity's support fragment manager is passed
        // on as the FragmentManager argument.
        getFragmentCallback().onFragmentCreated(fragment.getActivity().getSupportFragmentManager(), fragment, savedInstanceState);
    }

    /**
     * 找到能提供 CameraLayout 的实现 {@link InternalNodesRequestCameraLayoutObserver} 提供布局信息
     */
    public void updateCameraLayout() {
        // Passing null means no preview surface view is given to the layout provider.
        cameraLayout = requestCameraLayout(null);
        // Orientations are copied only when the container, its activity and that activity's
        // resources are all present. Otherwise a layout found above still reaches the observers,
        // just without orientations set.
        if (cameraContainer != null && cameraContainer.getActivity() != null && cameraContainer.getActivity
                ().getResources() != null) {
            if (cameraLayout != null) {
                // Copies two values: the current configuration orientation and the orientation the
                // activity requested, in that order.
                cameraLayout.setOrientations(cameraContainer.getActivity()
                        .getResources().getConfiguration().orientation, cameraContainer
                        .getActivity().getRequestedOrientation());
            }
        }
        // With no provider, cameraLayout stays null and no layout observer is called.
        if (cameraLayout != null) {
            notifyCameraLayoutCreated(cameraLayout);
        }
    }


    /**
     * Fragment的实现
     */
    private class UILifecycleFragmentCallbackImpl extends UILifecycleFragmentCallback {
        /**
         * Makes repeated create calls, including manual dispatchFragmentCreated calls, run
         * onCreated only once; it starts false and nothing resets it.
         */
        private boolean dispatched = false;

        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle
                savedInstanceState) {
            if (dispatched) {
                return;
            }
            dispatched = true;
            // onCreated runs first, so fragment callback observers get onFragmentCreated after the
            // state is CREATED and after all create callbacks, and possibly view-created ones,
            // have run.
            onCreated(savedInstanceState);

            //分发
            ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
            for (int i = 0; i < holderObservers.size(); i++) {
                if (holderObservers.get(i) instanceof InternalNodesLifecycleFragmentCallbackObserver) {
                    ((InternalNodesLifecycleFragmentCallbackObserver) holderObservers.get(i)).onFragmentCreated(fm, f, savedInstanceState);
                }
            }
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            // Destroy is not guarded by the dispatched flag, so each call dispatches onDestroyed
            // and the fragment observers again.
            onDestroyed();

            ArrayList<NodesObserver> holderObservers = nodesServer.getNodesObservers();
            for (int i = 0; i < holderObservers.size(); i++) {
                if (holderObservers.get(i) instanceof InternalNodesLifecycleFragmentCallbackObserver) {
                    ((InternalNodesLifecycleFragmentCallbackObserver) holderObservers.get(i)).onFragmentDestroyed(fm, f);
                }
            }
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            // Pause, resume, save, start and stop each map directly to the provider method of the
            // same lifecycle step, with no extra fragment-specific dispatch.
            onPaused();
        }

        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            onResumed();
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle
                outState) {
            onSaveState(outState);
        }

        @Override
        public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
            onStarted();
        }

        @Override
        public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
            onStopped();
        }

        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            // Passes on the fragment's view creation; the provider ignores the view and passes its
            // container to observers.
            onViewCreated(v, savedInstanceState);
        }
    }

    /**
     * Activity的实现
     */
    private class UILifecycleActivityCallbackImpl implements UILifecycleActivityCallback {
        /**
         * Same role as the fragment flag and defaults to false; it only guards the Activity create
         * path.
         */
        private boolean dispatched;

        @Override
        public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
            if (dispatched) {
                return;
            }
            dispatched = true;
            // As in the fragment path, the general create dispatch runs before any activity
            // callback observer sees onActivityCreated.
            onCreated(savedInstanceState);

            ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
            //分发
            for (int i = 0, count = observers.size(); i < count; i++) {
                if (observers.get(i) instanceof InternalNodesLifecycleActivityCallbackObserver) {
                    ((InternalNodesLifecycleActivityCallbackObserver) observers.get(i)).onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Not guarded, so every destroy call dispatches onDestroyed and then the activity
            // callback observers.
            onDestroyed();

            ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
            //分发
            for (int i = 0, count = observers.size(); i < count; i++) {
                if (observers.get(i) instanceof InternalNodesLifecycleActivityCallbackObserver) {
                    ((InternalNodesLifecycleActivityCallbackObserver) observers.get(i)).onActivityDestroyed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The activity callback has no view-created method. An activity host therefore gets
            // view creation only through shouldDispatchViewCreatedOnCreate or a direct
            // onViewCreated call.
            onPaused();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onResumed();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            onSaveState(outState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            onStarted();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            onStopped();
        }
    }

    /**
     * ui状态，内部使用。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifecycleState {
    }

    /**
     * @return 判断 当前Ui状态是resume
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean isResumed() {
        // True only between onResumed and the next pause, stop or destroy call.
        return "RESUMED".equals(uiState);
    }

    /**
     * @return 判断 当前Ui状态是 onStart
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean isStarted() {
        //因为要包括下resume的状态
        return "STARTED".equals(uiState) || "RESUMED".equals(uiState);
    }

    /**
     * 构造
     */
    public static class Builder {
        /**
         * Stays null unless withSuffix is called, which leads to the null text in the tag noted at
         * the constructor.
         */
        private String suffix;
        private MTCameraContainer cameraContainer;
        /**
         * Defaults to false, so no camera_release report is made unless
         * withReleaseStatistics(true) is called.
         */
        private boolean releaseStatistics;

        public Builder(MTCameraContainer cameraContainer) {
            // The container is passed to every observer callback, and updateCameraLayout reads it
            // for the orientations.
            this.cameraContainer = cameraContainer;
        }

        public MTUILifecycleNodesProvider build() {
            // Each call builds a new provider with its own callback objects, dispatched flags and
            // UI state.
            return new MTUILifecycleNodesProvider(this);
        }

        /**
         * 设置 Log Tag 的后缀
         *
         * @param suffix 后缀
         */
        public Builder withSuffix(String suffix) {
            // Appended to the base tag in the constructor; returns this builder so calls can be
            // chained.
            this.suffix = suffix;
            return this;
        }

        /**
         * 页面onPause时是否上报 camera_release 统计
         */
        public Builder withReleaseStatistics(boolean releaseStatistics) {
            // Read once when the provider is built; changing the builder afterwards does not
            // affect providers already built.
            this.releaseStatistics = releaseStatistics;
            return this;
        }
    }
}
