// Stand-in for the fast DNS SDK (an outside SDK no registry serves): resolves with the system
// resolver and keeps the answers per host, best first.
package com.renvozo.library.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class FastDns {
    private static final FastDns INSTANCE = new FastDns();
    private final ConcurrentHashMap<String, List<InetAddress>> cache = new ConcurrentHashMap<>();

    public static FastDns getInstance() {
        return INSTANCE;
    }

    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> addresses = cache.get(host);
        if (addresses == null || addresses.isEmpty()) {
            addresses = new ArrayList<>(Arrays.asList(InetAddress.getAllByName(host)));
            cache.put(host, addresses);
        }
        return new ArrayList<>(addresses);
    }

    /** Drops the best (first) address of host after it failed. */
    public void deleteCacheTopOne(String host) {
        List<InetAddress> addresses = cache.get(host);
        if (addresses != null && !addresses.isEmpty()) {
            addresses.remove(0);
        }
    }

    public void clearCache() {
        cache.clear();
    }
}
