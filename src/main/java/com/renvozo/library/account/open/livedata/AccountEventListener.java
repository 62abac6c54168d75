/*
 * Observes account live events and sends each one to its own overridable hook, and every hook does
 * nothing by default. onChanged reads the event's type code, casts its data object to the class
 * paired with that code, and calls the hook for that code. The exit and skip bind-phone codes
 * share one hook. onLoginSuccessEvent is never called from onChanged.
 */
package com.renvozo.library.account.open.livedata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.event.AccountAuthLoginResult;
import com.renvozo.library.account.event.AccountSdkActivityFinishEvent;
import com.renvozo.library.account.event.AccountSdkBindPhoneResultEvent;
import com.renvozo.library.account.event.AccountSdkExitBindPhoneEvent;
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent;
import com.renvozo.library.account.event.AccountSdkLogoutEvent;
import com.renvozo.library.account.event.AccountSdkRegisterEvent;
import com.renvozo.library.account.event.AccountSdkSkipBindPhoneEvent;
import com.renvozo.library.account.event.MTSwitchAccountEvent;
import com.renvozo.library.account.event.inner.AccountSdkLoginOtherEvent;

/**
 * Observes MTAccount's account live data and hands each event to the callback of its kind.
 * Override only the callbacks wanted.
 */
public abstract class AccountEventListener implements Observer<AccountLiveEvent> {

    @Override
    public void onChanged(AccountLiveEvent event) {
        // A null value, such as a null that was posted, calls no hook.
        if (event == null) {
            return;
        }
        // Each case below casts this to the class its code goes with, so data of another class
        // throws ClassCastException; null data reaches the hook as null despite @NonNull.
        Object data = event.getData();
        switch (event.getType()) {
            case AccountLiveEvent.LOGIN:
                onLoginSuccess((AccountSdkLoginSuccessEvent) data);
                break;
            case AccountLiveEvent.REGISTER:
                onRegisterSuccess((AccountSdkRegisterEvent) data);
                break;
            case AccountLiveEvent.BIND_PHONE:
                onBindPhone((AccountSdkBindPhoneResultEvent) data);
                break;
            case AccountLiveEvent.EXIT_BIND_PHONE:
                // Exit always reports isUserClose as true and passes no skip event.
                onExitOrSkipBindPhone(true, (AccountSdkExitBindPhoneEvent) data, null);
                break;
            case AccountLiveEvent.SKIP_BIND_PHONE: {
                AccountSdkSkipBindPhoneEvent skip = (AccountSdkSkipBindPhoneEvent) data;
                // The close flag is read from the skip event here, so a SKIP_BIND_PHONE event must
                // carry non-null data; the exit event argument is null.
                onExitOrSkipBindPhone(skip.isUserClose(), null, skip);
                break;
            }
            case AccountLiveEvent.ACTIVITY_FINISH:
                onActivityFinish((AccountSdkActivityFinishEvent) data);
                break;
            case AccountLiveEvent.SWITCH_ACCOUNT:
                onSwitchAccount((MTSwitchAccountEvent) data);
                break;
            case AccountLiveEvent.LOGIN_STATE:
                // LOGIN_STATE ignores its data and always reports fromNormal as true.
                onCloseAccountPage(true);
                break;
            case AccountLiveEvent.UNBIND_PHONE:
                // UNBIND_PHONE passes nothing on; any data it carries is dropped.
                onUnbindPhone();
                break;
            case AccountLiveEvent.LOGOUT:
                onLogout((AccountSdkLogoutEvent) data);
                break;
            case AccountLiveEvent.AUTH_LOGIN:
                onAuthLogin((AccountAuthLoginResult) data);
                break;
            case AccountLiveEvent.LOGIN_OTHER:
                onLoginOther((AccountSdkLoginOtherEvent) data);
                break;
            // Codes with no case, such as NOTICE (10) and LOGIN_PAGE (17), are dropped without a
            // call.
            default:
                break;
        }
    }

    public void onLoginSuccess(@NonNull AccountSdkLoginSuccessEvent event) {
    }

    public void onRegisterSuccess(@NonNull AccountSdkRegisterEvent event) {
    }

    public void onSwitchAccount(@NonNull MTSwitchAccountEvent event) {
    }

    public void onLogout(@NonNull AccountSdkLogoutEvent event) {
    }

    /**
     * The account pages are done: live event 7 (the same account logged in again) closes them as
     * a normal end.
     */
    public void onCloseAccountPage(boolean fromNormal) {
    }

    public void onBindPhone(@NonNull AccountSdkBindPhoneResultEvent event) {
    }

    public void onUnbindPhone() {
    }

    public void onExitOrSkipBindPhone(boolean isUserClose, @Nullable AccountSdkExitBindPhoneEvent event,
                                      @Nullable AccountSdkSkipBindPhoneEvent skipEvent) {
    }

    public void onActivityFinish(@NonNull AccountSdkActivityFinishEvent event) {
    }

    public void onAuthLogin(@NonNull AccountAuthLoginResult result) {
    }

    public void onLoginOther(@NonNull AccountSdkLoginOtherEvent event) {
    }

    /**
     * A button of an account dialog (its view id is the event code) was pressed for a login
     * answer; sent through InternalAccountEventLiveData.
     */
    public void onLoginSuccessEvent(int eventCode, @NonNull String loginMethod, @NonNull String platform,
                                    @NonNull AccountSdkLoginSuccessBean loginSuccessBean) {
    }
}
