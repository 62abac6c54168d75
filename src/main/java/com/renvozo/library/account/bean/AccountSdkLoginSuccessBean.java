/*
 * Carries a login or register reply in one Serializable bean. It holds the client and user ids,
 * the access and refresh tokens with their times, the platform and user, and the linked phone
 * data. It also holds a device password, web view and register tokens, the id token and a map of
 * per-module client data. show_user_info_form, register_process and need_verify_email have getters
 * but no setters, so outside this class only reflection can set them.
 */
package com.renvozo.library.account.bean;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.account.open.AccountUserBean;

import java.io.Serializable;
import java.util.Map;

/**
 * The server's answer to a login or register: tokens (expiry in seconds), the user, and flags.
 */
public class AccountSdkLoginSuccessBean implements Serializable {
    /**
     * client_id and uid are longs here, while the history and SSO beans hold uid as a String; a
     * reply that omits them leaves 0.
     */
    private long client_id;
    private long uid;
    private String access_token;
    private String refresh_token;
    private long expires_at;
    private long refresh_time;
    private long refresh_expires_at;
    private String platform;
    /** 2 for a register, anything else a login. */
    private int typeEvent;
    private boolean show_user_info_form;
    private AccountUserBean user;
    /**
     * Gson fills these four camelCase fields from the snake_case JSON keys named in the
     * annotations, so renaming a field leaves its key unchanged but changing a key breaks the
     * mapping.
     */
    @SerializedName("assoc_phone")
    private String assocPhone;
    @SerializedName("assoc_phone_cc")
    private int assocPhoneCc;
    @SerializedName("assoc_uid")
    private long assocUid;
    @SerializedName("assoc_phone_encoded")
    private String assocPhoneEncoded;
    private String device_login_pwd;
    private String webview_token;
    private boolean register_process;
    private String register_token;
    private boolean need_verify_email;
    private String id_token;
    private Map<String, AccountModuleClientBean> moduleClientBean;

    public long getClient_id() { return client_id; }
    public void setClient_id(long client_id) { this.client_id = client_id; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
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
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public int getTypeEvent() { return typeEvent; }
    public void setTypeEvent(int typeEvent) { this.typeEvent = typeEvent; }
    public boolean isShow_user_info_form() { return show_user_info_form; }
    public AccountUserBean getUser() { return user; }
    public void setUser(AccountUserBean user) { this.user = user; }
    public String getAssocPhone() { return assocPhone; }
    public void setAssocPhone(String assocPhone) { this.assocPhone = assocPhone; }
    public int getAssocPhoneCc() { return assocPhoneCc; }
    public void setAssocPhoneCc(int assocPhoneCc) { this.assocPhoneCc = assocPhoneCc; }
    public long getAssocUid() { return assocUid; }
    public void setAssocUid(long assocUid) { this.assocUid = assocUid; }
    public String getAssocPhoneEncoded() { return assocPhoneEncoded; }
    public void setAssocPhoneEncoded(String assocPhoneEncoded) { this.assocPhoneEncoded = assocPhoneEncoded; }
    /**
     * Returns the stored value as it is, so this can be null when no device password came back;
     * the history bean's getter turns null into an empty string instead.
     */
    public String getDevice_login_pwd() { return device_login_pwd; }
    public void setDevice_login_pwd(String device_login_pwd) { this.device_login_pwd = device_login_pwd; }
    public String getWebview_token() { return webview_token; }
    public void setWebview_token(String webview_token) { this.webview_token = webview_token; }
    public boolean isRegister_process() { return register_process; }
    /** The registration waits for the code emailed to the address. */
    public boolean isNeed_verify_email() { return need_verify_email; }
    public String getRegister_token() { return register_token; }
    public void setRegister_token(String register_token) { this.register_token = register_token; }
    public String getId_token() { return id_token; }
    public void setId_token(String id_token) { this.id_token = id_token; }
    public void setModuleClientBean(Map<String, AccountModuleClientBean> moduleClientBean) { this.moduleClientBean = moduleClientBean; }
}
