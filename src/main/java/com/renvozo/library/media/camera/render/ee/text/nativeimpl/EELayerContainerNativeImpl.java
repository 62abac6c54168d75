/*
 * Holds the loaded effect's text layers in two lists, the native layers and their app-facing
 * wrappers, together with the engine's layer controller, canvas and target sizes and a
 * render-request flag. setLayers and setCanvasSize both push the canvas size to every native
 * layer, so the order of the two calls does not matter. refresh writes back each changed layer and
 * clears the render request; requestRender only raises the flag, which a reader polls through
 * isRenderRequested. getTextLayerEvents gives the touch-down logic a per-layer view for hit tests.
 */
package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

import android.graphics.PointF;

import com.renvozo.library.media.camera.render.ee.text.interaction.EETextLayer;
import com.renvozo.mtee.interaction.MTEELayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * The text layers of the loaded effect, the canvas they are placed on, and the touch dispatcher
 * that moves them. refresh hands the layers' changes to the engine.
 */
public class EELayerContainerNativeImpl {
    /**
     * One dispatcher for the container's whole life; clear and reset keep it.
     */
    private final EELayerTouchDispatcher touchDispatcher = new EELayerTouchDispatcher();
    private final List<EETextLayerNativeImpl> nativeLayers = new ArrayList<>();
    /**
     * Filled from the second argument of setLayers; nothing here checks that it lines up with
     * nativeLayers.
     */
    private final List<EETextLayer> layers = new ArrayList<>();
    private MTEELayerController layerController;
    private boolean hasDefaultPositionLayer;
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private int orientation = 1;
    private int targetWidth;
    private int targetHeight;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * volatile, so a request raised on one thread is seen by the thread that polls it and calls
     * refresh.
     */
    private volatile boolean renderRequested;

    public EELayerTouchDispatcher getTouchDispatcher() {
        return touchDispatcher;
    }

    public void setLayerController(MTEELayerController layerController) {
        this.layerController = layerController;
    }

    public MTEELayerController getLayerController() {
        return layerController;
    }

    /**
     * Both lists are copied, so later changes to the arguments do not reach the container; a null
     * argument leaves that list empty.
     */
    public void setLayers(List<EETextLayerNativeImpl> nativeLayers, List<EETextLayer> layers) {
        this.nativeLayers.clear();
        this.layers.clear();
        if (nativeLayers != null) {
            this.nativeLayers.addAll(nativeLayers);
        }
        if (layers != null) {
            this.layers.addAll(layers);
        }
        for (int i = 0; i < this.nativeLayers.size(); i++) {
            // New layers get the current canvas size, which stays 0 until setCanvasSize is called.
            this.nativeLayers.get(i).setCanvasSize(canvasWidth, canvasHeight);
        }
    }

    public List<EETextLayer> getLayers() {
        return layers;
    }

    public List<EETextLayerNativeImpl> getNativeLayers() {
        return nativeLayers;
    }

    public boolean hasTextEffect() {
        return !nativeLayers.isEmpty();
    }

    public boolean hasDefaultPositionLayer() {
        return hasDefaultPositionLayer;
    }

    public void setHasDefaultPositionLayer(boolean hasDefaultPositionLayer) {
        this.hasDefaultPositionLayer = hasDefaultPositionLayer;
    }

    /** Whether some layer still sits at its default position. */
    public void updateDefaultPosition() {
        boolean any = false;
        for (int i = 0; i < nativeLayers.size(); i++) {
            // Every layer is queried; with no layers the result is false.
            any |= nativeLayers.get(i).isDefaultPosition();
        }
        hasDefaultPositionLayer = any;
    }

    /** The layers as loaded are what the engine holds: nothing is left to hand over. */
    public void onLayersInitialized() {
        for (int i = 0; i < nativeLayers.size(); i++) {
            // Each layer's applyToInteraction runs with no changed check, so every layer is
            // written back and its changed mark cleared.
            nativeLayers.get(i).applyToInteraction();
        }
    }

    public void clear() {
        // Sizes, orientation and the layer controller survive a clear; reset also drops the
        // controller.
        nativeLayers.clear();
        layers.clear();
        hasDefaultPositionLayer = false;
    }

    public void reset() {
        clear();
        layerController = null;
    }

    /** Hands each changed layer to the engine. */
    public void refresh() {
        for (int i = 0; i < nativeLayers.size(); i++) {
            EETextLayerNativeImpl layer = nativeLayers.get(i);
            // Unchanged layers are skipped, so only edited transforms reach the engine.
            if (layer.hasChanged()) {
                layer.applyToInteraction();
            }
        }
        // Cleared even when no layer had changed, so one refresh answers every request raised
        // before it.
        renderRequested = false;
    }

    /** Asks for a frame: some touch is waiting to be applied. */
    public void requestRender() {
        renderRequested = true;
    }

    public boolean isRenderRequested() {
        return renderRequested;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        for (int i = 0; i < nativeLayers.size(); i++) {
            nativeLayers.get(i).setCanvasSize(width, height);
        }
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * Same value as getCanvasWidth; getHeight likewise returns the canvas height, not the target
     * size.
     */
    public int getWidth() {
        return canvasWidth;
    }

    public int getHeight() {
        return canvasHeight;
    }

    public List<EETextLayerEvent> getTextLayerEvents() {
        // Built fresh on each call around the current layers; the events hold the layers, not
        // copies of their state.
        List<EETextLayerEvent> events = new ArrayList<>(nativeLayers.size());
        for (int i = 0; i < nativeLayers.size(); i++) {
            events.add(new EETextLayerEvent(nativeLayers.get(i)));
        }
        return events;
    }

    /** A layer as a touch-down sees it: can it take touches, is it selected, is a point on it. */
    public static class EETextLayerEvent {
        private final EETextLayerNativeImpl layer;

        EETextLayerEvent(EETextLayerNativeImpl layer) {
            this.layer = layer;
        }

        public boolean isAvailable() {
            // A layer takes touches only if it is visible and touch is enabled; one with no engine
            // layer counts as visible.
            return layer.isVisible() && layer.isTouchEnabled();
        }

        public boolean isSelected() {
            return layer.isSelected();
        }

        public boolean isInTouchArea(PointF point) {
            // The point is in canvas pixels, as EELayerNativeImpl.contains expects.
            return layer.contains(point);
        }
    }
}
