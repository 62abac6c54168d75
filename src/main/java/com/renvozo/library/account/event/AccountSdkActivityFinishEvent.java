package com.renvozo.library.account.event;

/**
 * Sent when the last account page closes: its finish code and its class name.
 */
public class AccountSdkActivityFinishEvent {
    public final int code;
    public final String name;

    public AccountSdkActivityFinishEvent(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() { return code; }
    public String getName() { return name; }
}
