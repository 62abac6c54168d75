/*
 * Stores the tokens, their times, the uid, platform, id token and user from a login. It is a plain
 * mutable bean: every field has a getter and setter with no checks. Any field stays null or zero
 * until it is set, and callers may fill the fields in any order.
 */
package com.renvozo.library.account.bean;

import com.renvozo.library.account.open.AccountUserBean;

/**
 * The tokens and user kept for one client id after a login (expiry times in seconds).
 */
public class AccountSdkLoginConnectBean {
    private String access_token;
    private String refresh_token;
    private long expires_at;
    private long refresh_time;
    private long refresh_expires_at;
    /**
     * Held as a long here, while the SSO check and history beans keep uid as a String, so moving
     * it between them needs a conversion.
     */
    private long uid;
    private String id_token;
    private String platform;
    private AccountUserBean user;

    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
    public String getRefresh_token() { return refresh_token; }
    public void setRefresh_token(String refresh_token) { this.refresh_token = refresh_token; }
    public long getExpires_at() { return expires_at; }
    public void setExpires_at(long expires_at) { this.expires_at = expires_at; }
    public long getRefresh_time() { return refresh_time; }
    public void setRefresh_time(long refresh_time) { this.refresh_time = refresh_time; }
    public long getRefresh_expires_at() { return refresh_expires_at; }
    public void setRefresh_expires_at(long refresh_expires_at) { this.refresh_expires_at = refresh_expires_at; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getId_token() { return id_token; }
    public void setId_token(String id_token) { this.id_token = id_token; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public AccountUserBean getUser() { return user; }
    public void setUser(AccountUserBean user) { this.user = user; }

    @Override
    public String toString() {
        // Prints only uid and the two expiry times, so the access, refresh and id tokens and the
        // user object never appear in a log line built from this.
        return "AccountSdkLoginConnectBean{uid=" + uid + ", expires_at=" + expires_at
                + ", refresh_expires_at=" + refresh_expires_at + "}";
    }
}
