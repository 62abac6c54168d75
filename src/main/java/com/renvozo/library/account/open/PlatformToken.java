/*
 * Holds what a host's third-party sign-in hands back: the access token is fixed when the object is
 * built, and the expiry, refresh token and uid are added afterwards through setters that return
 * this same object, so they can be chained.
 */
package com.renvozo.library.account.open;

/**
 * What the host's third-party sign-in handed back: the platform's token and its details.
 */
public class PlatformToken {
    private final String accessToken;
    private String expiresIn;
    private String refreshToken;
    private Long yyUid;

    /**
     * The access token cannot change later; expiry, refresh token and the Long uid stay null until
     * set.
     */
    public PlatformToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() { return accessToken; }
    public String getExpiresIn() { return expiresIn; }
    public PlatformToken setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; return this; }
    public String getRefreshToken() { return refreshToken; }
    public PlatformToken setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; return this; }
    public Long getYyUid() { return yyUid; }
    public PlatformToken setYyUid(Long yyUid) { this.yyUid = yyUid; return this; }
}
