/*
 * Builds the camera hub on top of the base media hub. The constructor adds a lifecycle provider,
 * the process pipeline, a camera controller and a still-image mock input as nodes of the node
 * server, and fills the controller map from them. onInit then ties the container's fragment or
 * activity lifecycle to that provider through two filtering callback classes. These pass on only
 * the container's own events and unregister themselves when it is destroyed. Most hub queries go
 * to the camera controller; the remaining overrides return fixed values for a camera hub.
 */
package com.renvozo.library.media.camera.hub;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.component.MTUILifecycleNodesProvider;
import com.renvozo.library.media.camera.hub.camera.controller.HubOptProxy;
import com.renvozo.library.media.camera.hub.camera.controller.MTMockController;
import com.renvozo.library.media.camera.hub.camera.controller.MTPreviewController;
import com.renvozo.library.media.camera.hub.camera.controller.MTRecordController;
import com.renvozo.library.media.camera.hub.camera.impl.CameraController;
import com.renvozo.library.media.camera.hub.camera.impl.ImageMockInputTextureProcessor;
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParams;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.MediaController;

/**
 * The camera hub: the camera source, its render pipeline and the hub's controllers (preview,
 * record, AI engine, ...) over MTBaseMediaHub. The container's lifecycle reaches the hub's nodes
 * through an MTUILifecycleNodesProvider registered with the container's fragment manager or
 * activity; the camera controller is the hub's media controller.
 */
public final class MTCameraHubImpl extends MTBaseMediaHub<MTCameraHub.Builder> implements MTCameraHub, HubOptProxy {
    /** The hub type of the camera (its dumps and the camera input's). */
    public static final int HUB_TYPE_CAMERA = 0;

    /**
     * The host the hub serves. onInit uses its fragment when it has one, and its activity only
     * otherwise.
     */
    private final MTCameraContainer container;
    /**
     * Receives every lifecycle event the filtering callbacks pass on, plus permission results. It
     * is built with the hub's tag as its suffix.
     */
    private final MTUILifecycleNodesProvider lifecycleProvider;
    /**
     * Serves as the media controller, the source-open check, the camera params, zoom and the
     * record controller.
     */
    private final CameraController cameraController;

    /**
     * nodesServer, processPipeline, engine and controllerMap are inherited from the base class and
     * are used below once the super call returns.
     */
    public MTCameraHubImpl(@NonNull MTCameraHub.Builder builder, @Nullable Bundle fromBundle) {
        super(builder, builder.engine, fromBundle);
        container = builder.container;
        lifecycleProvider = new MTUILifecycleNodesProvider.Builder(container).withSuffix(getTag()).build();
        // Added as the first node, before the pipeline and the controllers.
        nodesServer.addNodes(lifecycleProvider);

        // The pipeline joins first: the source manager hands it the camera source when it joins.
        nodesServer.addNodes(processPipeline);
        // A builder without listeners gets an empty set, so the controller always receives a
        // non-null one.
        MTCameraListeners listeners = builder.cameraListeners != null ? builder.cameraListeners : new MTCameraListeners();
        cameraController = new CameraController(container,
                nodesServer.getInstanceId(),
                builder.mediaConfig,
                listeners,
                engine,
                nodesServer,
                controllerMap,
                builder.asyncProviders,
                this,
                processPipeline,
                builder.mode,
                builder.hubContext,
                false,
                true,
                false,
                true);
        // Added after the pipeline, so the pipeline is already a node when the controller joins.
        nodesServer.addNodes(cameraController);
        // Preview goes through a wrapper around the camera controller. Recording uses the
        // controller's own record controller. Both lookups by interface class end at the same
        // camera.
        controllerMap.put(MTPreviewController.class, new MediaPreviewController(cameraController));
        controllerMap.put(MTRecordController.class, cameraController.getRecordController());
        // The still picture that stands in for the camera's frames (preview import), off until a path is set.
        ImageMockInputTextureProcessor mock = new ImageMockInputTextureProcessor(engine.getPrimaryEngine());
        // The mock is both a node of the server and the MTMockController entry that
        // getMockController returns.
        nodesServer.addNodes(mock);
        controllerMap.put(MTMockController.class, mock);
        // Render protocols and the hub-list registration come last, after every node is added and
        // every controller is in the map.
        initRenderProtocols(builder);
        addToHubList();
    }

