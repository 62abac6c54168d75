// Stand-in for the maker's native-library loader: loads a library by name through System.loadLibrary,
// remembering those that loaded.
package com.renvozo.mtsoloader;

import java.util.HashSet;
import java.util.Set;

public final class MTSoloader {
    private static final Set<String> LOADED = new HashSet<>();

    private MTSoloader() {
    }

    public static synchronized void load(String name) {
        if (!LOADED.contains(name)) {
            System.loadLibrary(name);
            LOADED.add(name);
        }
    }

    public static synchronized boolean isLoaded(String name) {
        return LOADED.contains(name);
    }
}
