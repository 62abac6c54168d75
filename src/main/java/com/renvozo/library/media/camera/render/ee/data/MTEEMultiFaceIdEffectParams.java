/*
 * Holds one synced parameter set per face, keyed by face id. sync() asks each entry to push itself
 * to the engine, and markSynced() clears every entry's change flag without pushing anything.
 * clearInterfaceParams() drops only the engine's per-face parameters and leaves the map, while
 * clear() empties the map and leaves the engine alone.
 */
package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.mtee.MTEEInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-face effect parameters by face id.
 */
public class MTEEMultiFaceIdEffectParams {
    private final MTEEInterface mteeInterface;
    private final Map<Integer, MTEESyncEffectParamsFaceId> params = new HashMap<>();

    public MTEEMultiFaceIdEffectParams(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }

    public MTEESyncEffectParamsFaceId get(Integer faceId) {
        return params.get(faceId);
    }

    /** value is one face's parameters (an MTEESyncEffectParamsFaceId). */
    public void put(Integer faceId, MTEESyncEffectParams value) {
        // A value of any other subclass fails this cast with ClassCastException. The face id
        // inside value is not checked against the key.
        params.put(faceId, (MTEESyncEffectParamsFaceId) value);
    }

    public void remove(Integer faceId) {
        params.remove(faceId);
    }

    public Map<Integer, MTEESyncEffectParamsFaceId> getAll() {
        // Returns the live map, so a caller's edits change what sync and clear act on.
        return params;
    }

    public void sync() {
        // Each entry sends its parameters for its own face only if it was marked changed.
        for (MTEESyncEffectParamsFaceId p : params.values()) {
            p.sync();
        }
    }

    public void markSynced() {
        for (MTEESyncEffectParamsFaceId p : params.values()) {
            p.markSynced();
        }
    }

    /** Drops the per-face parameters the engine holds. */
    public void clearInterfaceParams() {
        mteeInterface.clearFaceEffectParams();
    }

    public void clear() {
        params.clear();
    }
}
