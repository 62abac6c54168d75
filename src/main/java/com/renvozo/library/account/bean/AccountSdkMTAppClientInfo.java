package com.renvozo.library.account.bean;

import com.google.gson.JsonArray;

/**
 * The app and user an account web page is told about (its "clientInfo"), field names as the page reads them.
 */
public class AccountSdkMTAppClientInfo {
    private String client_id;
    private String client_secret;
    private String version;
    private String sdk_version;
    private String os_type;
    private String access_token;
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;
    private String gid;
    private String client_supports;
    private String client_channel_id;
    private String client_language;
    private String accountUUID;
    private String uid;
    private String host_client_id;
    private String module_client_id;
    private String module_client_secret;
    private String client_model;
    private String device_name;
    private String client_os;
    private JsonArray client_login_history;
    private JsonArray client_switch_account_list;
    private int status_bar_height;
    private int title_bar_height;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getClient_supports() {
        return client_supports;
    }

    public void setClient_supports(String client_supports) {
        this.client_supports = client_supports;
    }

    public String getClient_channel_id() {
        return client_channel_id;
    }

    public void setClient_channel_id(String client_channel_id) {
        this.client_channel_id = client_channel_id;
    }

    public String getClient_language() {
        return client_language;
    }

    public void setClient_language(String client_language) {
        this.client_language = client_language;
    }

    public String getAccountUUID() {
        return accountUUID;
    }

    public void setAccountUUID(String accountUUID) {
        this.accountUUID = accountUUID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHost_client_id() {
        return host_client_id;
    }

    public void setHost_client_id(String host_client_id) {
        this.host_client_id = host_client_id;
    }

    public String getModule_client_id() {
        return module_client_id;
    }

    public void setModule_client_id(String module_client_id) {
        this.module_client_id = module_client_id;
    }

    public String getModule_client_secret() {
        return module_client_secret;
    }

    public void setModule_client_secret(String module_client_secret) {
        this.module_client_secret = module_client_secret;
    }

    public String getClient_model() {
        return client_model;
    }

    public void setClient_model(String client_model) {
        this.client_model = client_model;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getClient_os() {
        return client_os;
    }

    public void setClient_os(String client_os) {
        this.client_os = client_os;
    }

    public JsonArray getClient_login_history() {
        return client_login_history;
    }

    public void setClient_login_history(JsonArray client_login_history) {
        this.client_login_history = client_login_history;
    }

    public JsonArray getClient_switch_account_list() {
        return client_switch_account_list;
    }

    public void setClient_switch_account_list(JsonArray client_switch_account_list) {
        this.client_switch_account_list = client_switch_account_list;
    }

    public int getStatus_bar_height() {
        return status_bar_height;
    }

    public void setStatus_bar_height(int status_bar_height) {
        this.status_bar_height = status_bar_height;
    }

    public int getTitle_bar_height() {
        return title_bar_height;
    }

    public void setTitle_bar_height(int title_bar_height) {
        this.title_bar_height = title_bar_height;
    }
}
