/*
 * Wraps the server's reply about device SSO tokens. ResponseBean holds a list of DataBean records,
 * one per token. Each record names the uid, client id, access token, the user's name and avatar,
 * the app's name and icon, and an optional VipInfo.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The server's check of the SSO tokens other apps on the device left: the users they belong to.
 */
public class AccountSdkLoginSsoCheckBean {

    public static class ResponseBean {
        /**
         * Null until it is set or parsed; no empty-list default is given, so a reply without the
         * list leaves null here.
         */
        private List<DataBean> access_token_list;

        public List<DataBean> getAccess_token_list() { return access_token_list; }
        public void setAccess_token_list(List<DataBean> list) { this.access_token_list = list; }
    }

    /**
     * VipInfo and DataBean are Serializable, so a DataBean together with its badge can be put into
     * an Intent or Bundle; ResponseBean is not Serializable.
     */
    public static class VipInfo implements Serializable {
        private String vipIcon;

        public String getVipIcon() { return vipIcon; }
    }

    public static class DataBean implements Serializable {
        private String uid;
        private String client_id;
        private String access_token;
        private String screen_name;
        private String avatar;
        private String app_name;
        private String icon;
        private VipInfo vip;

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public String getClient_id() { return client_id; }
        public void setClient_id(String client_id) { this.client_id = client_id; }
        public String getAccess_token() { return access_token; }
        public void setAccess_token(String access_token) { this.access_token = access_token; }
        public String getScreen_name() { return screen_name; }
        public void setScreen_name(String screen_name) { this.screen_name = screen_name; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public String getApp_name() { return app_name; }
        public void setApp_name(String app_name) { this.app_name = app_name; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        /** The user's membership badge; null when not a member. */
        public VipInfo getVip() { return vip; }
        /**
         * Membership depends only on whether a VipInfo is present, not on anything inside it, so a
         * VipInfo whose icon is null still counts as a member.
         */
        public boolean isVip() { return vip != null; }
    }
}
