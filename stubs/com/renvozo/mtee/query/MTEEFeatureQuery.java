// Stand-in for the native MTEE render engine's feature query: which features the loaded materials use,
// as the engine stand-in records them.
package com.renvozo.mtee.query;

import java.util.HashSet;
import java.util.Set;

public class MTEEFeatureQuery {
    /** Whether the loaded effect treats each face on its own. */
    public boolean bIsMultiFaceEffect;
    private final Set<String> features = new HashSet<>();

    public void addFeature(String feature) {
        features.add(feature);
    }

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }

    public void clear() {
        features.clear();
    }
}
