/*
 * Snapshots a processor's float, string and effect parameters into its own maps so another screen
 * can apply the same look. Each copyFrom call replaces the earlier snapshot completely.
 */
package com.renvozo.library.vchatbeauty.camera.mtee;

import com.renvozo.library.vchatbeauty.camera.mtee.params.MBCEffectBaseParam;

import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of a processor's applied parameters and material paths, for another screen to apply
 * the same look.
 */
public class MTEEShareData {
    public final Map<Integer, Float> floatParams = new HashMap<>();
    public final Map<Integer, String> stringParams = new HashMap<>();
    public final Map<Integer, MBCEffectBaseParam> effectParams = new HashMap<>();

    public void copyFrom(MTEEProcessor processor) {
        // Clearing first drops keys that an earlier snapshot held but the processor no longer has.
        floatParams.clear();
        stringParams.clear();
        effectParams.clear();
        for (Map.Entry<Integer, Float> e : processor.getFloatParams().entrySet()) {
            // Entries with null values are left out, so the snapshot holds only parameters that
            // carry a value.
            if (e.getValue() != null) {
                floatParams.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<Integer, String> e : processor.getStringParams().entrySet()) {
            if (e.getValue() != null) {
                stringParams.put(e.getKey(), e.getValue());
            }
        }
        // Effect parameter objects are shared by reference with the returned map, not copied. Null
        // values are kept here, unlike in the two loops above.
        effectParams.putAll(processor.getEffectParams());
    }
}
