/*
 * Carries the app's optional listeners to the components the camera hub builds. Each setter stores
 * its listener, replacing any earlier one, and returns this instance so calls can be chained. Each
 * getter returns the stored listener, or null when none was set, so callers must handle null.
 * Passing null to a setter clears that listener.
 */
package com.renvozo.library.media.camera.hub.camera.listener;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.component.MTCameraZoomer;
import com.renvozo.library.media.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorder;

/**
 * The app's listeners that the camera hub hands to the components it builds (pinch zoom, audio
 * recording and its permission).
 */
public class MTCameraListeners {

    /**
     * None of the four fields is final or set in a constructor, so a new instance carries no
     * listeners. The setters can still be called after the instance is handed on, and a reader
     * gets whatever was set before it reads.
     */
    @Nullable
    private MTCameraZoomer.OnPinchZoomListener zoomListener;
    @Nullable
    private MTAudioProcessor.OnAudioRecordListener recordListener;
    @Nullable
    private MTAudioProcessor.OnAudioPermissionDeniedListener permissionDeniedListener;
    @Nullable
    private MTVideoRecorder.OnVideoRecordListener videoRecordListener;

    public MTCameraListeners setVideoRecordListener(@Nullable MTVideoRecorder.OnVideoRecordListener listener) {
        videoRecordListener = listener;
        return this;
    }

    @Nullable
    public MTVideoRecorder.OnVideoRecordListener getVideoRecordListener() {
        return videoRecordListener;
    }

    public MTCameraListeners setZoomListener(@Nullable MTCameraZoomer.OnPinchZoomListener listener) {
        zoomListener = listener;
        return this;
    }

    @Nullable
    public MTCameraZoomer.OnPinchZoomListener getZoomListener() {
        return zoomListener;
    }

    public MTCameraListeners setRecordListener(@Nullable MTAudioProcessor.OnAudioRecordListener listener) {
        recordListener = listener;
        return this;
    }

    @Nullable
    public MTAudioProcessor.OnAudioRecordListener getRecordListener() {
        return recordListener;
    }

    public MTCameraListeners setPermissionDeniedListener(@Nullable MTAudioProcessor.OnAudioPermissionDeniedListener listener) {
        permissionDeniedListener = listener;
        return this;
    }

    @Nullable
    public MTAudioProcessor.OnAudioPermissionDeniedListener getPermissionDeniedListener() {
        return permissionDeniedListener;
    }
}
