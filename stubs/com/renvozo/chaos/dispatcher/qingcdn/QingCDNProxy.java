// Stand-in for the PCDN SDK's proxy (QingCDN / Baishan PCDN, an outside SDK no registry serves).
// With no peer network here, a transformed URL is the CDN URL itself: playback goes to the CDN directly.
package com.renvozo.chaos.dispatcher.qingcdn;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class QingCDNProxy {
    private static volatile boolean started;
    private static final Set<String> hosts = Collections.synchronizedSet(new HashSet<>());

    private QingCDNProxy() {}

    public static void start(Set<String> supportedHosts) {
        hosts.clear();
        if (supportedHosts != null) hosts.addAll(supportedHosts);
        started = true;
    }

    public static void stop() {
        started = false;
        hosts.clear();
    }

    public static boolean isEnabled() {
        return started;
    }

    public static boolean isSupportHost(String host) {
        return started && host != null && hosts.contains(host);
    }

    /** The URL to fetch through the PCDN: the CDN URL when no peer holds it (always, here). */
    public static String transformUrl(String url, int timeoutMs) {
        return url;
    }

    /** The dispatch result of a video, kept for the peers; the stand-in has none. */
    public static void updateDispatch(String sourceUrl, Object bean) {
    }
}
