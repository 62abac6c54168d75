/*
 * Keeps camera2 request state outside a builder so the request can be built again. build takes a
 * builder from the parameters' template factory, lets the parameters apply theirs, sets the stored
 * values in insertion order, calls onApply, then adds the targets and the picture target last. A
 * copy chains to its source, so the source's onApply runs in the copy's builds too. put,
 * addTarget, addPictureTarget and build share the object's lock.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.camera.basecamera.v2.CaptureResultDispatcher;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as the core keeps it between builds: its targets, the values put on it and the
 * parameters it is built with. A copy shares the parameters and starts with the same values
 * and targets.
 */
public class CaptureRequestHolder {
    private final RequestParameters parameters;
    /**
     * Insertion order sets the order of the sets in build; a second put of the same key replaces
     * the value but keeps its first place.
     */
    private final Map<CaptureRequest.Key<?>, Object> values = new LinkedHashMap<>();
    /**
     * Holds no duplicates and no null, since addTarget skips both.
     */
    private final List<Surface> targets = new ArrayList<>();
    /**
     * One picture target only: a later addPictureTarget replaces it, and null clears it.
     */
    private Surface pictureTarget;
    private CaptureResultDispatcher captureCallback;
    /**
     * Null for a holder made from parameters; otherwise the holder this one was copied from.
     */
    private final CaptureRequestHolder source;

    public CaptureRequestHolder(RequestParameters parameters) {
        this.parameters = parameters;
        this.source = null;
    }

    /**
     * Values and targets go into new collections, so later puts or targets on either holder don't
     * reach the other, while the dispatcher and picture target references are shared.
     */
    public CaptureRequestHolder(CaptureRequestHolder other) {
        this.parameters = other.parameters;
        this.source = other;
        this.values.putAll(other.values);
        this.targets.addAll(other.targets);
        this.pictureTarget = other.pictureTarget;
        this.captureCallback = other.captureCallback;
    }

    public synchronized <T> void put(CaptureRequest.Key<T> key, T value) {
        values.put(key, value);
    }

    public synchronized void addTarget(Surface surface) {
        if (surface != null && !targets.contains(surface)) {
            targets.add(surface);
        }
    }

    public synchronized void addPictureTarget(Surface surface) {
        pictureTarget = surface;
    }

    /**
     * Each call makes a new dispatcher in place of the old one; a copy keeps the one its source
     * had when copied.
     */
    public void setCaptureCallback(CaptureResultDispatcher.ResultListener listener) {
        captureCallback = new CaptureResultDispatcher(listener);
    }

    public CaptureResultDispatcher getCaptureCallback() {
        return captureCallback;
    }

    /**
     * Called on every build after the parameters and values are set; subclasses add their own.
     */
    protected void onApply(CaptureRequest.Builder builder) {
        // Runs the source's own, possibly overriding, onApply, and so on back along the chain.
        if (source != null) {
            source.onApply(builder);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized CaptureRequest build(int template) throws CameraAccessException {
        CaptureRequest.Builder builder = parameters.getTemplates().getFactory().create(template);
        // Parameters go first so the stored values, set after, win on any key both set; onApply
        // runs after both and can override either.
        parameters.apply(builder);
        for (Map.Entry<CaptureRequest.Key<?>, Object> entry : values.entrySet()) {
            builder.set((CaptureRequest.Key<Object>) entry.getKey(), entry.getValue());
        }
        onApply(builder);
        for (Surface surface : targets) {
            builder.addTarget(surface);
        }
        // Added after the other targets; when unset the request has only those targets.
        if (pictureTarget != null) {
            builder.addTarget(pictureTarget);
        }
        return builder.build();
    }
}
