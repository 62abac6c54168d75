/*
 * Identifies the device a strategy entry is for by manufacturer and model, turning a null for
 * either into the wildcard "*". isFor checks a real device against the key and lets "*" stand for
 * any value. equals and hashCode ignore letter case, so keys that differ only in case fall into
 * one map entry.
 */
package com.renvozo.library.media.camera.strategy.config;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * The device a strategy value is for: manufacturer and model; "*" matches any.
 */
public class MTSimplePropertyConfig {
    public static final String ANY = "*";

    private final String manufactory;
    private final String model;

    public MTSimplePropertyConfig(String manufactory, String model) {
        this.manufactory = manufactory == null ? ANY : manufactory;
        this.model = model == null ? ANY : model;
    }

    public String getManufactory() {
        return manufactory;
    }

    public String getModel() {
        return model;
    }

    /**
     * Whether this key is for the given device.
     */
    public boolean isFor(String manufactory, String model) {
        return (ANY.equals(this.manufactory) || this.manufactory.equalsIgnoreCase(manufactory))
                && (ANY.equals(this.model) || this.model.equalsIgnoreCase(model));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof keeps a plain key from equalling an MTRatioConfigKey,
        // whose equals casts its argument once this check has passed.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MTSimplePropertyConfig that = (MTSimplePropertyConfig) o;
        return manufactory.equalsIgnoreCase(that.manufactory) && model.equalsIgnoreCase(that.model);
    }

    @Override
    public int hashCode() {
        // Lower-casing before hashing keeps hashCode consistent with the case-insensitive equals.
        return Objects.hash(manufactory.toLowerCase(), model.toLowerCase());
    }

    @NonNull
    @Override
    public String toString() {
        return manufactory + "/" + model;
    }
}
