package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.query.MTEEDataRequire;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the effects renderer (a node of the hub) that turns one kind of detection result into the
 * render engine's native data: it says which detections it needs (from the engine's data requirement) and hands
 * the data it builds to the engine.
 */
public abstract class BaseEEComponent implements Nodes {
    protected final MTNativeDataFactory nativeDataFactory;
    private final NativeDataHolder nativeDataHolder = new NativeDataHolder();
    private MTEEFaceData faceData;
    private volatile long detectOptionFlags;

    protected BaseEEComponent(MTNativeDataFactory nativeDataFactory) {
        this.nativeDataFactory = nativeDataFactory;
    }

    protected NodesServer nodesServer;
    protected MTEEComponentRuntimeInfo runtimeInfo;

    protected abstract String getTag();

    /** Components join the hub's nodes, so the AI engine's results reach them as receivers. */
    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    /** The detection flags this component asks for under the requirement (0 for none). */
    protected long onUpdateRequireData(MTEEDataRequire require) {
        return 0L;
    }

    /** Takes the engine's new data requirement. */
    public final void updateRequireData(MTEEDataRequire require) {
        detectOptionFlags = require == null ? 0L : onUpdateRequireData(require);
    }

    public long getDetectOptionFlags() {
        return detectOptionFlags;
    }

    /** The face data this component fills (made on first use). */
    public MTEEFaceData getFaceData() {
        if (faceData == null) {
            faceData = nativeDataFactory == null ? new MTEEFaceData() : nativeDataFactory.create(MTEEFaceData.class);
        }
        return faceData;
    }

    /** The holder sends to the engine the renderer handed its components (in the runtime info). */
    public NativeDataHolder getNativeDataHolder() {
        MTEEInterface engine = runtimeInfo == null ? null : runtimeInfo.getInterface();
        if (engine != null && engine != nativeDataHolder.mteeInterface) {
            nativeDataHolder.setInterface(engine);
        }
        return nativeDataHolder;
    }

    /** The engine the native data goes to (null while there is none). */
    public void setInterface(MTEEInterface mteeInterface) {
        nativeDataHolder.setInterface(mteeInterface);
    }

    public void resetFaceData() {
    }

    /** What the renderer's components share while it runs. */
    public void setRuntimeInfo(MTEEComponentRuntimeInfo runtimeInfo) {
        this.runtimeInfo = runtimeInfo;
    }

    /** Called before each frame is drawn: the component hands the engine its data for the frame. */
    public void updateNativeData() {
    }

    public MTEEComponentRuntimeInfo getRuntimeInfo() {
        return runtimeInfo;
    }

    /** Whether the renderer draws a still image (rather than camera frames). */
    protected boolean isImageSource() {
        return runtimeInfo != null && "image".equals(runtimeInfo.getSourceType());
    }

    /** Called after each frame the renderer drew. */
    public void afterRender() {
    }

    /** Hands the engine the data again (after the engine was made anew). */
    public void refreshNativeData() {
        nativeDataHolder.resend();
    }

    protected void logMessage(String message) {
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), message);
        }
    }

    /** The native data a component handed over, kept for an engine made later. */
    public static class NativeDataHolder {
        private MTEEInterface mteeInterface;
        private final List<Object> data = new ArrayList<>();

        public synchronized void setInterface(MTEEInterface mteeInterface) {
            this.mteeInterface = mteeInterface;
            resend();
        }

        public synchronized void setNativeData(Object nativeData) {
            data.remove(nativeData);
            data.add(nativeData);
            if (mteeInterface != null) {
                mteeInterface.setNativeData(nativeData);
            }
        }

        synchronized void resend() {
            if (mteeInterface != null) {
                for (Object d : data) {
                    mteeInterface.setNativeData(d);
                }
            }
        }

        public synchronized List<Object> getData() {
            return new ArrayList<>(data);
        }
    }
}
