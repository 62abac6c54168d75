/*
 * Holds the settings a hub sets before a renderer protocol is made, and leaves create() to
 * subclasses, which narrow its return type to their own protocol. The settings are plain fields
 * with getters and setters and no synchronization. MTBaseRenderImpl's constructor reads the
 * controller map and the hub tag from the factory, so both must be set before a renderer is built.
 */
package com.renvozo.library.media.camera.render.core.protocol;

import android.content.Context;
import android.opengl.EGLContext;

import com.renvozo.library.media.camera.hub.egl.MTRenderEglContextCameraImpl;
import com.renvozo.library.media.camera.render.core.initializer.RenderInitializer;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.renderarch.arch.source.BaseController;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a hub's renderer protocol (effects, portrait blur, unity) from what the hub sets on it.
 */
public abstract class MTRenderProtocolFactory {
    private Context context;
    /**
     * The bare EGL context; it is set only through the EGLContext overload of setRenderEglContext.
     */
    private EGLContext renderEglContext;
    /**
     * The hub's own context object; it is set only through the MTRenderEglContextCameraImpl
     * overload of setRenderEglContext.
     */
    private MTRenderEglContextCameraImpl hubEglContext;
    private RenderInitializer renderInitializer;
    /**
     * Used in the name of the renderer's task thread; if it is left null, the thread is named
     * "MTRender-Task-null".
     */
    private String hubTag;
    private int hubType;
    private MTSharedEERenderInfo sharedEERenderInfo;
    /**
     * Starts as an empty HashMap. MTBaseRenderImpl stores this same map object, not a copy, so
     * entries put in it later are seen by the renderer, while a map swapped in by the setter after
     * the renderer is built is not.
     */
    private Map<Class<?>, BaseController> controllerMap = new HashMap<>();
    @LoadMaterialMode
    private int loadMaterialMode;
    /**
     * Boxed so that an unset value (null) is distinct from 0.
     */
    private Integer frameResolutionRatioType;
    private boolean controllerQueueOptType;
    private boolean resumePlayMusic;
    private boolean supportGyroscopeSensor;
    private boolean supportArCore;
    private int renderMode;

    /** The renderer protocol made from these settings. */
    public abstract Object create();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns only what the EGLContext overload set; the other overload does not change it.
     */
    public EGLContext getRenderEglContext() {
        return renderEglContext;
    }

    /** The hub hands its own GL context object: the engine whose render thread owns the context. */
    public void setRenderEglContext(MTRenderEglContextCameraImpl renderEglContext) {
        // Despite the shared method name, this overload fills hubEglContext and leaves
        // renderEglContext unchanged. Overloads are picked by static type, so a bare null argument
        // does not compile without a cast.
        this.hubEglContext = renderEglContext;
    }

    public MTRenderEglContextCameraImpl getHubEglContext() {
        return hubEglContext;
    }

    public void setRenderEglContext(EGLContext renderEglContext) {
        this.renderEglContext = renderEglContext;
    }

    public RenderInitializer getRenderInitializer() {
        return renderInitializer;
    }

    public void setRenderInitializer(RenderInitializer renderInitializer) {
        this.renderInitializer = renderInitializer;
    }

    public String getHubTag() {
        return hubTag;
    }

    public void setHubTag(String hubTag) {
        this.hubTag = hubTag;
    }

    public int getHubType() {
        return hubType;
    }

    public void setHubType(int hubType) {
        this.hubType = hubType;
    }

    public MTSharedEERenderInfo getSharedEERenderInfo() {
        return sharedEERenderInfo;
    }

    public void setSharedEERenderInfo(MTSharedEERenderInfo sharedEERenderInfo) {
        this.sharedEERenderInfo = sharedEERenderInfo;
    }

    public Map<Class<?>, BaseController> getControllerMap() {
        return controllerMap;
    }

    /**
     * Replaces the reference rather than merging entries.
     */
    public void setControllerMap(Map<Class<?>, BaseController> controllerMap) {
        this.controllerMap = controllerMap;
    }

    public int getLoadMaterialMode() {
        return loadMaterialMode;
    }

    /**
     * Not checked against any set of allowed values; any int is stored.
     */
    public void setLoadMaterialMode(int loadMaterialMode) {
        this.loadMaterialMode = loadMaterialMode;
    }

    public Integer getFrameResolutionRatioType() {
        return frameResolutionRatioType;
    }

    public void setFrameResolutionRatioType(Integer frameResolutionRatioType) {
        this.frameResolutionRatioType = frameResolutionRatioType;
    }

    public boolean isControllerQueueOptType() {
        return controllerQueueOptType;
    }

    public void setControllerQueueOptType(boolean controllerQueueOptType) {
        this.controllerQueueOptType = controllerQueueOptType;
    }

    public boolean isResumePlayMusic() {
        return resumePlayMusic;
    }

    public void setResumePlayMusic(boolean resumePlayMusic) {
        this.resumePlayMusic = resumePlayMusic;
    }

    public boolean isSupportGyroscopeSensor() {
        return supportGyroscopeSensor;
    }

    /**
     * The name differs from the getter (isSupportGyroscopeSensor); setIsSupportArCore follows the
     * same pattern.
     */
    public void setIsSupportGyroscopeSensor(boolean support) {
        this.supportGyroscopeSensor = support;
    }

    public boolean isSupportArCore() {
        return supportArCore;
    }

    public void setIsSupportArCore(boolean support) {
        this.supportArCore = support;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }
}
