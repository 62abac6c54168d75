// Stand-in for the native player SDK's build switches.
package com.renvozo.mtplayer.utils;

public final class Pragma {
    /** Debug logging of the player SDK. */
    public static volatile boolean DEBUG = false;

    private Pragma() {}
}
