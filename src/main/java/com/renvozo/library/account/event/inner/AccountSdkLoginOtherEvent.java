package com.renvozo.library.account.event.inner;

/**
 * Inside the SDK: the user chose to log in with another account; open pages close.
 */
public class AccountSdkLoginOtherEvent {
    private final boolean finishBindPageOnly;

    public AccountSdkLoginOtherEvent() {
        this(false);
    }

    public AccountSdkLoginOtherEvent(boolean finishBindPageOnly) {
        this.finishBindPageOnly = finishBindPageOnly;
    }

    public boolean finishBindPageOnly() {
        return finishBindPageOnly;
    }
}
