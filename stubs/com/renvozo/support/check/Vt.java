/*
 * Stands in for the maker's environment-check SDK: whether the app runs in a restricted process
 * (an isolated one, which may not report its environment).
 */
package com.renvozo.support.check;

public final class Vt {
    private Vt() {
    }

    public static boolean isRestricted() {
        return android.os.Process.isIsolated();
    }
}
