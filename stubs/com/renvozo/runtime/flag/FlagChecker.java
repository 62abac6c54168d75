// Stands in for the maker's runtime flag library (not served by any registry): whether the app runs
// with its runtime flag set. Here the flag is the setting "runtime.flag" (a system property, "true").
package com.renvozo.runtime.flag;

public final class FlagChecker {
    public static final FlagChecker INSTANCE = new FlagChecker();

    private FlagChecker() {
    }

    public boolean isSet() {
        return Boolean.parseBoolean(System.getProperty("runtime.flag"));
    }
}
