/*
 * Base activity for the account login, register and bind screens. On create it registers itself
 * with AccountActivityStackManager and observes the account event live data for as long as it
 * exists. The listener finishes this page when another page reports login, register, account
 * switch, a skipped bind or a close request. On destroy it stops observing and may broadcast a
 * finish event, then unregisters. Subclasses also get a fragment stack that is created on first
 * push.
 */
package com.renvozo.library.account.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.library.account.activity.AccountActivityStackManager;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.activity.SwitchAccountActivity;
import com.renvozo.library.account.analytics.AccountAnalytics;
import com.renvozo.library.account.event.AccountSdkActivityFinishEvent;
import com.renvozo.library.account.event.AccountSdkExitBindPhoneEvent;
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent;
import com.renvozo.library.account.event.AccountSdkRegisterEvent;
import com.renvozo.library.account.event.AccountSdkSkipBindPhoneEvent;
import com.renvozo.library.account.event.MTSwitchAccountEvent;
import com.renvozo.library.account.event.inner.AccountSdkLoginOtherEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.livedata.AccountEventListener;
import com.renvozo.library.account.open.livedata.AccountLiveEvent;
import com.renvozo.library.account.platform.HuaweiAccountLogin;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class BaseAccountLoginRegisterActivity extends BaseAccountSdkActivity {
    /**
     * Stays null until the first pushFragment, so every reader treats null as empty; onDestroy
     * clears it.
     */
    private Stack<Fragment> fragmentStack;
    /**
     * Held in a field so onDestroy can remove the same instance; an observeForever observer is not
     * tied to the lifecycle and would otherwise keep receiving events and keep the activity
     * reachable.
     */
    private final AccountEventListener accountListener = new AccountEventListener() {
        @Override
        public void onExitOrSkipBindPhone(boolean isUserClose,
                @Nullable AccountSdkExitBindPhoneEvent event,
                @Nullable AccountSdkSkipBindPhoneEvent skipEvent) {
            super.onExitOrSkipBindPhone(isUserClose, event, skipEvent);
            // Only a skip event finishes here, and only on pages other than the one that issued
            // it; an exit event alone leaves the page open.
            if (skipEvent != null && skipEvent.getActivity() != BaseAccountLoginRegisterActivity.this) {
                finish();
            }
        }

        @Override
        public void onLoginOther(@NonNull AccountSdkLoginOtherEvent event) {
            super.onLoginOther(event);
            // bind pages (stack type 11) are always finished, other pages only when the event asks for it
            if (!event.finishBindPageOnly() || getStackType() == 11) {
                // A SwitchAccountActivity survives this event.
                if (!(BaseAccountLoginRegisterActivity.this instanceof SwitchAccountActivity)) {
                    finish();
                }
            }
        }

        @Override
        public void onLoginSuccess(@NonNull AccountSdkLoginSuccessEvent event) {
            super.onLoginSuccess(event);
            dismissLoadingDialog();
            // The page that produced the login stays open, because that page handles its own
            // result; every other page of this base closes.
            if (event.activity != BaseAccountLoginRegisterActivity.this) {
                finish();
            }
        }

        @Override
        public void onCloseAccountPage(boolean fromNormal) {
            super.onCloseAccountPage(fromNormal);
            dismissLoadingDialog();
            // A SwitchAccountActivity stays open only when fromNormal is false; every other page
            // always closes.
            if (fromNormal || !(BaseAccountLoginRegisterActivity.this instanceof SwitchAccountActivity)) {
                finish();
            }
        }

        @Override
        public void onRegisterSuccess(@NonNull AccountSdkRegisterEvent event) {
            super.onRegisterSuccess(event);
            dismissLoadingDialog();
            if (event.activity != BaseAccountLoginRegisterActivity.this) {
                finish();
            }
        }

        @Override
        @NonNull
        public String toString() {
            // Delegating lets logs from the live data tell which activity the observer belongs to.
            return BaseAccountLoginRegisterActivity.this.toString();
        }

        @Override
        public void onSwitchAccount(@NonNull MTSwitchAccountEvent event) {
            super.onSwitchAccount(event);
            if (event.getActivity() != BaseAccountLoginRegisterActivity.this) {
                finish();
            }
            dismissLoadingDialog();
        }
    };

    /**
     * 要发送 AccountSdkActivityFinishEvent 事件的屏幕码
     *
     * @return 屏幕码
     */
    protected int getFinishEventCode() {
        // -1 means no finish event is posted; subclasses override this to opt in.
        return -1;
    }

    /**
     * -1 by default; AccountSdkBindActivity returns 11, the type checked in onLoginOther and
     * counted in onDestroy.
     */
    public int getStackType() {
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HuaweiAccountLogin.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountActivityStackManager.addActivity(this);
        // observeForever also delivers while the page is stopped, so pages behind the top one
        // still finish on events.
        MTAccount.getAccountEventLiveData().observeForever(accountListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MTAccount.getAccountEventLiveData().removeObserver(accountListener);
        // This runs before removeActivity, so the counts include this page. Example: 3 pages with
        // 2 of type 11 gives 3 - 2 = 1, which is true; 3 pages with 1 of type 11 gives 2, which is
        // false.
        boolean needPostActivityFinishEvent = AccountActivityStackManager.getActivityCount() - AccountActivityStackManager.getActivityCountOfType(11) == 1;
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("check post AccountSdkActivityFinishEvent , total = " + AccountActivityStackManager.getActivityCount()
                + " , bind = " + AccountActivityStackManager.getActivityCountOfType(11));
        }
        if (needPostActivityFinishEvent && getFinishEventCode() != -1) {
            AccountSdkActivityFinishEvent e = new AccountSdkActivityFinishEvent(getFinishEventCode(), getClass().getSimpleName());
            // The same event goes to live data observers and to EventBus subscribers.
            MTAccount.getAccountEventLiveData().setValue(new AccountLiveEvent(AccountLiveEvent.ACTIVITY_FINISH, e));
            EventBus.getDefault().post(e);
            AccountAnalytics.INSTANCE.setScenesEnter(null);
        }
        AccountActivityStackManager.removeActivity(this);
        // Null when nothing was ever pushed.
        if (fragmentStack != null) {
            fragmentStack.clear();
        }
    }

    /**
     * 获取Fragment栈内元素数量
     */
    protected int getFragmentStackSize() {
        return fragmentStack != null ? fragmentStack.size() : 0;
    }

    /**
     * 弹出Fragment栈内元素
     */
    @Nullable
    protected Fragment popFragment() {
        // Returns null instead of throwing when the stack is missing or empty.
        return fragmentStack != null && !fragmentStack.isEmpty() ? fragmentStack.pop() : null;
    }

    /**
     * 查看Fragment栈内元素
     */
    @Nullable
    protected Fragment peekFragment() {
        return fragmentStack != null && !fragmentStack.isEmpty() ? fragmentStack.peek() : null;
    }

    /**
     * 向Fragment栈内推入元素
     */
    protected void pushFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragmentStack == null) {
            fragmentStack = new Stack<>();
        }
        // Duplicates, judged by equals, are ignored, so a fragment appears at most once.
        if (!fragmentStack.contains(fragment)) {
            fragmentStack.push(fragment);
        }
    }
}
