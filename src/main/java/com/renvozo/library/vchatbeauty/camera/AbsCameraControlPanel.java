package com.renvozo.library.vchatbeauty.camera;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.library.media.camera.hub.MTCameraHub;
import com.renvozo.library.media.renderarch.config.MTConfigPreviewParams;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;
import com.renvozo.library.vchatbeauty.camera.delegater.CameraDelegaterImpl;
import com.renvozo.library.vchatbeauty.camera.delegater.MTCameraFunctionOperate;
import com.renvozo.library.vchatbeauty.camera.service.CameraStateService;

/**
 * What a camera screen holds of its camera: the delegater that built the hub from the collected
 * nodes, the state service (ratio, flash, facing), and whether the panel is opened and done
 * loading.
 */
public abstract class AbsCameraControlPanel {

    @Nullable
    private CameraDelegaterImpl delegater;
    @Nullable
    private MTCameraFunctionOperate cameraOperate;
    @Nullable
    private CameraStateService stateService;
    private boolean loading = true;

    public void setCameraOperate(@Nullable MTCameraFunctionOperate cameraOperate) {
        this.cameraOperate = cameraOperate;
    }

    @Nullable
    public MTCameraFunctionOperate getCameraOperate() {
        return cameraOperate;
    }

    public void setStateService(@Nullable CameraStateService stateService) {
        this.stateService = stateService;
    }

    @Nullable
    public CameraStateService getStateService() {
        return stateService;
    }

    /**
     * Builds the camera for fragment from what the operate collected: the camera layout id, the
     * media configuration and the preview parameters (an MTConfigPreviewParams). Without an
     * operate nothing is built.
     */
    public void open(@Nullable Bundle bundle, Fragment fragment, int cameraId,
                     @Nullable MTMediaConfiguration mediaConfiguration, @Nullable Object previewParam) {
        MTCameraFunctionOperate operate = cameraOperate;
        if (operate == null) {
            return;
        }
        operate.setCameraId(cameraId);
        operate.setMediaConfiguration(mediaConfiguration);
        if (previewParam instanceof MTConfigPreviewParams) {
            operate.setPreviewParams((MTConfigPreviewParams) previewParam);
        }
        CameraDelegaterImpl impl = createDelegater();
        delegater = impl;
        impl.setupCamera(bundle, fragment, operate);
        onOpened(impl);
    }

    protected CameraDelegaterImpl createDelegater() {
        return new CameraDelegaterImpl();
    }

    /** Called once the hub is built. */
    protected void onOpened(CameraDelegaterImpl delegater) {
    }

    @Nullable
    public CameraDelegaterImpl getDelegater() {
        return delegater;
    }

    @Nullable
    public CameraDelegaterImpl getCameraDelegater() {
        return getDelegater();
    }

    @Nullable
    public MTCameraHub getHub() {
        return delegater == null ? null : delegater.getCameraHub();
    }

    /** Opened (the hub is built) and no longer loading. */
    public boolean isPanelReady() {
        return getHub() != null && !loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