    /**
     * The pipeline is activated with the screen's resume (and stopped with its pause), once its
     * nodes have set up on create.
     */
    @Override
    public ProcessPipeline createProcessPipeline(MTCameraHub.Builder builder) {
        // Camera input is off and the pipeline is not active on create. Detection is on only when
        // the hub context enables the AI engine. The pipeline is named after the node server's tag
        // and uses the hub type defined above.
        return new ProcessPipeline.Builder().setUseCameraInput(false)
                .setCameraName(builder.nodesServer.getTag()).setHubType(HUB_TYPE_CAMERA)
                .setDetectEnabled(builder.hubContext.isAiEngineEnabled()).setActiveOnCreate(false)
                .setEngine(engine).build();
    }

    /**
     * The container's lifecycle is followed from here on: a fragment's through its fragment
     * manager, an activity's through the application. The hub is built in the container's
     * onCreate, so that creation is handed on at once.
     */
    @Override
    public void onInit(@Nullable Bundle fromBundle) {
        final Fragment fragment = container.getFragment();
        if (fragment != null) {
            OwnFragmentCallbacks callbacks = new OwnFragmentCallbacks(fragment);
            // Registered non-recursively on the parent manager, so only fragments directly in that
            // manager report. The callbacks still filter down to the container fragment.
            fragment.getParentFragmentManager().registerFragmentLifecycleCallbacks(callbacks, false);
            // If the fragment already sits in a FragmentActivity, creation is dispatched here and
            // flagged, so onFragmentCreated does not pass it on a second time. Otherwise creation
            // is left to that callback.
            if (fragment.getActivity() instanceof FragmentActivity) {
                callbacks.createdHandedOn = true;
                lifecycleProvider.dispatchFragmentCreated(fragment, fromBundle);
            }
            // A fragment container never takes the activity path, even when an activity is also
            // available.
            return;
        }
        Activity activity = container.getActivity();
        // A container with neither fragment nor activity registers nothing and dispatches nothing.
        if (activity != null) {
            // The application reports every activity, which is why OwnActivityCallbacks compares
            // each one with the container's.
            activity.getApplication().registerActivityLifecycleCallbacks(new OwnActivityCallbacks(activity));
            lifecycleProvider.dispatchActivityCreated(activity, fromBundle);
        }
    }

    /** Hands on the lifecycle of the container fragment only (not of the other fragments of its manager). */
    private final class OwnFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
        private final Fragment fragment;
        /**
         * Taken from the provider built in the constructor, when this callbacks object is created.
         */
        private final FragmentManager.FragmentLifecycleCallbacks target = lifecycleProvider.getFragmentCallback();
        /** Set when the creation was already handed on directly from onInit. */
        boolean createdHandedOn;

