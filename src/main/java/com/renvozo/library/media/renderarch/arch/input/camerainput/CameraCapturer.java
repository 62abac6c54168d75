package com.renvozo.library.media.renderarch.arch.input.camerainput;

import android.graphics.Bitmap;

import com.renvozo.library.media.camera.continuous.OnShutterFrameCapturedListener;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.data.CaptureFrameInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pipeline's capture node: the frames captured from the camera stream (before and after the
 * effects) go to the capture listener, the frame shown when the shutter fired to the shutter
 * listeners; the capture info proxy tells the capturing nodes the device rotation and hears when
 * a capture ended.
 */
public class CameraCapturer implements Nodes {
    private final CaptureInfoProxy captureInfoProxy;
    private final ProcessPipeline pipeline;
    private volatile AbsRenderManager.OnFrameCapturedListener frameCapturedListener;
    private final CopyOnWriteArrayList<OnShutterFrameCapturedListener> shutterListeners = new CopyOnWriteArrayList<>();
    private NodesServer nodesServer;
    private volatile boolean capturing;

    public CameraCapturer(CaptureInfoProxy captureInfoProxy, AbsRenderManager.OnFrameCapturedListener listener,
                          ProcessPipeline pipeline) {
        this.captureInfoProxy = captureInfoProxy;
        this.frameCapturedListener = listener;
        this.pipeline = pipeline;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public ProcessPipeline getPipeline() {
        return pipeline;
    }

    public void addShutterFrameCapturedListener(OnShutterFrameCapturedListener listener) {
        if (listener != null && !shutterListeners.contains(listener)) {
            shutterListeners.add(listener);
        }
    }

    public void setFrameCapturedListener(AbsRenderManager.OnFrameCapturedListener listener) {
        this.frameCapturedListener = listener;
    }

    public AbsRenderManager.OnFrameCapturedListener getFrameCapturedListener() {
        return frameCapturedListener;
    }

    /** A capture was asked for: the capture status observers are told. */
    public void onCaptureStarted() {
        capturing = true;
        captureInfoProxy.onCaptureStatusChanged();
    }

    public boolean isCapturing() {
        return capturing;
    }

    /** The captured frame, before the effects. */
    public void onFrameCaptured(MTFbo fbo, Bitmap bitmap, CaptureFrameInfo info) {
        AbsRenderManager.OnFrameCapturedListener listener = frameCapturedListener;
        if (listener == null) {
            return;
        }
        if (fbo != null) {
            listener.onFboCaptured(fbo, info);
        } else {
            listener.onBitmapCaptured(bitmap, info);
        }
    }

    /** The captured frame with the effects: the capture has ended. */
    public void onCaptureResult(MTFbo fbo, Bitmap bitmap, CaptureFrameInfo info) {
        capturing = false;
        AbsRenderManager.OnFrameCapturedListener listener = frameCapturedListener;
        if (listener != null) {
            if (fbo != null) {
                listener.onFboResult(fbo, info);
            } else {
                listener.onBitmapResult(bitmap, info);
            }
        }
        captureInfoProxy.onCaptureFinished();
    }

    /** The preview frame shown when the shutter fired. */
    public void onShutterFrame(MTFbo fbo, long frameTime) {
        for (OnShutterFrameCapturedListener listener : shutterListeners) {
            listener.onShutterFrameCaptured(fbo, frameTime);
        }
    }

    /** The source is being switched: a capture in progress is given up. */
    public void reset() {
        capturing = false;
    }

    /** What the capturing nodes ask of the pipeline. */
    public interface CaptureInfoProxy {
        /** A capture (with the open-eye step) ended. */
        void onCaptureFinished();

        /** The id the capture is made under: the device rotation at the time. */
        int getCaptureId();

        /** Tells the capture observers that the capture status changed. */
        void onCaptureStatusChanged();
    }
}
