package com.renvozo.puff.token;

/**
 * Upload tokens kept for reuse, per token server (hostId) and path.
 */
public class TokenCache {
    public static class TokenItem {
        public final String host;
        public final String path;
        public final String token;
        /** Seconds. */
        public final long expireTime;

        public TokenItem(String host, String path, String token, long expireTime) {
            this.host = host;
            this.path = path;
            this.token = token;
            this.expireTime = expireTime;
        }
    }
}
