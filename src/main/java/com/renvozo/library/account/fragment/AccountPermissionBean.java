package com.renvozo.library.account.fragment;

/** A permission an account page asks for, with the title and text that explain it. */
public class AccountPermissionBean {
    public final String permission;
    public final String title;
    public final String desc;

    public AccountPermissionBean(String permission, String title, String desc) {
        this.permission = permission;
        this.title = title;
        this.desc = desc;
    }
}
