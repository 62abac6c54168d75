// Stand-in for the SDK's hidden base-URL holder (the maker's subscription server addresses). The
// setting "mtsub.server.url" (system property, else environment MTSUB_SERVER_URL) points every
// environment at the subscription stand-in server on this machine.
package com.renvozo.library.mtsub.ac;

public final class ACValue {
    public static final String SETTING = "mtsub.server.url";

    private ACValue() {
    }

    /** @param envType 0 online, 1 pre, 2 beta, 3 dev: all served by the same stand-in. */
    public static String getBaseUrl(int envType) {
        String url = System.getProperty(SETTING);
        if (url == null || url.isEmpty()) {
            url = System.getenv("MTSUB_SERVER_URL");
        }
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("no subscription server set (" + SETTING + ")");
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
