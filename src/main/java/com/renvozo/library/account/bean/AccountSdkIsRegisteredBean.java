/*
 * Holds the reply to a phone-registration lookup. ResponseInfo gives the registration flag as an
 * int and two UserData records, user and current_user. Each UserData carries uid, screen name and
 * avatar. Only the name and avatar can be changed after parsing, because uid has no setter.
 */
package com.renvozo.library.account.bean;

/**
 * Whether a phone is registered, and the account it belongs to.
 */
public class AccountSdkIsRegisteredBean {
    public static class ResponseInfo {
        private int is_registered;
        private UserData user;
        private UserData current_user;

        public int getIs_registered() { return is_registered; }
        public UserData getUser() { return user; }
        public UserData getCurrent_user() { return current_user; }
    }

    public static class UserData {
        private String uid;
        private String screen_name;
        private String avatar;

        public String getUid() { return uid; }
        public String getScreen_name() { return screen_name; }
        public void setScreen_name(String screen_name) { this.screen_name = screen_name; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
    }
}
