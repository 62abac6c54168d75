// Stand-in for the maker's core plist dictionary (core.parse): the entries of a plist <dict> by key,
// or of a plist <array> by index, as parsed by MtePlistParser.
package com.renvozo.core.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MteDict<T> {
    private final Map<String, T> byKey = new LinkedHashMap<>();
    private final List<T> byIndex = new ArrayList<>();

    public void setObjectForKey(String key, T value) {
        if (!byKey.containsKey(key)) {
            byIndex.add(value);
        } else {
            byIndex.set(new ArrayList<>(byKey.keySet()).indexOf(key), value);
        }
        byKey.put(key, value);
    }

    public void addObject(T value) {
        byIndex.add(value);
    }

    public int size() {
        return byIndex.size();
    }

    public T objectForIndex(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
    }

    public T objectForKey(String key) {
        return byKey.get(key);
    }

    public List<String> allKeys() {
        return new ArrayList<>(byKey.keySet());
    }

    /** The value of key as an int (numbers, numeric strings and booleans), 0 when absent. */
    public int intValueForKey(String key) {
        Object v = byKey.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return (int) Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public float floatValueForKey(String key) {
        Object v = byKey.get(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        if (v instanceof String) {
            try {
                return Float.parseFloat((String) v);
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }

    public String stringValueForKey(String key) {
        Object v = byKey.get(key);
        return v == null ? null : v.toString();
    }
}
