/*
 * Central handling after a successful login or registration. A null bean is rejected. Otherwise
 * the method first checks whether a profile-completion web page must be shown; if so, it opens
 * that page and stops there. If not, it ends a different logged-in account, saves the new tokens
 * and history user, and announces the outcome. The announcement goes both to the account LiveData
 * and to EventBus as a login, register or switch-account event, except that a re-login with the
 * same token only posts a login-state change. buildModuleClientMap packs the bean's tokens under
 * the SDK client id, and lastLoginTime records when a full announcement was made.
 */
package com.renvozo.library.account.util.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkExtraWrapper;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent;
import com.renvozo.library.account.event.AccountSdkRegisterEvent;
import com.renvozo.library.account.event.MTSwitchAccountEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.OnPrivacyStateListener;
import com.renvozo.library.account.open.livedata.AccountLiveEvent;
import com.renvozo.library.account.protocol.AccountSdkJsFunGetRegisterResponse;
import com.renvozo.library.account.util.AccountSdkCheckOfflineUtil;
import com.renvozo.library.account.util.AccountSdkJsonUtil;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil;
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils;
import com.renvozo.library.application.BaseApplication;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkLoginSuccessUtil {
    /**
     * This is set only at the end of a full announcement; it is not updated for a same-token
     * re-login, a null bean or a redirect to the profile page.
     */
    public static long lastLoginTime;

    /**
     * The result is a single-entry map keyed by MTAccount.getClientId(). The bean's own client_id
     * is stored only inside the value, as its string form.
     */
    public static Map<String, AccountModuleClientBean> buildModuleClientMap(AccountSdkLoginSuccessBean accountSdkLoginSuccessBean) {

        Map<String, AccountModuleClientBean> accountModuleClientBeanMap = new HashMap<>();
        final AccountModuleClientBean accountModuleClientBean = new AccountModuleClientBean();

        accountModuleClientBean.setClient_id(String.valueOf(accountSdkLoginSuccessBean.getClient_id()));
        accountModuleClientBean.setAccess_token(accountSdkLoginSuccessBean.getAccess_token());
        accountModuleClientBean.setRefresh_token(accountSdkLoginSuccessBean.getRefresh_token());
        accountModuleClientBean.setExpires_at(accountSdkLoginSuccessBean.getExpires_at());
        accountModuleClientBean.setRefresh_time(accountSdkLoginSuccessBean.getRefresh_time());
        accountModuleClientBean.setRefresh_expires_at(accountSdkLoginSuccessBean.getRefresh_expires_at());

        accountModuleClientBeanMap.put(MTAccount.getClientId(), accountModuleClientBean);

        return accountModuleClientBeanMap;

    }

    /**
     * LiveData.postValue can be called from any thread and delivers to observers on the main
     * thread.
     */
    private static void notifyLoginSuccess() {
        // 通知登录成功
        MTAccount.getAccountLiveData().postValue(new AccountLiveEvent(AccountLiveEvent.LOGIN_STATE, true));
    }

    /**
     * 登录成功统一流程
     *
     * @param activity               上下文
     * @param platform               登录来源的平台
     * @param accountSdkLoginSuccessBean 登录返回数据对象
     */
    public static boolean loginSuccess(Activity activity, String platform, AccountSdkLoginSuccessBean accountSdkLoginSuccessBean) {
        // This passes no extra data and fromLogin=false.
        return loginSuccessAction(activity, platform, accountSdkLoginSuccessBean, null, false);
    }

    /**
     * 登录成功后的响应动作
     *
     * @param activity               上下文
     * @param platform               社交平台
     * @param accountSdkLoginSuccessBean 登录数据
     * @param dataExtra              回调事件传递数据
     * @return 展示完资料页是否需要继续消费后续的方法
     */
    public static boolean loginSuccessAction(@Nullable Activity activity, String platform, AccountSdkLoginSuccessBean accountSdkLoginSuccessBean, String dataExtra, boolean fromLogin) {
        // A null bean returns false before anything is changed or saved.
        if (accountSdkLoginSuccessBean == null) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("login failed. loginResponseBean: null");
            }
            return false;
        }

        // The caller's platform is used only when the bean has none, so a platform the server sent
        // takes precedence.
        if (TextUtils.isEmpty(accountSdkLoginSuccessBean.getPlatform())) {
            accountSdkLoginSuccessBean.setPlatform(platform);
        }

        final int typeEvent = accountSdkLoginSuccessBean.getTypeEvent();

        // A non-null platform gives 3. Otherwise typeEvent 1 gives 2, and any other value gives 1.
        // For example, a null platform with typeEvent 2 gives 1. The value goes into the profile
        // page URL as profile_type.
        final int profileType;
        if (accountSdkLoginSuccessBean.getPlatform() != null) {
            profileType = 3;
        } else if (typeEvent == 1) {
            profileType = 2;
        } else {
            profileType = 1;
        }

        AccountSdkCheckOfflineUtil.setOfflineMessage("");

        OnPrivacyStateListener privacyListener = MTAccount.getPrivacyStateListener();
        // The agreement is only rechecked here; the login flow continues whatever the result.
        if (privacyListener != null && !privacyListener.isAgreed()) {
            //重新检查一次是否同意协议
            privacyListener.recheckAgreement();
        }

        //判断是否需要显示完备资料页
        boolean showUserInfo = showUserInfoIfNeeded(activity, accountSdkLoginSuccessBean, profileType);
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug(">>>> loginSuccessAction ! showUserInfo=" + showUserInfo);
        }

        // Returning false here means nothing is logged out, saved or announced. The bean's JSON
        // has already been handed to the web page through
        // AccountSdkJsFunGetRegisterResponse.registerResponse.
        if (showUserInfo) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("需要先完善下资料页");
            }
            return false;
        }

        // A switch happens when someone is logged in and the stored access token differs from the
        // new one. For example, stored "A" and new "B" is a switch, while stored "A" and new "A"
        // falls to the same-token path below.
        final boolean authorized = MTAccount.isLogin();
        final boolean switchAccount = authorized && !TextUtils.equals(MTAccount.getAccessToken(),
                accountSdkLoginSuccessBean.getAccess_token());

        //如果需要切换帐号这里，需要先执行退出登录
        if (switchAccount) {
            // Logout runs before the new token is saved below, so the old session is ended before
            // the new credentials are written.
            MTAccount.logout();
        }
        final Map<String, AccountModuleClientBean> mAccountModuleClientBeanMap = buildModuleClientMap(accountSdkLoginSuccessBean);
        accountSdkLoginSuccessBean.setModuleClientBean(mAccountModuleClientBeanMap);

        // 持久化存储保存 token信息
        AccountSdkTokenKeeperUtils.saveToken(accountSdkLoginSuccessBean, MTAccount.getClientId());
        // The history record is written only when the bean has a user; the tokens above are saved
        // either way.
        if (accountSdkLoginSuccessBean.getUser() != null) {
            AccountSdkPersistentHistoryUserUtil.saveHistoryUser(accountSdkLoginSuccessBean.getUser(), accountSdkLoginSuccessBean.getPlatform(), accountSdkLoginSuccessBean.getDevice_login_pwd());
        }

        // 已登录且未切换帐号时只通知登录状态
        if (authorized && !switchAccount) {
            // For a same-token re-login, only the login-state change is posted, through the main
            // thread. No login, register or switch event fires, and lastLoginTime stays as it was.
            new Handler(Looper.getMainLooper()).post(AccountSdkLoginSuccessUtil::notifyLoginSuccess);
            return true;
        }
        final boolean disableAutoShowInfo;
        // The bean's show_user_info_form flag is passed on only when the SDK profile is in use,
        // with a null config value counting as in use; otherwise the events get false.
        Boolean use_sdk_profile = MTAccount.getConfig().getUse_sdk_profile();
        if (use_sdk_profile == null || use_sdk_profile) {
            disableAutoShowInfo = accountSdkLoginSuccessBean.isShow_user_info_form();
        } else {
            disableAutoShowInfo = false;
        }
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug(">>>> loginSuccessAction ! switchAccount " + switchAccount + ", hasAccessToken=" + !TextUtils.isEmpty(MTAccount.getAccessToken()) + ", UserMessage=" + MTAccount.getUserMessage(true));
        }
        // 返回源数据
        final String platformLoginDataJson = AccountSdkJsonUtil.toJson(accountSdkLoginSuccessBean);

        // The switch event carries the register or login flag instead of being split into two
        // event types; typeEvent 2 marks a registration.
        if (switchAccount) {
            // 使用另外一个账号的提示
            MTSwitchAccountEvent event = new MTSwitchAccountEvent(activity, accountSdkLoginSuccessBean.getPlatform(), platformLoginDataJson, dataExtra);
            event.setDisableAutoShowInfo(disableAutoShowInfo);
            if (typeEvent == 2) {
                event.setRegister(true);
            } else {
                event.setLogin(true);
            }
            event.setFromLogin(fromLogin);
            // The same event object is delivered both to LiveData observers and to EventBus
            // subscribers.
            MTAccount.getAccountLiveData().postValue(new AccountLiveEvent(AccountLiveEvent.SWITCH_ACCOUNT, event));
            EventBus.getDefault().post(event);
        } else {
            // typeEvent 2 produces a register event; every other value, including 1, produces a
            // login event.
            if (typeEvent == 2) {
                AccountSdkRegisterEvent loginSuccessEvent = new AccountSdkRegisterEvent(activity, accountSdkLoginSuccessBean.getPlatform(), platformLoginDataJson, dataExtra);
                loginSuccessEvent.disableAutoShowInfo = disableAutoShowInfo;
                loginSuccessEvent.fromLogin = fromLogin;
                MTAccount.getAccountLiveData().postValue(new AccountLiveEvent(AccountLiveEvent.REGISTER, loginSuccessEvent));
                EventBus.getDefault().post(loginSuccessEvent);
            } else {
                AccountSdkLoginSuccessEvent loginSuccessEvent = new AccountSdkLoginSuccessEvent(activity, accountSdkLoginSuccessBean.getPlatform(), platformLoginDataJson, dataExtra);
                loginSuccessEvent.disableAutoShowInfo = disableAutoShowInfo;
                loginSuccessEvent.fromLogin = fromLogin;
                MTAccount.getAccountLiveData().postValue(new AccountLiveEvent(AccountLiveEvent.LOGIN, loginSuccessEvent));
                EventBus.getDefault().post(loginSuccessEvent);
            }
        }

        lastLoginTime = System.currentTimeMillis();

        return true;
    }


    /**
     * This is the same as loginSuccess, except that the caller's fromLogin value is passed on to
     * the events.
     */
    public static boolean loginSuccessWithState(Activity activity, String platform, AccountSdkLoginSuccessBean accountSdkLoginSuccessBean, boolean fromLogin) {
        return loginSuccessAction(activity, platform, accountSdkLoginSuccessBean, null, fromLogin);
    }

    /**
     * 是否需要显示资料页
     *
     * @return true 执行显示资料页；false 不需要显示资料页
     */
    public static boolean showUserInfoIfNeeded(@Nullable Activity activity, AccountSdkLoginSuccessBean accountSdkLoginSuccessBean, int profileType) {
        // The static response is cleared on every call, so JSON from an earlier login stays only
        // when this call opens the page again.
        AccountSdkJsFunGetRegisterResponse.registerResponse = null;
        boolean show_user_info_form = accountSdkLoginSuccessBean.isShow_user_info_form(); // 是否弹出完备资料页
        Boolean use_sdk_profile = MTAccount.getConfig().getUse_sdk_profile(); // 是否使用SDK的个人中心
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("AccountSdkLogin showUserInfo show_user_info_form:" + show_user_info_form + " , use_sdk_profile=" + use_sdk_profile);
        }
        // The page opens only when the bean asks for it and the SDK profile is in use, with a null
        // config value counting as in use.
        if (show_user_info_form && (use_sdk_profile == null || use_sdk_profile)) {
            AccountSdkJsFunGetRegisterResponse.registerResponse = AccountSdkJsonUtil.toJson(accountSdkLoginSuccessBean);
            AccountSdkExtra extra = new AccountSdkExtra(MTAccount.getClientId());
            // The profile type is appended as a query part; for example, profileType 3 adds
            // "&profile_type=3".
            AccountSdkExtraWrapper.fillUrl(extra, "/index.html#/client/dispatch?action=profile", "&profile_type=" + profileType);
            extra.addToken = false;
            extra.fromLogin = true;

            // With a null activity, the application context is used to start the page.
            AccountSdkWebViewActivity.start(activity != null ? activity : BaseApplication.getApplication(), extra);
            return true;
        }
        return false;
    }
}
