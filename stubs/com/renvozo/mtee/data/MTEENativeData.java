// Stand-in for the native MTEE render engine's data objects: what the app sets on a data object is
// kept by name (and face/item index) so that the engine stand-in and tests can read it back.
package com.renvozo.mtee.data;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MTEENativeData {
    protected final Map<String, Object[]> values = new LinkedHashMap<>();

    protected void put(String name, Object... args) {
        values.put(name, args);
    }

    protected void putIndexed(String name, int index, Object... args) {
        values.put(name + "#" + index, args);
    }

    /** The arguments last set under name (for indexed setters "name#index"), or null. */
    public Object[] get(String name) {
        return values.get(name);
    }

    public void reset() {
        values.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        for (Map.Entry<String, Object[]> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(Arrays.deepToString(e.getValue())).append(',');
        }
        return sb.append('}').toString();
    }
}
