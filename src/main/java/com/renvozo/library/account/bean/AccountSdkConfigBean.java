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
        private java.util.List<IconInfo> platforms;

        public java.util.List<IconInfo> getPlatforms() { return platforms; }
    }

    /** One platform of the client config and its icon. */
    public static class IconInfo {
        private String platform;
        private String icon;
        private String text;

        public String getPlatform() { return platform; }
        public String getIcon() { return icon; }
        public String getText() { return text; }
    }

    @Override
    public String toString() {
        return "AccountSdkConfigBean{use_sdk_profile=" + use_sdk_profile + "}";
    }
}
