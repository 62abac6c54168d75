/*
 * A Serializable holder with one getter and setter per field, named like the server's keys, so the
 * access and refresh tokens of one client id can be stored or passed as one object. The three long
 * fields are 0 until set; their units are not fixed here, so compare them only with values written
 * the same way.
 */
package com.renvozo.library.account.bean;

/**
 * The tokens one client id holds.
 */
public class AccountModuleClientBean implements java.io.Serializable {
    private String client_id;
    private String access_token;
    private String refresh_token;
    private long expires_at;
    private long refresh_time;
    private long refresh_expires_at;

    public String getClient_id() { return client_id; }
    public void setClient_id(String client_id) { this.client_id = client_id; }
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
}
