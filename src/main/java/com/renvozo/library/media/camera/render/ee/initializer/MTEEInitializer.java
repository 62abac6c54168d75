package com.renvozo.library.media.camera.render.ee.initializer;

import com.renvozo.library.media.camera.render.core.initializer.RenderInitializer;
import com.renvozo.library.media.camera.render.core.protocol.ee.MTEERenderProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app sets up for the effects renderer before it is made: the colour-toning and
 * dodge-burn models, how materials are loaded (2: loaded as whole materials, else by path) and
 * components in place of the renderer's own (by component type).
 */
public class MTEEInitializer extends RenderInitializer {
    private final Map<Integer, Object> components = new HashMap<>();
    private String colorToningModelPath;
    private String dodgeBurnModelPath;
    private Integer dodgeBurnEffectType;
    private Integer dodgeBurnDeviceType;
    private int loadMaterialType;
    private MTEERenderProtocol<?> render;
    private String hubTag;

    public static MTEEInitializer create() {
        return new MTEEInitializer();
    }

    public Map<Integer, Object> getComponents() {
        return components;
    }

    public MTEEInitializer putComponent(int type, Object component) {
        components.put(type, component);
        return this;
    }

    public String getColorToningModelPath() {
        return colorToningModelPath;
    }

    public MTEEInitializer setColorToningModelPath(String path) {
        colorToningModelPath = path;
        return this;
    }

    public String getDodgeBurnModelPath() {
        return dodgeBurnModelPath;
    }

    public MTEEInitializer setDodgeBurnModelPath(String path) {
        dodgeBurnModelPath = path;
        return this;
    }

    public Integer getDodgeBurnEffectType() {
        return dodgeBurnEffectType;
    }

    public MTEEInitializer setDodgeBurnEffectType(int type) {
        dodgeBurnEffectType = type;
        return this;
    }

    public Integer getDodgeBurnDeviceType() {
        return dodgeBurnDeviceType;
    }

    public MTEEInitializer setDodgeBurnDeviceType(int type) {
        dodgeBurnDeviceType = type;
        return this;
    }

    public int getLoadMaterialType() {
        return loadMaterialType;
    }

    public MTEEInitializer setLoadMaterialType(int type) {
        loadMaterialType = type;
        return this;
    }

    /** The renderer made with this initializer. */
    public void attach(MTEERenderProtocol<?> render, String hubTag) {
        this.render = render;
        this.hubTag = hubTag;
    }

    public MTEERenderProtocol<?> getRender() {
        return render;
    }

    /** Called on the render thread when the renderer comes back after an automatic stop. */
    public void onAutoRestore() {
    }
}
