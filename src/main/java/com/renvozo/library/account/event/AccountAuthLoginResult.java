package com.renvozo.library.account.event;

/**
 * Outcome of a QR-code authorisation of another device (the code the page reports).
 */
public class AccountAuthLoginResult {
    public final int result;

    public AccountAuthLoginResult(int result) {
        this.result = result;
    }

    public int getResult() { return result; }
}
