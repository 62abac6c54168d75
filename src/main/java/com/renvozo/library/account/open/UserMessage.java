package com.renvozo.library.account.open;

/**
 * The host's user name and avatar shown on account pages when no account user is known.
 */
public class UserMessage {
    public String screen_name;
    public String avatar;

    public String getScreen_name() { return screen_name; }
    public void setScreen_name(String screen_name) { this.screen_name = screen_name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }

    @Override
    public String toString() {
        return "UserMessage{screen_name=" + screen_name + ", avatar=" + avatar + "}";
    }
}
