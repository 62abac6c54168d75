package com.renvozo.library.account.bean;

/**
 * The host's account settings (what MTAccount was set up with).
 */
public class AccountSdkConfigBean {
    /** Whether the SDK's own profile page is used; null counts as yes. */
    private Boolean use_sdk_profile;

    public Boolean getUse_sdk_profile() { return use_sdk_profile; }
    public void setUse_sdk_profile(Boolean use_sdk_profile) { this.use_sdk_profile = use_sdk_profile; }

    @Override
    public String toString() {
        return "AccountSdkConfigBean{use_sdk_profile=" + use_sdk_profile + "}";
    }
}
