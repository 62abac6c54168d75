/*
 * Manages the web-login token and the WebView cookies that carry account credentials. A lazily
 * created singleton sets up the cookie manager once, and if that setup fails, every cookie write
 * or clear is skipped for the rest of the process. The web token is kept in private
 * SharedPreferences and is sent as request headers to safe domains through a registered header
 * callback. writeAccessTokenToCookie is the main entry point. It stores the web token and loads
 * the per-domain auth list on a background thread when the shared cache is empty. It then writes
 * cookies for three fixed base domains plus every listed domain, fetching a fresh web token first
 * if none was given.
 */
package com.renvozo.library.account.webauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.account.activity.model.AccountCommonModel;
import com.renvozo.library.account.bean.AccountApiResult;
import com.renvozo.library.account.bean.AccountAuthBean;
import com.renvozo.library.account.bean.AccountSdkFuzzyTokenBean;
import com.renvozo.library.account.open.AccountLogReport;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdkExecutorUtil;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonCookieManager;
import com.renvozo.webview.core.CommonCookieSyncManager;
import com.renvozo.webview.core.CommonSafeDomainRegister;
import com.renvozo.webview.listener.OnWebHeaderRegister;

import io.reactivex.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AccountSdkAccessTokenManager {
    public static String preAccountUrl = "https://preaccount.portal.example";//预发布环境地址
    public static String betaAccountUrl = "https://betaaccount.portal.example";//内测环境地址
    public static String accountUrl = "https://account.portal.example";//正式环境地址

    /**
     * When false, addWebHeaders adds no headers and logs nothing; it is changed through
     * setEnableWebHeaders.
     */
    public static boolean enableWebHeaders = true;

    /** The account API host of the current environment (the web token and cookie calls). */
    public static String getEnvApiHost() {
        return MTAccount.getCurrentApiHost();
    }

    /**
     * Picks the account site by environment code: 2 selects the beta address, 1 the pre-release
     * address, and any other value, including 0, falls back to the production address.
     */
    public static String getBaseUrl() {
        String baseUrl = accountUrl;
        if (MTAccount.getApiEnvironment() == 2) {
            baseUrl = betaAccountUrl;
        } else if (MTAccount.getApiEnvironment() == 1) {
            baseUrl = preAccountUrl;
        }
        return baseUrl;
    }

    /**
     * 单例
     */
    private static volatile AccountSdkAccessTokenManager instance;
    /**
     * 是否支持 Cookie
     */
    private static boolean supportCookie = true;

    /**
     * Shared cache of per-domain auth entries. It is filled only while empty, so once filled it
     * keeps its first contents. It is locked on itself whenever read or iterated, so cookie
     * writing never sees a half-added list.
     */
    private static final List<AccountAuthBean.AuthBean> authBeanList = new ArrayList<>();

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from both constructing it.
     */
    @NonNull
    public static AccountSdkAccessTokenManager getInstance() {
        if (instance == null) {
            synchronized (AccountSdkAccessTokenManager.class) {
                if (instance == null) {
                    instance = new AccountSdkAccessTokenManager();
                }
            }

        }
        return instance;
    }


    /**
     * Cookie setup runs once with the singleton. Any exception turns supportCookie off, which
     * makes clearWebToken, initCookie, writeAccessTokenToCookie and writeCookiesAsync return
     * before touching cookies.
     */
    private AccountSdkAccessTokenManager() {
        try {
            CommonCookieSyncManager.createInstance(BaseApplication.getApplication());
            CommonCookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception e) {
            supportCookie = false;
            AccountSdkLog.exception(e.toString(), e);
        }
    }

    /**
     * Reads the cached web token from private preferences; returns null when no application
     * context exists or nothing was stored.
     */
    @Nullable
    public static String getWebToken() {
        Context context = BaseApplication.getApplication();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("MTWebTokenCache", Context.MODE_PRIVATE);
            return sp.getString("webToken", null);
        }
        return null;
    }

    /**
     * An empty or null token removes the key rather than storing an empty string, so getWebToken
     * then returns null; apply writes asynchronously.
     */
    private static void saveWebToken(@Nullable String webToken) {
        AccountSdkLog.debug("----- save web token, empty=" + TextUtils.isEmpty(webToken));
        Context context = BaseApplication.getApplication();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("MTWebTokenCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (TextUtils.isEmpty(webToken)) {
                editor.remove("webToken");
            } else {
                editor.putString("webToken", webToken);
            }
            editor.apply();
        }
    }

    public static void setEnableWebHeaders(boolean enableWebHeaders) {
        AccountSdkAccessTokenManager.enableWebHeaders = enableWebHeaders;
    }

    /**
     * Removes the stored web token and, when cookies are supported, every cookie in the manager,
     * not only the ones this class wrote.
     */
    public void clearWebToken() {
        saveWebToken(null);
        if (!supportCookie) {
            return;
        }
        CommonCookieManager cookieManager = CommonCookieManager.getInstance();
        if (cookieManager.hasCookies()) {
            cookieManager.removeAllCookie();
        }
    }


    /**
     * 注册可信域名
     */
    public void registerSafeDomain() {
        // Hands the header callback to the domain register, so addWebHeaders runs with a header
        // map and a safe-domain flag whenever the register invokes it.
        CommonSafeDomainRegister.getInstance().register(webHeaderRegister);
    }

    /**
     * Kept as a field so the same callback instance is registered each time registerSafeDomain is
     * called on this manager.
     */
    private final OnWebHeaderRegister webHeaderRegister = (headers, safeDomain) -> addWebHeaders(headers, safeDomain);

    /**
     * Adds Access-Token and Web-Access-Token only for safe domains, and each one only when its
     * value is non-empty; other domains get no account headers. The log prints header names, never
     * their values.
     */
    private static void addWebHeaders(Map<String, String> headers, boolean isSafeDomain) {
        if (!enableWebHeaders) {
            return;

        }
        if (isSafeDomain) {
            String accessToken = MTAccount.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("Access-Token", accessToken);
            }
            String webToken = getWebToken();
            if (!TextUtils.isEmpty(webToken)) {
                headers.put("Web-Access-Token", webToken);
            }
        }
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.info("register webview header " + headers.keySet() + ", safeDomain=" + isSafeDomain);
        }
    }


    /**
     * Runs the request on the executor, so the callback fires on that worker thread, not the
     * caller's.
     */
    public void getWebAuthList(OnWebAuthCallBack callBack) {
        AccountSdkExecutorUtil.execute(() -> requestWebAuthList(callBack));
    }


    /**
     * Calls the auth endpoint synchronously and flattens every non-null cookie group into one
     * list. The cache takes this list only if it is still empty, but the callback always receives
     * the freshly built list. Nothing is called back on an unsuccessful result, a null response,
     * null data, or an exception, which is only reported.
     */
    private static void requestWebAuthList(OnWebAuthCallBack callBack) {
        AccountCommonModel accountCommonModel = new AccountCommonModel(BaseApplication.getApplication());
        try {
            final AccountApiResult<AccountAuthBean.ResponseBean> responseBeanAccountApiResult =
                    accountCommonModel.requestAuth().execute().body();
            if (responseBeanAccountApiResult != null && responseBeanAccountApiResult.isSuccess()) {
                AccountAuthBean.ResponseBean responseBean = responseBeanAccountApiResult.getResponse();
                if (null != responseBean) {
                    final List<AccountAuthBean.AuthBean> authList = new ArrayList<>();
                    final List<AccountAuthBean.Cookies> cookies = responseBean.getData();
                    if (cookies != null) {
                        for (AccountAuthBean.Cookies list : cookies) {
                            if (null == list) {
                                continue;
                            }
                            if (null != list.getCookies()) {
                                authList.addAll(list.getCookies());
                            }
                        }
                        // Checked under the lock so two concurrent requests cannot both fill the
                        // cache.
                        synchronized (authBeanList) {
                            if (authBeanList.isEmpty()) {
                                authBeanList.addAll(authList);
                            }
                        }

                        if (null != callBack) {
                            callBack.onAuthListLoaded(authList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AccountLogReport.report(AccountLogReport.Level.E, AccountLogReport.Sense.LOGIN, AccountLogReport.Field.ERROR_INFO, "getWebViewAuthList", AccountLogReport.convert2String(e));
        }
    }

    public interface OnWebAuthCallBack {
        /**
         * 取得网页登录的授权列表
         *
         * @param authList 授权列表
         */
        void onAuthListLoaded(@NonNull List<AccountAuthBean.AuthBean> authList);
    }

    /**
     * Rewrites only the base-domain cookies from stored state, using the web token as the cookie
     * value. It needs cookie support, an access token, a web token and a nonzero expiry, and
     * returns quietly if any of these is missing.
     */
    public void initCookie() {
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("--- initMainCookie, mIsSupportCookie=" + supportCookie);
        }
        if (!supportCookie) {
            return;
        }
        final String accessToken = MTAccount.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("--- initMainCookie, accessToken =" + accessToken);
            }
            return;
        }
        final String webToken = getWebToken();
        if (TextUtils.isEmpty(webToken)) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("--- initMainCookie, webToken =" + webToken);
            }
            return;
        }
        // Expiry is in seconds since the epoch and is multiplied by 1000 when formatted; 0 is
        // treated as unknown and stops the write.
        long accessTokenExpireAt = MTAccount.getAccessTokenExpireAt();
        if (accessTokenExpireAt == 0) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("--- initMainCookie, accessTokenExpireAt =" + accessTokenExpireAt);
            }
            return;
        }

        final CommonCookieManager cookieManager = CommonCookieManager.getInstance();
        writeBaseCookies(cookieManager, webToken, accessTokenExpireAt);
        cookieManager.flush();
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("--- initMainCookie done ---");
        }
    }

    /**
     * The stored web token is cleared first, so an empty access token leaves none stored;
     * otherwise the given web token is stored, or removed again if it is empty. With an empty auth
     * cache the list is fetched first and cookies are written in its callback; with a filled cache
     * they are written directly. Either way, a non-empty web token becomes the cookie value, and
     * an empty one triggers a fetch of a new token.
     */
    public void writeAccessTokenToCookie(String accessToken, long expires, String webToken) {
        AccountSdkLog.debug("writeAccessTokenToCookie accessTokenEmpty=" + TextUtils.isEmpty(accessToken)
                + ",webTokenEmpty=" + TextUtils.isEmpty(webToken));
        if (TextUtils.isEmpty(webToken)) {
            // The stack trace identifies which caller arrived without a web token.
            AccountSdkLog.debug(Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        saveWebToken(null);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        saveWebToken(webToken);

        if (!supportCookie) {
            return;
        }
        boolean authListEmpty;
        // Only the emptiness check is locked; the branch below uses this snapshot, so another
        // thread may fill the cache in the meantime.
        synchronized (authBeanList) {
            authListEmpty = authBeanList.isEmpty();
        }
        AccountSdkLog.DebugLevel logLevel = AccountSdkLog.getDebugLevel();
        if (authListEmpty) {
            if (logLevel != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("===== Write Cookie: tempAuthList is empty , request from http now ====");
            }
            // If the auth request fails, this callback never runs and no cookies are written for
            // this call.
            getWebAuthList(authList -> onAuthListReady(webToken, expires, accessToken, authList));
        } else {

            if (logLevel != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("===== Write Cookie: authBeanList is not empty ====");
            }

            if (!TextUtils.isEmpty(webToken)) {
                // 如果有webToken，用其写入cookie
                writeCookiesAsync(webToken, expires);
            } else {
                // 没有webToken, 用accessToken换取新token写入cookie
                fetchWebTokenAsync(accessToken, expires);
            }
        }
    }

    /**
     * writeCookies iterates the shared cache, which requestWebAuthList filled before calling back
     * if it was still empty.
     */
    private void onAuthListReady(String webToken, long expires, String accessToken, List<AccountAuthBean.AuthBean> authList) {
        if (!TextUtils.isEmpty(webToken)) {
            // 如果有webToken，用其写入cookie
            writeCookiesAsync(webToken, expires);
        } else {
            // 没有webToken, 用accessToken换取新token写入cookie
            fetchWebTokenAsync(accessToken, expires);

        }
    }

    /**
     * The access token only gates the call; fetchWebToken receives just the expiry.
     */
    private void fetchWebTokenAsync(String accessToken, long expires) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        AccountSdkExecutorUtil.execute(() -> fetchWebToken(expires));
    }

    /**
     * On a successful response with a non-empty token, it stores the token in preferences and
     * through AccountSdkTokenKeeperUtils, then writes cookies with it. An empty token, an
     * unsuccessful result or an exception leaves the stored token and the cookies as they are.
     */
    private void fetchWebToken(long expires) {
        AccountCommonModel accountCommonModel = new AccountCommonModel(BaseApplication.getApplication());
        try {
            final AccountApiResult<AccountSdkFuzzyTokenBean.ResponseBean> responseBeanAccountApiResult =
                    accountCommonModel.getFuzzyToken().execute().body();
            if (responseBeanAccountApiResult != null && responseBeanAccountApiResult.isSuccess()) {
                AccountSdkFuzzyTokenBean.ResponseBean responseBean = responseBeanAccountApiResult.getResponse();
                if (null != responseBean) {
                    String webToken = responseBean.getAccess_token();
                    if (TextUtils.isEmpty(webToken)) {
                        return;
                    }
                    saveWebToken(webToken);
                    AccountSdkTokenKeeperUtils.storeWebToken(webToken);
                    writeCookiesAsync(webToken, expires);
                }
            }
        } catch (Exception e) {
            AccountLogReport.report(AccountLogReport.Level.E, AccountLogReport.Sense.LOGIN, AccountLogReport.Field.ERROR_INFO, "getWebViewAuthList", AccountLogReport.convert2String(e));
        }

    }

    /**
     * Callers in this class pass the web token here, so it becomes the __mt_access_token__ cookie
     * value; the write itself runs on the executor.
     */
    public void writeCookiesAsync(String accessToken, long expires) {
        if (!supportCookie) {
            return;
        }
        AccountSdkExecutorUtil.execute(() -> writeCookies(accessToken, expires));

    }

    /**
     * Clears all existing cookies first, so after this call the manager holds only what
     * writeCookieList sets. Holding the cache lock for the whole write keeps requestWebAuthList
     * from adding entries mid-iteration.
     */
    private void writeCookies(String accessToken, long expires) {
        final CommonCookieManager cookieManager = CommonCookieManager.getInstance();
        long start = System.currentTimeMillis();

        if (cookieManager.hasCookies()) {
            cookieManager.removeAllCookie();
            AccountSdkLog.debug("removeAllCookie " + (System.currentTimeMillis() - start));
        }
        synchronized (authBeanList) {
            writeCookieList(cookieManager, accessToken, expires, authBeanList);
        }
        AccountSdkLog.debug("writeCookie " + (System.currentTimeMillis() - start));
    }

    /**
     * 写各个domain的cookie
     */
    private void writeCookieList(CommonCookieManager manager, String accessToken, long accessTokenExpireAt, List<AccountAuthBean.AuthBean> list) {

        // Expiry arrives in seconds; for example, 86400 becomes 86,400,000 ms, one day after the
        // epoch. It is formatted in GMT with US English day and month names, so the text does not
        // depend on the device locale.
        final Date date = new Date(accessTokenExpireAt * 1000);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String cookieExpire = dateFormat.format(date);

        //base domain
        writeBaseCookies(manager, accessToken, accessTokenExpireAt);

        // Base domains were written just above. Each bean is then written by its domain if it has
        // one, otherwise by its host through CookieData, and entries matching a base domain are
        // skipped.
        for (AccountAuthBean.AuthBean bean : list) {
            if (null == bean) {
                continue;
            }
            final String host = bean.getHost();
            String domain = bean.getDomain();
            if (!TextUtils.isEmpty(domain)) {
                // A leading dot is added so the cookie also covers subdomains and so the
                // base-domain check below matches.
                if (!domain.startsWith(".")) {
                    domain = "." + domain;
                }
                // Skipped because writeBaseCookies has already set cookies for these domains.
                if (domain.contains(".portal.example") || domain.contains(".video.example") || domain.contains(".camera.example")) {
                    continue;
                }

                final String domainCookie = "__mt_access_token__=" + accessToken;
                final String baseCookie = "; domain=" + domain + "; expires=" + cookieExpire + "; path=/";
                manager.setCookie(domain, domainCookie + baseCookie);
                // The client id cookie is written only when the bean carries one.
                if (!TextUtils.isEmpty(bean.getClient_id())) {
                    final String clientIdCookie = "__mt_client_id__=" + bean.getClient_id();
                    manager.setCookie(domain, clientIdCookie + baseCookie);
                }
                //写入账号的 client id
                String accountClientId = MTAccount.getAccountClientId();
                // Unlike in writeBaseCookies, the account client id cookie is written here even
                // when the id is empty.
                final String accountCookie = "__mt_account_client_id__=" + accountClientId;
                manager.setCookie(domain, accountCookie + baseCookie);
                if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                    AccountSdkLog.debug("Write Cookie !Domain=" + domain);
                }

            } else if (TextUtils.isEmpty(host) || host.contains(".portal.example") || host.contains(".video.example") || host.contains(".camera.example")) {
                // Entries with neither a domain nor a host, or with a base-domain host, are only
                // logged.
                if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                    AccountSdkLog.warn("skipped! Host:" + host);
                }
            } else {
                // Host-only entries are written by CookieData from the shared expiry text, the
                // token and the bean.
                CookieData data = new CookieData(cookieExpire, accessToken, bean);
                data.write(manager);
            }

        }
        manager.flush();
    }

    /**
     * 写各个主domain
     */
    private static void writeBaseCookies(CommonCookieManager manager, String accessToken, long expires) {
        // Sets the token cookie and the client id cookie on each of the three base domains with
        // the same expiry and path; the account client id cookie is added only when non-empty.
        final String expireDate = formatCookieExpire(expires);
        //写入主域名的cookie
        final String baseCookie = "__mt_access_token__=" + accessToken;
        final String baseCookieAppend = "; domain=.portal.example; expires=" + expireDate + "; path=/";
        manager.setCookie(".portal.example", baseCookie + baseCookieAppend);
        final String baseCookieAppend2 = "; domain=.video.example; expires=" + expireDate + "; path=/";
        manager.setCookie(".video.example", baseCookie + baseCookieAppend2);
        final String baseCookieAppend3 = "; domain=.camera.example; expires=" + expireDate + "; path=/";
        manager.setCookie(".camera.example", baseCookie + baseCookieAppend3);
        final String clientIdCookie = "__mt_client_id__=CLIENT_ID_PLACEHOLDER";
        final String clientIdCookieAppend = "; domain=.portal.example; expires=" + expireDate + "; path=/";
        manager.setCookie(".portal.example", clientIdCookie + clientIdCookieAppend);
        final String clientIdCookieAppend2 = "; domain=.video.example; expires=" + expireDate + "; path=/";
        manager.setCookie(".video.example", clientIdCookie + clientIdCookieAppend2);
        final String clientIdCookieAppend3 = "; domain=.camera.example; expires=" + expireDate + "; path=/";
        manager.setCookie(".camera.example", clientIdCookie + clientIdCookieAppend3);
        //写入账号的 client id
        String accountClientId = MTAccount.getAccountClientId();
        if (!TextUtils.isEmpty(accountClientId)) {
            final String accountCookie = "__mt_account_client_id__=" + accountClientId;
            final String accountCookieAppend = "; domain=.portal.example; expires=" + expireDate + "; path=/";
            manager.setCookie(".portal.example", accountCookie + accountCookieAppend);
            final String accountCookieAppend2 = "; domain=.video.example; expires=" + expireDate + "; path=/";
            manager.setCookie(".video.example", accountCookie + accountCookieAppend2);
            final String accountCookieAppend3 = "; domain=.camera.example; expires=" + expireDate + "; path=/";
            manager.setCookie(".camera.example", accountCookie + accountCookieAppend3);
        }
    }

    /**
     * Uses the same pattern and time zone as writeCookieList, so base and per-domain cookies carry
     * identical expiry text.
     */
    private static String formatCookieExpire(long expireAtSeconds) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date(expireAtSeconds * 1000));
    }
}
