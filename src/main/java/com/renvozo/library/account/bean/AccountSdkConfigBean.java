package com.renvozo.library.account.bean;

/**
 * The host's account settings (what MTAccount was set up with).
 */
public class AccountSdkConfigBean {
    /** Whether the SDK's own profile page is used; null counts as yes. */
    private Boolean use_sdk_profile;

    public Boolean getUse_sdk_profile() { return use_sdk_profile; }
    public void setUse_sdk_profile(Boolean use_sdk_profile) { this.use_sdk_profile = use_sdk_profile; }

    /** The server's client config: the platform icons the login pages show. */
    public static class Response {
        private java.util.List<String> platforms;
        private IconInfo icon_info;

        public java.util.List<String> getPlatforms() { return platforms; }
        public IconInfo getIcon_info() { return icon_info; }
    }

    /** A text in Chinese and English. */
    public static class Text {
        public String zh;
        public String en;
    }

    /** The platform row of each login page: platform codes, comma separated, in order. */
    public static class IconInfo {
        public Text page_sms;
        public Text page_login;
        public Text page_phone;
        public Text page_email;
        public Text page_ex_login_history;
    }

    @Override
    public String toString() {
        return "AccountSdkConfigBean{use_sdk_profile=" + use_sdk_profile + "}";
    }
}
