// Stand-in for the native MTEE render engine's text-layer controller: the layers the loaded material
// declares (none unless a layer is added).
package com.renvozo.mtee.interaction;

import java.util.ArrayList;
import java.util.List;

public class MTEELayerController {
    private final List<MTEELayerInteraction> layers = new ArrayList<>();

    public synchronized MTEELayerInteraction[] getAllLayer() {
        return layers.toArray(new MTEELayerInteraction[0]);
    }

    public synchronized void addLayer(MTEELayerInteraction layer) {
        layers.add(layer);
    }

    public synchronized void clear() {
        layers.clear();
    }
}
