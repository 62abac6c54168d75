/*
 * Builds and sends account statistics events and the init request over HTTP. Each public sender
 * reads the current page on the calling thread, then hands a task to AccountSdkExecutorUtil. That
 * task builds the common parameters for MTAccount.getClientId(), adds event keys, and posts to the
 * current API host plus eventPath. The static sceneSwitch, read by every event task, forces scene
 * to switch. checkNeedInit throttles requestInit through lastInitTime and initScheduled, both of
 * which doRequestInit and the scheduled task update.
 */
package com.renvozo.library.account.api;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.library.account.activity.AccountActivityStackManager;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.db.AccountSdkConfig;
import com.renvozo.library.account.http.AccountSdkHttpUtils;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.util.AccountSdkExecutorUtil;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils;
import com.renvozo.library.account.util.MobileOperatorUtil;
import com.renvozo.library.application.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计类
 */
public class AccountStatisApi {

    /**
     * 连续两次调用时间间隔大于5分钟需要重新init
     */
    private static final long INT_INTERVAL = 3 * 100;
    /**
     * Every event sender appends this path to MTAccount.getCurrentApiHost(). It is package-visible so that
     * PlatformClickStatisticTask can use it too.
     */
    static String eventPath = "/statistics/event.json";
    /**
     * Public and mutable. When true, every event task in this class, including
     * PlatformClickStatisticTask, puts scene=switch last, so it replaces any scene taken from
     * pageName.
     */
    public static boolean sceneSwitch = false;
    /**
     * Starts at -1, so the first checkNeedInit call always sees an elapsed time far above the
     * interval. Only doRequestInit writes it, and only after the login check passes. It is
     * volatile because checkNeedInit reads it outside the lock while executor threads write it.
     */
    private static volatile long lastInitTime = -1;
    /**
     * True while a scheduled init task has not yet finished. Guarded by AccountStatisApi.class.
     */
    private static boolean initScheduled = false;

    /**
     * 半屏统计页面
     */
    public static void sendHalfScreenStatistic(String category, String pageName,
        String label) {
        // A null value is later skipped by the TextUtils.isEmpty check, so no value key is sent.
        sendHalfScreenStatisticWithValue(category, pageName, label, null);
    }

    /**
     * 半屏统计页面
     */
    public static void sendHalfScreenStatisticWithValue(String category, String pageName,
        String label, @Nullable String value) {
        // HALF_SCREEN makes sendStatisRequest add source_from from getPopUpSource().
        sendStatistic(SceneType.HALF_SCREEN, category, pageName, label, value, null, null);
    }

    /**
     * 根据场景类型发送统计
     * @param sceneType 场景类型
     * @param category 数据大类
     * @param pageName 场景名称
     * @param label 具体值
     */
    public static void sendStatisticWithScene(@Nullable SceneType sceneType, String category,
        String pageName, String label) {
        sendStatistic(sceneType, category, pageName, label, null, null, null);
    }

    /**
     * 根据场景类型发送统计
     * @param sceneType 场景类型
     * @param category 数据大类
     * @param pageName 场景名称
     * @param label 具体值
     * @param value value 值
     * @param type 类型
     * @param thirdCondition 三方登录条件
     */
    public static void sendStatistic(@Nullable SceneType sceneType, final String category,
        final String pageName, final String label, @Nullable final String value, final String type,
        final String thirdCondition) {
        // Read on the caller's thread before scheduling, so the page reflects the activity stack
        // when the event is raised, not when the task runs.
        final String pageCode = getCurrentPage();
        try {
            // The task body is sendStatisRequest, which always sends action=1 and uses pageName as
            // scene.
            AccountSdkExecutorUtil.execute(() -> sendStatisRequest(category, label, pageName, sceneType, value, pageCode, type, thirdCondition));
        } catch (final Exception e) {
            // This catch covers only the submit call. The scheduled task has no handler of its own
            // here.
            AccountSdkLog.exception(e.toString(), e);
        }
    }