        OwnFragmentCallbacks(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            // Skipped when onInit has already dispatched creation, so the provider sees the
            // created event once.
            if (f == fragment && !createdHandedOn) {
                target.onFragmentCreated(fm, f, savedInstanceState);
            }
        }

        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            // Every callback compares by identity, so events of other fragments in the same
            // manager are dropped.
            if (f == fragment) {
                target.onFragmentViewCreated(fm, f, v, savedInstanceState);
            }
        }

        @Override
        public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
            if (f == fragment) {
                target.onFragmentStarted(fm, f);
            }
        }

        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            if (f == fragment) {
                target.onFragmentResumed(fm, f);
            }
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            if (f == fragment) {
                target.onFragmentPaused(fm, f);
            }
        }

        @Override
        public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
            if (f == fragment) {
                target.onFragmentStopped(fm, f);
            }
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            if (f == fragment) {
                target.onFragmentSaveInstanceState(fm, f, outState);
            }
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            if (f == fragment) {
                // Unregisters before forwarding. This inner class holds a reference to the hub, so
                // afterwards the manager keeps neither alive.
                fm.unregisterFragmentLifecycleCallbacks(this);
                target.onFragmentDestroyed(fm, f);
            }
        }
    }

    /** Hands on the lifecycle of the container activity only (not of the application's other activities). */
    private final class OwnActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final Application.ActivityLifecycleCallbacks target = lifecycleProvider.getActivityCallback();

        OwnActivityCallbacks(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onActivityCreated(@NonNull Activity a, @Nullable Bundle savedInstanceState) {
            // Passed on only when the container activity reports creation after registration,
            // since onInit dispatched the creation it started with.
            if (a == activity) {
                target.onActivityCreated(a, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity a) {
            if (a == activity) {
                target.onActivityStarted(a);
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity a) {
            if (a == activity) {
                target.onActivityResumed(a);
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity a) {
            if (a == activity) {
                target.onActivityPaused(a);
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity a) {
            if (a == activity) {
                target.onActivityStopped(a);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
            if (a == activity) {
                target.onActivitySaveInstanceState(a, outState);
            }
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity a) {
            if (a == activity) {
                // Unregisters from the application before forwarding, so the application no longer
                // holds this callbacks object or, through it, the hub.
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                target.onActivityDestroyed(a);
            }
        }
    }

    @Override
    public boolean isOpened() {
        // The open state is the camera controller's view of its source.
        return cameraController.isSourceOpened();
    }

    @Override
    public MTMockController getMockController() {
        // Returns the mock added to the controller map in the constructor.
        return getController(MTMockController.class);
    }

    @Override
    public MTCameraParams getCameraParams() {
        // The pipeline is passed along so the controller can build the params with it.
        return cameraController.getCameraParams(processPipeline);
    }

    @Override
    public void setZoomLevel(float level) {
        // The level is handed on unchanged as the zoom ratio.
        cameraController.setZoomRatio(level);
    }

    @Override
    public void setRecordingEnabled(boolean enable) {
        // Reaches through the record controller's nodes to its video recorder and switches only
        // that recorder.
        cameraController.getRecordController().recordNodes.videoRecorder.setEnabled(enable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Goes to the lifecycle provider, the same route the lifecycle events take.
        lifecycleProvider.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public MTEngine getEngine() {
        return engine;
    }

    public CameraController getCameraController() {
        // The same object that getMediaController returns, with its concrete type.
        return cameraController;
    }

    @Nullable
    @Override
    public Integer getFrameResolutionRatioType(MTCameraHub.Builder builder) {
        // Returns null: the camera hub supplies no frame resolution ratio type.
        return null;
    }

    @Override
    public int getLoadMaterialMode(MTCameraHub.Builder builder) {
        return 0;
    }

    @Override
    public MediaController getMediaController() {
        return cameraController;
    }

    @Override
    public int getHubType() {
        // The same constant the pipeline was built with, so hub and pipeline report one type.
        return HUB_TYPE_CAMERA;
    }

    @Override
    public boolean getControllerQueueOptType(MTCameraHub.Builder builder) {
        return false;
    }

    @Override
    public boolean isResumePlayMusic(MTCameraHub.Builder builder) {
        return false;
    }

    @Override
    public boolean isSupportGyroscopeSensor() {
        // Always false for the camera hub.
        return false;
    }

    @Override
    public boolean isSupportArCore(MTCameraHub.Builder builder) {
        // AR support depends only on whether the media config carries an AR configuration.
        return builder.mediaConfig.getArConfiguration() != null;
    }

    @Override
    public int getRenderMode(MTCameraHub.Builder builder) {
        // The render mode is fixed at 0 for the camera hub.
        return 0;
    }
}
