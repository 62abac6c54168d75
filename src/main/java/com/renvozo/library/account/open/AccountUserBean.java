/*
 * Holds one account user as Gson reads it from JSON and as a Serializable object the SDK keeps.
 * @SerializedName maps the snake_case keys onto the fields, and fields without the annotation
 * match a key of their own name.
 */
package com.renvozo.library.account.open;

import com.google.gson.annotations.SerializedName;

/**
 * The account user as the server sends it with a login, and as the SDK keeps it.
 */
public class AccountUserBean implements java.io.Serializable {
    /**
     * Gson leaves an absent primitive at its default, so a missing id reads as 0, just as a
     * missing phone_cc or assoc_uid does.
     */
    private long id;
    @SerializedName("screen_name")
    private String screenName;
    private String avatar;
    private String phone;
    @SerializedName("phone_cc")
    private int phoneCc;
    private String email;
    /**
     * The four assoc_ fields arrive as a group separate from phone and phone_cc and are stored as
     * sent; nothing here ties them to each other.
     */
    @SerializedName("assoc_phone")
    private String assocPhone;
    @SerializedName("assoc_phone_cc")
    private int assocPhoneCc;
    @SerializedName("assoc_uid")
    private long assocUid;
    @SerializedName("assoc_phone_encoded")
    private String assocPhoneEncoded;

    /**
     * Plain accessors with no checks: the setters accept any value, including null strings, and
     * change only this instance.
     */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getScreenName() { return screenName; }
    public void setScreenName(String screenName) { this.screenName = screenName; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getPhoneCc() { return phoneCc; }
    public void setPhoneCc(int phoneCc) { this.phoneCc = phoneCc; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAssocPhone() { return assocPhone; }
    public void setAssocPhone(String assocPhone) { this.assocPhone = assocPhone; }
    public int getAssocPhoneCc() { return assocPhoneCc; }
    public void setAssocPhoneCc(int assocPhoneCc) { this.assocPhoneCc = assocPhoneCc; }
    public long getAssocUid() { return assocUid; }
    public void setAssocUid(long assocUid) { this.assocUid = assocUid; }
    public String getAssocPhoneEncoded() { return assocPhoneEncoded; }
    public void setAssocPhoneEncoded(String assocPhoneEncoded) { this.assocPhoneEncoded = assocPhoneEncoded; }
}
