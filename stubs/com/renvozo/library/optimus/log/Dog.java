// Stand-in for the maker's logging SDK (optimus log): the process-wide log level. Not served by any registry.
package com.renvozo.library.optimus.log;

public final class Dog {
    /** android.util.Log levels; 6 (ERROR) silences the debug-level loggers. */
    private static volatile int level = android.util.Log.INFO;

    /** The current level. */
    public static int c() {
        return level;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }
}
