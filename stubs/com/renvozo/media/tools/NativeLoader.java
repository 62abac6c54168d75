// Stands in for the loader of the maker's native media libraries: nothing native is loaded here,
// the Java stand-ins (MediaFilter, MTMVVideoEditor) do the work.
package com.renvozo.media.tools;

public final class NativeLoader {
    private static volatile boolean loaded;

    private NativeLoader() {
    }

    public static void load() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