    /**
     * 统计全屏页面
     */
    public static void sendFullScreenStatistic(String category, String pageName, String label) {
        sendStatistic(SceneType.FULL_SCREEN, category, pageName, label, null, null, null);
    }

    /**
     * 统计全屏页面
     * @param category 数据大类
     * @param pageName 场景名称
     * @param label 具体值
     * @param value value 值
     */
    public static void sendFullScreenStatisticWithValue(String category, String pageName,
        String label, @Nullable String value) {
        sendStatistic(SceneType.FULL_SCREEN, category, pageName, label, value, null, null);
    }

    /**
     * 非异步，判断是否需要响应 init
     * @return true:需要响应init
     */
    public static boolean checkNeedInit() {
        // The time is taken before the lock, so the gap is measured from this moment even if the
        // lock is contended.
        long currentTime = System.currentTimeMillis();
        AccountSdkLog.debug("checkNeedCallStaticsApi " + lastInitTime + " currentTime - " + currentTime);

        synchronized (AccountStatisApi.class) {
            // INT_INTERVAL * 1000 is 300000 ms. For example, with lastInitTime at 1000000 and a
            // call at 1200000, the gap is 200000, which is not over the limit, so the method
            // returns false. A call at 1400000 gives a gap of 400000 and schedules an init.
            // initScheduled blocks a second schedule while one is still pending.
            if (!initScheduled && (currentTime - lastInitTime) > INT_INTERVAL * 1000) {
                // The init runs asynchronously, so true means an init was scheduled, not that it
                // succeeded. If doRequestInit returns early, lastInitTime is unchanged and the next
                // call after the task finishes schedules again.
                initScheduled = true;
                // The flag is set under the lock before the task is submitted, so concurrent
                // callers cannot both pass the check.
                AccountSdkExecutorUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Passing null makes doRequestInit build fresh common parameters
                            // instead of using a caller map.
                            AccountStatisApi.requestInit(null);
                        } finally {
                            synchronized (AccountStatisApi.class) {
                                // This is reset in finally, so a throwing requestInit cannot leave
                                // initScheduled stuck at true and block all later inits.
                                initScheduled = false;
                            }
                        }
                    }
                });

                // True means only that a task was queued. The HTTP request may still be skipped
                // because of the login check in doRequestInit.
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前页面名称
     */
    private static String getCurrentPage() {
        try {
            // The stack type is mapped through getPageName, so unmapped types also give an empty
            // string.
            return getPageName(AccountActivityStackManager.getTopStackType());
        } catch (Exception e) {
            // Any lookup failure yields "", which every sender treats as empty and so sends no
            // page key.
            return "";
        }
    }

    /**
     * 封装页面规则
     */
    private static String getPageName(int pageIndex) {
        String page = "";
        // Only 0 to 10, 14 and 15 have names. Any other index, such as 12, returns "".
        switch (pageIndex) {
            case 0:
                page = "sso";
                break;
            case 1:
                page = "history";
                break;
            case 2:
                page = "platform";
                break;
            case 3:
                page = "quick";
                break;
            case 4:
                page = "sms";
                break;
            case 5:
                page = "password";
                break;
            case 6:
                page = "phone_register";
                break;
            case 7:
                page = "email";
                break;
            case 8:
                page = "email_register";
                break;
            case 9:
                page = "ad_sms";
                break;
            case 10:
                page = "ad_quick";
                break;
            case 14:
                page = "recent";
                break;
            case 15:
                page = "switch";
                break;
            // An empty result makes the callers leave out the page key.
            default:
                break;
        }
        return page;
    }

    /**
     * The result depends only on the current config flag, so two events of the same scene can
     * differ if the flag changes between them.
     */
    private static String getPopUpSource() {
        // Picks the source_from value sent for HALF_SCREEN scenes, depending on
        // AccountSdkConfig.isNativePopUps().
        if (AccountSdkConfig.isNativePopUps()) {
            return "mta_native_pop_ups";
        } else {
            return "phone_pop_ups";
        }
    }

    /**
     * PreLogin 来源名称
     */
    private static String getPreLoginFrom(int preLoginFrom) {
        String result = "";
        // 0 maps to init, 1 to network and 2 to logout. Any other code gives "", which makes
        // sendPreLoginStatistic omit pre_login_from.
        if (preLoginFrom == 0) {
            result = "init";
        } else if (preLoginFrom == 2) {
            result = "logout";
        } else if (preLoginFrom == 1) {
            result = "network";
        }

        return result;
    }

    /**
     * hostClientId is sent only together with a non-empty moduleClientId. requestInit passes null
     * for both, so requestInit never adds those two keys.
     */
    private static void doRequestInit(final String accountId,
        final String hostClientId,
        final String moduleClientId,
        final HashMap<String,String> extendPreParam) {
        final AccountSdkLoginConnectBean accountSdkLoginConnectBean = AccountSdkTokenKeeperUtils.getLoginConnectBean(accountId);
        // An invalid or missing login ends the call before lastInitTime is touched, so
        // checkNeedInit may schedule again on its next call once the task finishes.
        if (!AccountSdkTokenKeeperUtils.isLoginValid(accountSdkLoginConnectBean)) {
            return;
        }

        // The time is stamped before the request is sent and regardless of its outcome, so a
        // failed request still counts toward the interval.
        lastInitTime = System.currentTimeMillis();
        HttpRequest request = new HttpRequest();
        String domainUrl = MTAccount.getCurrentApiHost() + "/init.json";
        request.setUrl(domainUrl);
        // The header is added only for a non-empty token, but the token is passed to
        // prepareRequest either way.
        if (!TextUtils.isEmpty(accountSdkLoginConnectBean.getAccess_token())) {
            request.addHeader("Access-Token", accountSdkLoginConnectBean.getAccess_token());
        }

        HashMap<String, String> param;
        if (extendPreParam != null && !extendPreParam.isEmpty()) {
            // A non-empty caller map is filled with the common params and then used directly as
            // the request params, so the module keys below are also written into the caller's map.
            AccountSdkHttpUtils.putCommonParams(extendPreParam, accountId);
            param = extendPreParam;
        } else {
            param = AccountSdkHttpUtils.getCommonParamsWithClientId(accountId);
        }

        if (!TextUtils.isEmpty(moduleClientId)) {
            param.put("host_client_id", hostClientId);
            param.put("module_client_id", moduleClientId);
        }

        // The init call passes true as the second prepareRequest argument, while every event
        // sender in this class passes false.
        AccountSdkHttpUtils.prepareRequest(request, true, accountSdkLoginConnectBean.getAccess_token(), param, false);

        // A null callback means no response is handled in this class.
        AccountSdkHttpUtils.getClient().requestAsync(request,null);
    }

    /**
     * 请求 init 接口
     */
    public static void requestInit(HashMap<String,String> extendPreParam) {
        // Init always runs for the account id returned by MTAccount.getClientId().
        doRequestInit(MTAccount.getClientId(), null, null, extendPreParam);
    }

    /**
     *
     * @param category 数据大类
     * @param label 具体值
     * @param pageName 场景名称
     * @param sceneType 场景类型
     */
    private static void sendStatisRequest(String category, String label, String pageName,
        SceneType sceneType, String value, String pageCode, String type,
        String thirdCondition) {
        HttpRequest httpNode = new HttpRequest();
        // The token is read fresh on the executor thread, so it reflects the login state when the
        // task runs.
        String access_token = MTAccount.getAccessToken();

        if (!TextUtils.isEmpty(access_token)) {
            httpNode.addHeader("Access-Token", access_token);
        }
        String domainUrl = MTAccount.getCurrentApiHost() + AccountStatisApi.eventPath;
        httpNode.setUrl(domainUrl);

        // The base parameters are built for MTAccount.getClientId(). The keys below are put afterwards and
        // overwrite any same-named keys from the base.
        HashMap<String, String> param = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId());

        param.put("category", category);
        // The action is fixed at 1 here, unlike sendEvent*, where the caller supplies it.
        param.put("action", "1");
        param.put("label", label);
        // An empty pageName leaves out scene, unless sceneSwitch later sets it to switch.
        if (!TextUtils.isEmpty(pageName)) {
            param.put("scene", pageName);
        }
        // FULL_SCREEN or a null scene adds no source_from. For example, a half-screen event with
        // native pop-ups on gets source_from=mta_native_pop_ups.
        if (sceneType == SceneType.HALF_SCREEN) {
            param.put("source_from", getPopUpSource());
        } else if (sceneType == SceneType.AD_HALF_SCREEN) {
            param.put("source_from", SceneType.AD_HALF_SCREEN.getType());
        }
        //value 不为空需要传递
        if (!TextUtils.isEmpty(value)) {
            param.put("value", value);
        }
        if (!TextUtils.isEmpty(pageCode)) {
            param.put("page", pageCode);
        }
        if (!TextUtils.isEmpty(type)) {
            param.put("type", type);
        }
        if (!TextUtils.isEmpty(thirdCondition)) {
            param.put("thirdCondition", thirdCondition);
        }
        // This runs after the pageName step, so with sceneSwitch true a call with pageName "login"
        // still sends scene=switch.
        if (sceneSwitch) {
            param.put("scene", "switch");
        }

        // The log runs before prepareRequest, so it shows only the keys set in this method and the
        // common base, not anything prepareRequest adds.
        logStatisParams(param);

        AccountSdkHttpUtils.prepareRequest(httpNode, false, access_token, param, false);

        AccountSdkHttpUtils.getClient().requestAsync(httpNode, null);
    }

    static void logStatisParams(HashMap<String, String> param) {
        // Logging is skipped at DebugLevel.NONE. Missing keys are printed as null by string
        // concatenation.
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.info(
                "category:" + param.get("category") + ",cation:" + param.get("action") + ",label:"
                    + param.get("label") + ",value:" + param.get("value") + ",source_from:" + param
                    .get("source_from") + ",page:" + param.get("page"));
        }
    }

    /**
     * 无具体值的事件统计
     * @param sceneType 场景类型
     * @param category 数据大类
     * @param action 数据小类
     * @param label 事件名称
     */
    public static void sendEvent(@Nullable SceneType sceneType, String category, String action,
        String label) {
        // Passing null for type and thirdCondition means neither key is sent, because both are
        // skipped when empty.
        sendEventDetailed(sceneType, category, action, label, null, null);
    }

    /**
     * 带具体值的事件统计
     * @param sceneType 场景类型
     * @param category 数据大类
     * @param action 数据小类
     * @param label 事件名称
     * @param value 事件值
     */
    public static void sendEventWithValue(@Nullable final SceneType sceneType, final String category,
        final String action,
        final String label, @Nullable final String value) {
        // Read on the calling thread for the same reason as in sendStatistic, so the page matches
        // the moment of the call.
        final String pageCode = getCurrentPage();
        try {
            AccountSdkExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    HttpRequest httpNode = new HttpRequest();
                    String access_token = MTAccount.getAccessToken();
                    if (!TextUtils.isEmpty(access_token)) {
                        httpNode.addHeader("Access-Token", access_token);
                    }
                    String domainUrl = MTAccount.getCurrentApiHost() + AccountStatisApi.eventPath;
                    httpNode.setUrl(domainUrl);

                    HashMap<String, String> param = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId());
                    param.put("category", category);
                    // Unlike sendStatistic, the action comes from the caller and no scene is taken
                    // from a page name; only sceneSwitch sets scene here.
                    param.put("action", action);
                    param.put("label", label);
                    if (!TextUtils.isEmpty(value)) {
                        param.put("value", value);
                    }

                    // A null sceneType falls through both branches, so no source_from is sent.
                    if (sceneType == SceneType.HALF_SCREEN) {
                        param.put("source_from", getPopUpSource());
                    } else if (sceneType == SceneType.AD_HALF_SCREEN) {
                        param.put("source_from", SceneType.AD_HALF_SCREEN.getType());
                    }
                    if (!TextUtils.isEmpty(pageCode)) {
                        param.put("page", pageCode);
                    }
                    if (sceneSwitch) {
                        param.put("scene", "switch");
                    }

                    logStatisParams(param);

                    AccountSdkHttpUtils.prepareRequest(httpNode, false, access_token, param, false);

                    AccountSdkHttpUtils.getClient().requestAsync(httpNode, null);
                }
            });
        } catch (final Exception e) {
            AccountSdkLog.exception(e.toString(), e);
        }
    }

    /**
     * 更详细的事件统计
     * @param sceneType 场景类型
     * @param category 数据大类
     * @param action 数据小类
     * @param label 事件名称
     * @param type 类型
     * @param thirdCondition 三方登录条件
     */
    public static void sendEventDetailed(@Nullable final SceneType sceneType, final String category,
        final String action,
        final String label, final String type, final String thirdCondition) {
        // The page is captured before the task is queued and then closed over by the Runnable.
        final String pageCode = getCurrentPage();
        try {
            AccountSdkExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    HttpRequest httpNode = new HttpRequest();
                    String access_token = MTAccount.getAccessToken();
                    if (!TextUtils.isEmpty(access_token)) {
                        httpNode.addHeader("Access-Token", access_token);
                    }
                    String domainUrl = MTAccount.getCurrentApiHost() + AccountStatisApi.eventPath;

                    httpNode.setUrl(domainUrl);

                    // Each task builds a new map, so concurrent events do not share parameter
                    // state.
                    HashMap<String, String> param = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId());
                    param.put("category", category);
                    param.put("action", action);
                    param.put("label", label);

                    if (sceneType == SceneType.HALF_SCREEN) {
                        param.put("source_from", getPopUpSource());
                    } else if (sceneType == SceneType.AD_HALF_SCREEN) {
                        param.put("source_from", SceneType.AD_HALF_SCREEN.getType());
                    }
                    if (!TextUtils.isEmpty(pageCode)) {
                        param.put("page", pageCode);
                    }
                    // type and thirdCondition are added only when non-empty, which is how
                    // sendEvent leaves them out.
                    if (!TextUtils.isEmpty(type)) {
                        param.put("type", type);
                    }
                    if (!TextUtils.isEmpty(thirdCondition)) {
                        param.put("thirdCondition", thirdCondition);
                    }
                    if (sceneSwitch) {
                        param.put("scene", "switch");
                    }

                    logStatisParams(param);

                    AccountSdkHttpUtils.prepareRequest(httpNode, false, access_token, param, false);

                    AccountSdkHttpUtils.getClient().requestAsync(httpNode, null);
                }
            });
        } catch (final Exception e) {
            AccountSdkLog.exception(e.toString(), e);
        }
    }

    /**
     * 支持传递额外的信息
     * @param sceneType 场景类型
     * @param category 数据大类
     * @param action 数据小类
     * @param label 事件名称
     * @param extraParams 额外的参数
     */
    public static void sendEventWithExtras(@Nullable final SceneType sceneType, final String category,
        final String action,
        final String label, @Nullable final Map<String, String> extraParams) {
        // The page is captured before the Runnable is created, so a later stack change does not
        // affect this event.
        final String currentPage = getCurrentPage();
        try {
            AccountSdkExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    HttpRequest httpNode = new HttpRequest();
                    String access_token = MTAccount.getAccessToken();
                    if (!TextUtils.isEmpty(access_token)) {
                        httpNode.addHeader("Access-Token", access_token);
                    }
                    String domainUrl = MTAccount.getCurrentApiHost() + AccountStatisApi.eventPath;
                    httpNode.setUrl(domainUrl);

                    HashMap<String, String> param = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId());
                    param.put("category", category);
                    param.put("action", action);
                    param.put("label", label);
                    //若有额外的数据则附加
                    if (extraParams != null) {
                        // The extras are put after category, action and label, so a same-named
                        // extra key replaces those three. The keys set below are put afterwards
                        // and replace any same-named extras.
                        param.putAll(extraParams);
                    }

                    // Only HALF_SCREEN adds source_from here. For any other scene type, a
                    // source_from value, if present, comes only from extraParams.
                    if (sceneType == SceneType.HALF_SCREEN) {
                        param.put("source_from", getPopUpSource());
                    }
                    // A non-empty current page replaces any page key passed in extraParams. An
                    // empty page keeps it.
                    if (!TextUtils.isEmpty(currentPage)) {
                        param.put("page", currentPage);
                    }
                    if (sceneSwitch) {
                        param.put("scene", "switch");
                    }

                    logStatisParams(param);

                    AccountSdkHttpUtils.prepareRequest(httpNode, false, access_token, param, false);

                    AccountSdkHttpUtils.getClient().requestAsync(httpNode, null);
                }
            });
        } catch (final Exception e) {
            AccountSdkLog.exception(e.toString(), e);
        }
    }

    /**
     * 发送PreLogin 遭遇统计
     * 发送PreLogin失败统计
     * @param label 事件名称
     * @param preLoginFrom 0 初始化 ，1 断网，2 登出
     * @param preLoginCode preloginCode 值
     * @param page 页面参数
     * @param connecttime_native network 参数值
     * @param resultMsg 错误信息
     */
    public static void sendPreLoginStatistic(String label, int preLoginFrom,
        int preLoginCode, String page, int connecttime_native, String resultMsg) {
        // Unknown codes map to "", which the check below turns into an absent pre_login_from key.
        String source = getPreLoginFrom(preLoginFrom);

        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("MTAccountStatistic requestStaticsPreLogin label = " + label + ", from = "
                + source + ", code= " + preLoginCode);
        }

        //HashMap需要传递PreLogin 来源信息、pre_login_code 信息、网络
        HashMap<String, String> extraParams = new HashMap<>();

        if (!TextUtils.isEmpty(source)) {
            extraParams.put("pre_login_from", source);
        }
        // A code of 0 sends no pre_login_failed. For example, from=1 with code 0 sends only
        // pre_login_from=network, value, network and any resultMsg.
        if (preLoginCode != 0) {
            extraParams.put("pre_login_failed", String.valueOf(preLoginCode));
        }
        if(!TextUtils.isEmpty(resultMsg)) {
            extraParams.put("resultMsg", resultMsg);
        }
        // The page argument is sent under value, and it is put even when null. The page key itself
        // comes from the activity stack inside sendEventWithExtras.
        extraParams.put("value", page);
        // The int is sent as its decimal string, so 0 is still sent as "0".
        extraParams.put("network", String.valueOf(connecttime_native));

        // This is sent as a full-screen event with category 10 and action 3, so no source_from is
        // added.
        sendEventWithExtras(SceneType.FULL_SCREEN, "10", "3", label, extraParams);
    }

    /**
     * 发送页面event的事件统计
     * @param label 事件名称
     * @param index 0 sso 1 history 2 platform 3 quick 4 sms 5 password 6 phone_register 7 email
     * 8 email_register 9 ad_sms 10 ad_quick 14 recent 15 switch
     * @param sceneType 场景类型
     */
    public static void sendPageStatistic(String label, final int index, final SceneType sceneType) {
        // The page comes from the given index, not from the activity stack, so this sender does
        // not call getCurrentPage.
        final String pageName = getPageName(index);

        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("MTAccountStatistic requestStatisticPage label = " + label + ", page = "
                + pageName + ", sceneType = " + sceneType);
        }

        try {
            // Operator detection and all network work run on the executor, not on the caller's
            // thread.
            AccountSdkExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    HttpRequest httpNode = new HttpRequest();
                    String access_token = MTAccount.getAccessToken();
                    if (!TextUtils.isEmpty(access_token)) {
                        httpNode.addHeader("Access-Token", access_token);
                    }
                    String domainUrl = MTAccount.getCurrentApiHost() + AccountStatisApi.eventPath;
                    httpNode.setUrl(domainUrl);

                    // category 0 and action 1 are fixed for page events, and the label is the only
                    // caller-given event key.
                    HashMap<String, String> param = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId());
                    param.put("label", label);
                    param.put("category", "0");
                    param.put("action", "1");

                    if (sceneType == SceneType.HALF_SCREEN) {
                        param.put("source_from", getPopUpSource());
                    } else if (sceneType == SceneType.AD_HALF_SCREEN) {
                        param.put("source_from", SceneType.AD_HALF_SCREEN.getType());
                    }
                    if (!TextUtils.isEmpty(pageName)) {
                        param.put("page", pageName);
                    }
                    // 一键登录页附带运营商名称
                    if (index == 3) {
                        // Only index 3 adds an operator value. A null result from detection leaves
                        // value out.
                        MobileOperator type = MobileOperatorUtil.detectOperator(BaseApplication.getApplication(), false);

                        if (type != null) {
                            String operatorName = MobileOperator.getStaticsOperatorName(type);
                            param.put("value", operatorName);
                        }
                    }
                    // As in every sender, this is put last so that it wins over any earlier scene
                    // key.
                    if (sceneSwitch) {
                        param.put("scene", "switch");
                    }

                    logStatisParams(param);

                    AccountSdkHttpUtils.prepareRequest(httpNode, false, access_token, param, false);

                    AccountSdkHttpUtils.getClient().requestAsync(httpNode, null);
                }
            });
        } catch (final Exception e) {
            AccountSdkLog.exception(e.toString(), e);
        }
    }

    /**
     * A queued Runnable that sends a platform click event with category 2 and action 2. Like the
     * other senders, it reads the token, host and sceneSwitch when it runs.
     */
    static class PlatformClickStatisticTask implements Runnable {
        /**
         * This is read only in run and passed unchanged to onEventStatistics, so it must hold the
         * intended platform before the task runs.
         */
        AccountSdkPlatform platform;

        @Override // java.lang.Runnable
        public void run() {
            HttpRequest httpNode = new HttpRequest();
            String access_token = MTAccount.getAccessToken();
            if (!TextUtils.isEmpty(access_token)) {
                httpNode.addHeader("Access-Token", access_token);
            }
            String domainUrl = MTAccount.getCurrentApiHost() + AccountStatisApi.eventPath;
            httpNode.setUrl(domainUrl);
            HashMap<String, String> param = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId());
            param.put("category", "2");
            param.put("action", "2");
            // The platform adds its own keys to the map after the fixed category and action, and
            // it may overwrite them.
            AccountSdkPlatform.onEventStatistics(this.platform, param);
            // This is put after onEventStatistics, so it replaces any source_from the platform
            // added. No page key is sent by this task.
            param.put("source_from", "mta_native_external_click");
            if (AccountStatisApi.sceneSwitch) {
                param.put("scene", "switch");
            }
            AccountStatisApi.logStatisParams(param);
            AccountSdkHttpUtils.prepareRequest(httpNode, false, access_token, param, false);
            AccountSdkHttpUtils.getClient().requestAsync(httpNode, null);
        }
    }
}
