/*
 * Extends the platform WebView into a configured page host: each constructor applies the user
 * agent and settings, installs a download listener and its own client pair, then sets up the
 * file-cache and local-storage managers. Static fields hold the channel, soft id, host white list,
 * layer, log, privacy and mode switches that all instances share, and several are read only at
 * construction, so they must be set before views are created. Page loads go through loadUrl, which
 * adds cookie headers from the safe-domain register; request and requestUrl store a target URL and
 * may unpack a module first, with the uncompress callback finishing the load. executeJavascript
 * routes scripts to a javascript: URL, the helper executor, or evaluateJavascript, and activity
 * results, permission prompts and navigation overrides go through the host activity and listeners.
 */
package com.renvozo.webview.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.util.io.StreamUtils;
import com.renvozo.library.util.net.NetUtils;
import com.renvozo.library.util.ui.widgets.MTToast;
import com.renvozo.webview.R;
import com.renvozo.webview.download.DownloadApkListener;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.download.MTWebViewDownloadManager;
import com.renvozo.webview.fragment.WebViewPermissionBean;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.CookiesSetter;
import com.renvozo.webview.listener.MTCommandScriptHandler;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.WebPageLogEventListener;
import com.renvozo.webview.listener.WebPageTimeEventListener;
import com.renvozo.webview.mtscript.MTCommandImageBase64SaveScript;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.mtscript.ThirdPartyScript;
import com.renvozo.webview.mtscript.WebH5Config;
import com.renvozo.webview.mtscript.global.CommandMiniProgramScript;
import com.renvozo.webview.protocol.ShareEntity;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accepts only CommonWebViewClient and CommonWebChromeClient as clients; the uncompress listener
 * interface lets module unpacking call back into this view to finish a pending request.
 */
public class CommonWebView extends WebView implements MTCommandWebH5Utils.IOnWebViewModularUncompressListener {

    public static final String TAG = "CommonWebView";
    public static final int CHOOSE_IMAGE = 695;
    private static String channel;
    //软件标识
    private static int sSoftId;
    /**
     * Shared by all instances; the getter returns the same list object that was set, so a change
     * made through either reference is seen through both.
     */
    private static ArrayList<String> sExtraHostWhiteList;
    private static boolean sIsForDeveloper;
    private static boolean sIsForTest;
    /**
     * Shared by all instances and filled lazily by getTargetSdkVersion; -1 marks it unread, and
     * any value at or below zero makes the next call read it again from the application info.
     */
    private static int targetSdkVersion = -1;
    //支持的应用市场包名
    private static String[] supportAppMarketPackageName = new String[]{
            "com.xiaomi.market",
            "com.huawei.appmarket",
            "com.lenovo.leos.appstore",
            "com.bbk.appstore",
            "com.oppo.market",
            "com.heytap.market",
            "zte.com.market",
            "com.meizu.mstore",
            "com.sec.android.app.samsungapps",
            "com.tencent.android.qqdownloader",
            "com.qihoo.appstore",
            "com.baidu.appsearch",
            "com.android.vending",
            "com.wandoujia.phoenix2",
            "com.dragon.android.pandaspace",
            "com.hiapk.marketpho",
            "com.yingyonghui.market",
            "com.tencent.qqpimsecure",
            "com.mappn.gfan",
            "com.pp.assistant",
            "cn.goapk.market",
            "com.yulong.android.coolmart",
            "com.coolapk.market",
    };
    /**
     * Created on demand by getWebH5Config when nothing was set, so that getter never returns null.
     */
    private static WebH5Config sWebH5Config;
    private static boolean sWriteLog;
    private static boolean sUseSoftLayer;
    /**
     * Read by initWebSettings to turn geolocation on or off, so only views built after
     * setAllowPrivay see a change.
     */
    private static boolean sAllowPrivacy;
    /**
     * When set, initWebSettings leaves the cache mode alone even with no network.
     */
    private static boolean basicMode;
    /**
     * A negative value means no per-view id, and getCurrentSoftId then falls back to the static
     * sSoftId.
     */
    private int mCurrentSoftId = -1;
    /**
     * js执行器
     */
    JavascriptExecutor mJavascriptExecutor = new JavascriptExecutor();
    private CommonWebViewListener mWebViewListener;
    private MTCommandScriptHandler mCommandScriptHandler;
    private MTCommandScriptListener mSchemeListener;
    private CommonWebViewClient mWebViewClient;
    private CommonWebChromeClient mWebChromeClient;
    private NavigationListener navigationListener;
    /**
     * Gates navigatorClose(): the listener's onClose runs only while this is true.
     */
    private boolean navigatorClose;
    /**
     * While true, goBack hands the back action to the navigation listener instead of stepping back
     * in history.
     */
    private boolean navigatorBack;
    private ShareEntity shareEntity;
    /**
     * 请求的重定向链接
     */
    private String mRedirectUrl;
    private DownloadApkListener mDownloadApkListener;
    private boolean mIsCanDownloadApk = false;
    private boolean mIsCanSaveImageOnLongPress = false;
    /**
     * Lets onResume skip the page resume script on the first resume, so the page only hears of
     * later resumes.
     */
    private boolean mIsFirstOnResume = true;
    private Activity mActivity;
    /**
     * The deprecated request overloads fill mExtraData and mExtraJsInitParams, while requestUrl
     * overloads fill the mNew pair instead, so readers must use the pair that matches the overload
     * the caller used.
     */
    private String mExtraData;
    private Map<String, String> mExtraJsInitParams;
    /**
     * Passed to loadUrl by requestImpl; may be null, in which case loadUrl substitutes an empty
     * map before adding cookie headers.
     */
    private Map<String, String> mHeaderParams;
    private Object mNewExtraData;
    private Map<String, Object> mNewExtraJsInitParams;
    private boolean mIsPause;
    /**
     * Maps a request code to its pending callback: startActivityForResult adds and
     * onActivityResult removes, so each callback runs at most once and a second request with the
     * same code replaces the first.
     */
    final private HashMap<Integer, ActivityResultCallback> activityResultCallbackHashMap = new HashMap<>();
    private WebPageTimeEventListener mWebPageTimeEventListener;
    private WebPageLogEventListener mWebPageLogEventListener;
    /**
     * Made on first use by getViewScope and closed and cleared in destroy.
     */
    private WebViewCoroutineScope viewScope;

    /**
     * 是否支持使用 evaluateJavascript()
     */
    private boolean evaluateJavascriptEnable;

    /**
     * Each constructor finishes with initWebView, so the overridable hooks it calls run while this
     * constructor is still executing, before any subclass field initializers.
     */
    public CommonWebView(Context context) {
        super(context);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        CommonWebView.channel = channel;
    }

    public static ArrayList<String> getExtraHostWhiteList() {
        return sExtraHostWhiteList;
    }

    public static void setExtraHostWhiteList(ArrayList<String> extraHostWhiteList) {
        CommonWebView.sExtraHostWhiteList = extraHostWhiteList;
    }

    public static boolean getIsForDeveloper() {
        return sIsForDeveloper;
    }

    public static void setIsForDeveloper(boolean isForDeveloper) {
        CommonWebView.sIsForDeveloper = isForDeveloper;
    }

    public static boolean getIsForTest() {
        return sIsForTest;
    }

    public static void setIsForTest(boolean isForTest) {
        CommonWebView.sIsForTest = isForTest;
    }

    public static int getSoftId() {
        return sSoftId;
    }

    public static void setSoftId(int softId) {
        CommonWebView.sSoftId = softId;
    }

    /**
     * 设置支持的app市场包名
     *
     * @param supportAppMarketPackageName
     */
    public static void setSupportAppMarketPackageNames(@NonNull String[] supportAppMarketPackageName) {
        // Replaces the whole array reference; the getter returns that same array, so writing into
        // it changes what every instance sees.
        CommonWebView.supportAppMarketPackageName = supportAppMarketPackageName;
    }

    /**
     * 获取支持的app市场包名
     *
     * @return
     */
    public static String[] getSupportAppMarketPackageNames() {
        return supportAppMarketPackageName;
    }

    @Deprecated
    public static void setCookiesGenerator(CookiesSetter cookiesSetter) {

    }

    /**
     * Passes a fresh empty map, so the headers the register fills in are not handed back to the
     * caller.
     */
    public static void setCookies(String url) {
        Utils.debug(TAG, "setCookies() without header.");
        setCookies(url, new HashMap<String, String>());
    }

    /**
     * A null map is swapped for an empty one so the register always has a map to fill; the cookie
     * domain is derived from the URL by the same register.
     */
    public static void setCookies(String url, Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }

        CommonSafeDomainRegister.getInstance().setCookies(headers, CommonSafeDomainRegister.getInstance().getDomain(url));
    }

    public static void setWebH5Config(WebH5Config webH5Config) {
        sWebH5Config = webH5Config;
    }

    @NonNull
    public static WebH5Config getWebH5Config() {
        // Lazy creation keeps the @NonNull promise even when setWebH5Config was never called or
        // was given null.
        if (sWebH5Config == null) {
            sWebH5Config = new WebH5Config();
        }
        return sWebH5Config;
    }

    /**
     * Read by initWebView, so it only affects views constructed after it is set.
     */
    public static boolean isUseSoftLayer() {
        return sUseSoftLayer;
    }

    public static void setUseSoftLayer(boolean useSoftLayer) {
        CommonWebView.sUseSoftLayer = useSoftLayer;
    }

    public static void setWriteLog(boolean writeLog) {
        CommonWebView.sWriteLog = writeLog;
    }

    public static boolean isWriteLog() {
        return sWriteLog;
    }

    public static void setAllowPrivay(boolean allowPrivay) {
        CommonWebView.sAllowPrivacy = allowPrivay;
    }

    public static void initEnvironmentWithSystemCore(Context context) {
        Utils.debug(TAG, "initEnvironmentWithSystemCore");

        // Toast setup or script registration failures are logged, not thrown, so application start
        // continues without them.
        try {
            MTToast.init(context);
            initCommandScript();
        } catch (Exception e) {
            Utils.error(TAG, "initEnvironmentWithSystemCore failure", e);
        }
    }

    public static void setAppProviderAuthority(String authority) {
        FileNameGenerator.setProviderAuthority(authority);
    }

    /**
     * Registers the mini-program command script; called from initEnvironmentWithSystemCore.
     */
    protected static void initCommandScript() {
        ThirdPartyScript.register(new CommandMiniProgramScript());
    }

    public static void registerThirdScript(ThirdPartyScript script) {
        ThirdPartyScript.register(script);
    }

    public static void unregisterScript(ThirdPartyScript script) {
        ThirdPartyScript.unregister(script);
    }

    /**
     * Read by initWebSettings at construction, so changing it later leaves existing views as they
     * were.
     */
    public static void setBasicMode(boolean basicMode) {
        CommonWebView.basicMode = basicMode;
    }

    public static boolean isBasicMode() {
        return basicMode;
    }

    /**
     * True only when the permission is granted to this view's context.
     */
    public boolean checkPermission(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resets the data for both request styles: the string form becomes empty and the object form
     * becomes null.
     */
    public void clearExtraData() {
        mExtraData = "";
        mNewExtraData = null;
    }

    public void clearExtraJsInitParams() {
        // The parameters map is cleared in place, so a caller still holding the map passed to
        // request sees it emptied too.
        if (mExtraJsInitParams != null) {
            mExtraJsInitParams.clear();
        }
    }

    public void clearHistoryAfterPageFinish() {
        // Only sets a flag on the current client, which then acts on it; with no client nothing
        // happens.
        if (mWebViewClient != null) {
            mWebViewClient.setClearHistoryAfterPageFinish(true);
        }
    }

    public void clearWebpage() {
        // Goes through this class's loadUrl, so the clear-body script takes the same logging and
        // cookie-header path as page loads.
        loadUrl(MTJavaScriptFactory.getClearBodyJs());
    }

    @Override
    public void destroy() {
        // Helpers are released and the view is removed from its parent before super.destroy;
        // viewScope is cleared so a later getViewScope call makes a new scope rather than
        // returning a closed one.
        Utils.debug(TAG, "destroy");
        MTCommandSharePhotoScript.release();
        releaseSystemCoreLeak();
        mJavascriptExecutor.release();
        if (viewScope != null) {
            viewScope.close();
            viewScope = null;
        }
        FileCacheManager.INSTANCE.unregister(this);
        super.destroy();
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> valueCallback) {
        // Every script is logged here, including those forwarded by executeJavascript.
        Utils.debug(TAG, "script " + script);
        super.evaluateJavascript(script, valueCallback);
    }

    public void executeJavascript(String script) {
        executeJavascript(script, null);
    }

    public void executeJavascript(String script, JavascriptCallback callback) {
        executeJavascript(script, evaluateJavascriptEnable, callback);
    }

    /**
     * Routing: with no callback and evaluate off on both flags the script runs as a javascript:
     * URL; with a callback and evaluate off it goes to the helper executor; otherwise it goes to
     * evaluateJavascript, with or without a result-unwrapping callback.
     */
    public void executeJavascript(String script, boolean useEvaluate, final JavascriptCallback callback) {
        Utils.debug(TAG, "executeJavascript: " + script);
        ValueCallback<String> valueCallback = null;
        if (callback == null) {
            // Without a callback but with evaluate enabled, control falls through to
            // evaluateJavascript with a null value callback, so the result is discarded.
            if (!useEvaluate && !evaluateJavascriptEnable) {
                loadUrl("javascript:" + script);
                return;
            }
        } else {
            if (!useEvaluate && !evaluateJavascriptEnable) {
                // The helper executor delivers the result to the callback itself, so no value
                // callback is built here.
                mJavascriptExecutor.execute(this, script, callback);
                return;
            }
            valueCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Results that arrive after the activity is finishing or destroyed are
                    // dropped, so the callback is not run against a closed screen.
                    if (!isActivityContext()) {
                        return;
                    }

                    Utils.debug(TAG, "evaluateJavascript1: " + value + ", " + script);
                    // An empty result never reaches the callback; a script that yields undefined
                    // or null comes back as the text null, which is not empty and is passed on
                    // unchanged.
                    if (TextUtils.isEmpty(value)) {
                        return;
                    }

                    // 返回值被引号包裹时，按 JSON 字符串解析去掉引号
                    if (value.startsWith("\"") && value.endsWith("\"")) {
                        // Example: a script returning the string ok arrives as "ok" in quotes; the
                        // lenient reader sees a STRING token and nextString hands the callback ok
                        // without quotes.
                        JsonReader reader = null;
                        try {
                            reader = new JsonReader(new StringReader(value));
                            reader.setLenient(true);
                            if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.STRING) {
                                callback.onResult(reader.nextString());
                            } else {
                                callback.onResult(value);
                            }
                        } catch (IOException e) {
                            // On a quoted value the reader cannot parse, only a warning is logged
                            // and the callback is not called at all.
                            Utils.warn(TAG, "evaluateJavascript" + e);
                        } finally {
                            StreamUtils.closeQuietly(reader);
                        }
                    } else {
                        callback.onResult(value);
                    }
                }
            };
        }

        evaluateJavascript(script, valueCallback);
    }

    /**
     * Caches the first activity found: the context itself when it is an activity, then the base
     * context of a context wrapper, with the base context winning when both are activities; if
     * neither is, null is returned and the lookup repeats on the next call.
     */
    public Activity getActivity() {
        if (mActivity != null) {
            return mActivity;
        }

        Context context = this.getContext();
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                mActivity = (Activity) baseContext;
            }
        }

        return mActivity;
    }

    @SuppressWarnings("unused")
    public MTCommandScriptHandler getCommandScriptHandler() {
        return mCommandScriptHandler;
    }

    @SuppressWarnings("unused")
    public CommonWebViewListener getCommonWebViewListener() {
        return mWebViewListener;
    }

    public int getCurrentSoftId() {
        // Example: with the default of -1 the shared sSoftId is returned; after
        // setCurrentSoftId(0) this view returns 0.
        if (mCurrentSoftId < 0) {
            return sSoftId;
        }

        return mCurrentSoftId;
    }

    public DownloadApkListener getDownloadApkListener() {
        return mDownloadApkListener;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public Map<String, String> getExtraJsInitParams() {
        return mExtraJsInitParams;
    }

    public String getFileProviderAuthority() {
        return "";
    }

    public MTCommandScriptListener getMTCommandScriptListener() {
        return mSchemeListener;
    }

    public NavigationListener getNavigationListener() {
        return navigationListener;
    }

    public Object getNewExtraData() {
        return mNewExtraData;
    }

    public Map<String, Object> getNewExtraJsInitParams() {
        return mNewExtraJsInitParams;
    }

    /**
     * Builds prompt entries only for camera and the storage or media-read permissions; any other
     * permission is dropped, so an empty or unrelated input gives an empty list. Camera entries
     * pass an extra true flag that storage entries leave out, and storage entries keep the
     * requested permission name but share one title and description.
     */
    public List<WebViewPermissionBean> getPermission(@NonNull String[] permissions) {
        List<WebViewPermissionBean> fragmentPermissionBeanList = new ArrayList<>(2);
        Context context = getContext();
        for (String permission : permissions) {
            if (Manifest.permission.CAMERA.equals(permission)) {
                fragmentPermissionBeanList.add(new WebViewPermissionBean(
                        Manifest.permission.CAMERA,
                        context.getString(R.string.web_view_camera_permission_title),
                        context.getString(R.string.web_view_camera_permission_desc, Utils.getAppName(context)),
                        true));
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.READ_MEDIA_IMAGES.equals(permission)
                    || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
                fragmentPermissionBeanList.add(new WebViewPermissionBean(
                        permission,
                        context.getString(R.string.web_view_storage_permission_title),
                        context.getString(R.string.web_view_storage_permission_desc, Utils.getAppName(context))
                ));
            }
        }
        return fragmentPermissionBeanList;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @SuppressWarnings("unused")
    public DisplayMetrics getScreenDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();

        Display display = null;
        Context context = getContext();
        // From API 30 the display is taken from the context; on older devices, or when that
        // returns null, the window manager's default display is used. Real metrics give the full
        // display size, including areas such as system bars.
        if (Build.VERSION.SDK_INT >= 30) {
            display = context.getDisplay();
        }

        if (display != null) {
            display.getRealMetrics(dm);
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
        }

        return dm;
    }

    @Nullable
    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    @NonNull
    public int getTargetSdkVersion() {
        // The value is cached in a static field, so the first view to call this fixes it for all
        // instances in the process.
        if (targetSdkVersion <= 0) {
            targetSdkVersion = getContext().getApplicationInfo().targetSdkVersion;
        }
        return targetSdkVersion;
    }

    public WebViewCoroutineScope getViewScope() {
        // Creates the scope on first call and returns the same one until destroy clears it.
        return viewScope == null ? viewScope = new WebViewCoroutineScope() : viewScope;
    }

    /**
     * 获取webview内核的描述
     *
     * @return webview内核
     */
    public String getWebCoreDes() {
        // Logged by initWebView at construction; subclasses override it to describe a different
        // engine.
        return "SYSTEM";
    }

    public String getWebLanguage() {
        // Read by initUserAgent during construction, so an override here changes the language part
        // of the user agent.
        return Utils.getLanguage();
    }

    public WebPageLogEventListener getWebPageLogEventListener() {
        return mWebPageLogEventListener;
    }

    @SuppressWarnings("unused")
    public void setWebPageLogEventListener(WebPageLogEventListener webPageLogEventListener) {
        mWebPageLogEventListener = webPageLogEventListener;
    }

    public WebPageTimeEventListener getWebPageTimeEventListener() {
        return mWebPageTimeEventListener;
    }

    @SuppressWarnings("unused")
    public void setWebPageTimeEventListener(WebPageTimeEventListener webPageTimeEventListener) {
        mWebPageTimeEventListener = webPageTimeEventListener;
    }

    @Override
    public void goBack() {
        // With navigatorBack set, the listener takes the back action; if no listener is set, the
        // call does nothing and history is left unchanged.
        if (navigatorBack) {
            if (navigationListener != null) {
                navigationListener.onBack();
            }
            return;
        }

        super.goBack();
    }

    protected void initUserAgent(WebSettings webSettings) {
        // Appends to the engine's default agent instead of replacing it: a default of X becomes X,
        // one space, then the suffix built from context and language.
        String userAgent = webSettings.getUserAgentString() + " " + Utils.getUserAgentSuffix(getContext(), getWebLanguage());
        webSettings.setUserAgentString(userAgent);
        Utils.verbose(TAG, "current userAgent is:" + userAgent);
    }

    protected void initWebSettings(WebSettings webSettings) {
        try {
            // A failure enabling JavaScript is swallowed so the remaining settings are still
            // applied.
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception ignore) {
        }

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Follows the shared privacy switch set by setAllowPrivay.
        webSettings.setGeolocationEnabled(sAllowPrivacy);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        // Network state is checked once, at construction; cache-first mode is chosen only outside
        // basic mode when no network is found.
        if (!basicMode && !NetUtils.isNetworkAvailable(this.getContext().getApplicationContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // isSystemCore is true in this class, so mixed content is always allowed in compatibility
        // mode here; subclasses that return false skip it.
        if (isSystemCore()) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //设置视频自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // 设置文件 File 协议跨域
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Scripts in file: pages may not read other file: or network origins, although file access
        // itself stays enabled above.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    protected boolean isActivityContext() {
        // Returns false when no activity is found or it is finishing or destroyed; as a side
        // effect getActivity fills mActivity, which the uncompress callback and
        // startActivityForResult use directly after this check.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        return !activity.isDestroyed();
    }

    public boolean isCanDownloadApk() {
        return mIsCanDownloadApk;
    }

    /**
     * 当前打开的Webview是否是系统内核
     *
     * @return 是系统内核返回true, 否则返回false
     */
    public boolean isSystemCore() {
        // Always true in this class, so the non-system branches in reload, releaseSystemCoreLeak,
        // setLayerType and setDrawingCacheEnabled run only in subclasses that override it.
        return true;
    }

    @Override
    public void loadUrl(String url) {
        try {
            Utils.debug(TAG, "loadUrl : " + url);
            // Delegates with a fresh map so cookie headers are added even to loads without
            // headers; in both overloads errors are logged rather than thrown.
            loadUrl(url, new HashMap<String, String>());
        } catch (Exception e) {
            Utils.error(TAG, e.toString(), e);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        try {
            Utils.debug(TAG, "loadUrl : " + url + "\nheaders : " + additionalHttpHeaders);
            // setCookies fills the map it is given: a load without headers needs one, or the registered
            // headers are lost
            if (additionalHttpHeaders == null) {
                additionalHttpHeaders = new HashMap<>();
            }
            setCookies(url, additionalHttpHeaders);

            super.loadUrl(url, additionalHttpHeaders);
        } catch (Exception e) {
            Utils.error(TAG, e.toString(), e);
        }
    }

    public boolean isEvaluateJavascriptEnable() {
        return evaluateJavascriptEnable;
    }

    @SuppressWarnings("unused")
    public boolean isNavigatorBack() {
        return navigatorBack;
    }

    public boolean isNavigatorClose() {
        return navigatorClose;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public void navigatorClose() {
        // Does nothing unless setNavigatorClose(true) was called and a navigation listener is set.
        if (navigatorClose && navigationListener != null) {
            navigationListener.onClose();
        }
    }

    @SuppressWarnings("unused")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chrome client sees each result first, whatever the request code.
        if (mWebChromeClient != null) {
            Utils.debug(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
            mWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
        // Removing before running ensures a callback fires only once per request code.
        ActivityResultCallback remove = this.activityResultCallbackHashMap.remove(requestCode);
        if (remove != null) {
            remove.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the shared manager's set of attached views in step with window attachment;
        // onDetachedFromWindow undoes it.
        MTWebViewManager.getInstance().attach(this);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // The save-image item is added after the platform's default menu entries.
        showSaveImageMenu(menu);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MTWebViewManager.getInstance().detach(this);
    }

    @Override
    public void onPause() {
        Utils.debug(TAG, "onPause");
        mIsPause = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        Utils.debug(TAG, "onResume");

        super.onResume();

        mIsPause = false;

        // The first resume only clears the flag; every later resume sends the resume script.
        if (mIsFirstOnResume) {
            mIsFirstOnResume = false;
        } else {
            String js = MTJavaScriptFactory.getOnResumeJs();
            // The command executor gets the script first, and it runs in the page only when the
            // executor does not handle it.
            if (!MTCommandScriptExecutor.handleScript(js)) {
                executeJavascript(js);
            }
        }
    }

    @Override
    public void onWebViewModularUncompressStatusChange(final int status, final boolean needClearCache) {
        // Updates are dropped once the activity is gone; otherwise the work is posted to the UI
        // thread because it touches listeners and may load a URL.
        if (!isActivityContext()) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    // 解压中，显示loading提示
                    case 1003:
                        Utils.debug(TAG, "MODULAR_UNCOMPRESS_ZIPPING");
                        if (mSchemeListener != null) {
                            mSchemeListener.showModularLoading(getContext(), true);
                        }
                        break;
                    // Logged as success: loads the stored URL, clearing the in-memory cache first
                    // when asked, then hides the loading indicator.
                    case 1004:
                        Utils.verbose(TAG, "MODULAR_UNCOMPRESS_SUCCESS");
                        requestImpl(needClearCache);
                        if (mSchemeListener != null) {
                            mSchemeListener.showModularLoading(getContext(), false);
                        }
                        break;
                    // Logged as failure: only hides the indicator, and the stored URL is not
                    // loaded.
                    case 1005:
                        Utils.info(TAG, "MODULAR_UNCOMPRESS_FAILED");
                        if (mSchemeListener != null) {
                            mSchemeListener.showModularLoading(getContext(), false);
                        }
                        break;
                }
            }
        });
    }


    /**
     * 修复系统内核相关的内存泄漏问题
     */
    protected void releaseSystemCoreLeak() {
        try {
            // Children are removed and the view detached from its parent before the reflective
            // step, so that part still runs if reflection later fails.
            this.removeAllViews();
            ViewGroup parent = (ViewGroup) this.getParent();
            if (parent != null) {
                parent.removeView(this);
            }

            //当前为X5内核则返回
            if (!isSystemCore()) {
                return;
            }

            // 清空 AccessibilityManager 持有的监听
            AccessibilityManager accessibilityManager = (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Reads a private field by name from the platform accessibility manager; when the
            // field does not exist getDeclaredField throws, the catch logs it, and destroy still
            // goes on.
            Field field = accessibilityManager.getClass().
                    getDeclaredField("mAccessibilityStateChangeListeners");
            if (field != null) {
                field.setAccessible(true);
                Object listeners = field.get(accessibilityManager);
                if (listeners != null) {
                    // Clears the listener container whether it is a List or a Map; any other type
                    // is left alone.
                    if (listeners instanceof List) {
                        ((List) listeners).clear();
                    } else if (listeners instanceof Map) {
                        ((Map) listeners).clear();
                    }
                }
            }
        } catch (Exception e) {
            Utils.warn(TAG, "releaseSystemCoreLeak interrupt" + '\n' + e.toString());
        }
    }

    @Override
    public void reload() {
        // With no network the call returns at once and the current page stays as it is.
        if (!NetUtils.isNetworkAvailable(this.getContext())) {
            return;
        }
        String url = this.getUrl();
        // A real URL is reloaded through loadUrl so cookie headers are reapplied; an empty URL or
        // the literal text null falls back to the engine's own reload.
        if (this.isSystemCore() && !TextUtils.isEmpty(url) && !"null".equals(url)) {
            this.loadUrl(url);
        } else {
            super.reload();
        }
    }

    public void request(String redirectUrl) {
        // Resolves to the two-argument requestUrl with null parameters, so it loads without module
        // unpacking and resets the new-style extra data, init params and headers to null.
        requestUrl(redirectUrl, null);
    }

    @Deprecated
    public void request(String redirectUrl, String modularUrl, String modularMd5, String extraData) {
        request(redirectUrl, modularUrl, modularMd5, extraData, null);
    }

    @Deprecated
    public void request(String redirectUrl, String modularUrl, String modularMd5, String extraData, Map<String, String> extraJsInitParams) {
        request(redirectUrl, modularUrl, modularMd5, extraData, extraJsInitParams, null);
    }

    @Deprecated
    public void request(String redirectUrl, String modularUrl, String modularMd5, String extraData, Map<String, String> extraJsInitParams, Map<String, String> headerParams) {
        // Fields are stored before the URL check, so an empty URL still overwrites earlier values
        // but loads nothing.
        mRedirectUrl = redirectUrl;
        mExtraData = extraData;
        mExtraJsInitParams = extraJsInitParams;
        mHeaderParams = headerParams;

        if (!TextUtils.isEmpty(redirectUrl)) {
            // With a module, loading waits for onWebViewModularUncompressStatusChange to report
            // success; the digest goes to the unpacker with the module URL.
            if (!TextUtils.isEmpty(modularUrl)) {
                // 先解压模块文件，然后再打开传过来的链接
                MTCommandWebH5Utils.uncompressModular(modularUrl, modularMd5, this);
            } else {
                requestImpl(false);
            }
        }
    }

    @Deprecated
    public void request(String redirectUrl, Map<String, String> extraJsInitParams) {
        // Passes null extra data and no module, so the URL loads directly with the given
        // parameters.
        request(redirectUrl, null, null, null, extraJsInitParams);
    }

    public void requestUrl(String redirectUrl, String modularUrl, String modularMd5, Object extraData, Map<String, Object> extraJsInitParams) {
        requestUrl(redirectUrl, modularUrl, modularMd5, extraData, extraJsInitParams, null);
    }

    public void requestUrl(String redirectUrl, String modularUrl, String modularMd5, Object extraData, Map<String, Object> extraJsInitParams, Map<String, String> headerParams) {
        // Same flow as the deprecated overload, but stores the object-form extra data and init
        // params instead of the string form.
        mRedirectUrl = redirectUrl;
        mNewExtraData = extraData;
        mNewExtraJsInitParams = extraJsInitParams;
        mHeaderParams = headerParams;

        if (!TextUtils.isEmpty(redirectUrl)) {
            if (!TextUtils.isEmpty(modularUrl)) {
                // 先解压模块文件，然后再打开传过来的链接
                MTCommandWebH5Utils.uncompressModular(modularUrl, modularMd5, this);
            } else {
                requestImpl(false);
            }
        }
    }

    public void requestUrl(String redirectUrl, Map<String, Object> extraJsInitParams) {
        requestUrl(redirectUrl, null, null, null, extraJsInitParams);
    }

    private void requestImpl(boolean needClearCache) {
        // Needs a stored URL and a live activity, otherwise does nothing; clearCache(false) clears
        // only the in-memory cache and keeps disk files.
        if (!TextUtils.isEmpty(mRedirectUrl) && isActivityContext()) {
            if (needClearCache) {
                clearCache(false);
            }

            loadUrl(mRedirectUrl, mHeaderParams);
        }
    }

    private void saveToAlbum(WebView.HitTestResult hitTestResult) {
        try {
            String url = hitTestResult.getExtra();
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // Example: data:image/png;base64,AAAA splits into data:image/png; and AAAA, two parts,
            // so AAAA is saved; a value with no marker or more than one yields a different count
            // and nothing is saved.
            if (url.startsWith("data:image")) {
                String[] urlArr = url.split("base64,");
                if (urlArr.length == 2) {
                    MTCommandImageBase64SaveScript.saveToClientWithToast(urlArr[1]);
                }
            } else {
                // Any other URL, such as an http image address, is handed to the download manager.
                MTWebViewDownloadManager.INSTANCE.download(getContext(), url);
            }

        } catch (Exception e) {
            Utils.error(TAG, e.toString(), e);
        }

    }

    public void setActivity(Activity activity) {
        // The given activity replaces any found from the context, and getActivity returns it from
        // then on.
        mActivity = activity;
    }

    public void setCommonWebViewListener(CommonWebViewListener commonWebViewListener) {
        mWebViewListener = commonWebViewListener;
    }

    public void setCurrentSoftId(int softId) {
        mCurrentSoftId = softId;
    }

    public void setDownloadApkListener(DownloadApkListener downloadApkListener) {
        mDownloadApkListener = downloadApkListener;
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        //X5内核不允许设置
        if (!isSystemCore() && enabled) {
            Utils.warn(TAG, "X5 CORE can not call webview.setDrawingCacheEnabled(true). Ignore this invoke.");
            return;
        }

        super.setDrawingCacheEnabled(enabled);
    }

    public void setEvaluateJavascriptEnable(boolean evaluateJavascriptEnable) {
        this.evaluateJavascriptEnable = evaluateJavascriptEnable;
    }

    public void setIsCanDownloadApk(boolean isCanDownloadApk) {
        mIsCanDownloadApk = isCanDownloadApk;
    }

    public void setIsCanSaveImageOnLongPress(boolean isCanSaveImageOnLongPress) {
        mIsCanSaveImageOnLongPress = isCanSaveImageOnLongPress;
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        //X5内核不允许设置
        if (isSystemCore()) {
            super.setLayerType(layerType, paint);
        } else {
            Utils.warn(TAG, "X5 CORE can not call webview.setLayerType(). Ignore this invoke.");
        }
    }

    public void setMTCommandScriptHandler(MTCommandScriptHandler commandScriptHandler) {
        mCommandScriptHandler = commandScriptHandler;
    }

    public void setMTCommandScriptListener(MTCommandScriptListener schemeListener) {
        mSchemeListener = schemeListener;
    }

    @SuppressWarnings("JavaDoc")
    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @SuppressWarnings("WeakerAccess")
    public void setNavigatorBack(boolean navigatorBack) {
        this.navigatorBack = navigatorBack;
    }

    public void setNavigatorClose(boolean navigatorClose) {
        this.navigatorClose = navigatorClose;
    }

    @SuppressWarnings("unused")
    public void setShareEntity(@Nullable ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    @Deprecated
    public void setUseCompatibleMode(boolean isUseCompatibleMode) {
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // A null client also fails the instanceof test and throws; the client gets its back
        // reference before the platform installs it.
        if (webChromeClient instanceof CommonWebChromeClient) {
            mWebChromeClient = (CommonWebChromeClient) webChromeClient;
            mWebChromeClient.setWebView(this);
        } else {
            throw new IllegalArgumentException("client must instanceof CommonWebChromeClient");
        }

        super.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        if (webViewClient instanceof CommonWebViewClient) {
            mWebViewClient = (CommonWebViewClient) webViewClient;
            mWebViewClient.setWebView(this);
        } else {
            throw new IllegalArgumentException("client must instanceof CommonWebViewClient");
        }

        super.setWebViewClient(webViewClient);
    }

    @SuppressWarnings("unused")
    public void startActivityForResult(int requestCode, Intent intent, ActivityResultCallback callback) {
        // Nothing is started and no callback kept when the activity is gone; the callback is
        // stored before launching so the result always finds it.
        if (isActivityContext()) {
            activityResultCallbackHashMap.put(requestCode, callback);
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 当前Webview初始化
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        //初始化滚动条样式
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Settings errors are logged and construction continues with the clients still installed.
        try {
            //初始化Webview设置
            WebSettings webSettings = this.getSettings();
            initUserAgent(webSettings);
            initWebSettings(webSettings);
        } catch (Exception e) {
            Utils.error(TAG, e.toString(), e);
        }

        // Clients are installed after settings, and both pass the type checks in setWebViewClient
        // and setWebChromeClient because they are the required classes.
        initDownloadListener();
        initWebViewClient();
        initWebChromeClient();

        // The shared switch is read once here, and the call goes through this class's setLayerType
        // override.
        if (isUseSoftLayer()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Utils.info(TAG, "current web Layer: " + getLayerType());
        }

        // Both managers get the application context rather than the view's context.
        FileCacheManager.INSTANCE.init(getContext().getApplicationContext());

        LocalStorageManager.INSTANCE.init(getContext().getApplicationContext());

        Utils.info(TAG, "current web core: " + getWebCoreDes());
    }

    private void initDownloadListener() {
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // APK downloads are refused unless setIsCanDownloadApk(true) was called; the check
            // looks at the URL, content disposition and MIME type together.
            if (!mIsCanDownloadApk && Utils.isApkFile(url, contentDisposition, mimeType)) {
                Utils.warn(TAG, "current can not download apk file!");
                return;
            }

            // A listener returning true takes over the download and nothing further happens here.
            if (mWebViewListener != null && mWebViewListener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength)) {
                //如果被拦截,则不继续下载
                return;
            }

            Context context = getActivity();
            // Only a FragmentActivity without write permission triggers a prompt, and without a
            // scheme listener nothing is downloaded; once the prompt returns, its callback starts
            // the same download. Other contexts download directly.
            if (context instanceof FragmentActivity && !Utils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (mSchemeListener != null) {
                    mSchemeListener.requestPermissions(
                            (FragmentActivity) context,
                            Collections.singletonList(new WebViewPermissionBean(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    context.getString(R.string.web_view_storage_permission_title),
                                    context.getString(R.string.web_view_storage_permission_desc, Utils.getAppName(context))
                            )), (permissions, grantResults) -> DownloadHelper.downloadApk(url, contentDisposition, mimeType, mDownloadApkListener));
                }
            } else {
                DownloadHelper.downloadApk(url, contentDisposition, mimeType, mDownloadApkListener);
            }
        });
    }

    private void initWebViewClient() {
        // The back reference is set here and again inside setWebViewClient.
        mWebViewClient = new com.renvozo.webview.core.CommonWebViewClient();
        mWebViewClient.setWebView(this);
        setWebViewClient(mWebViewClient);
    }

    private void initWebChromeClient() {
        mWebChromeClient = new com.renvozo.webview.core.CommonWebChromeClient();
        mWebChromeClient.setWebView(this);
        setWebChromeClient(mWebChromeClient);
    }

    private void showSaveImageMenu(ContextMenu menu) {
        // The item is offered only after setIsCanSaveImageOnLongPress(true).
        if (!mIsCanSaveImageOnLongPress) {
            return;
        }

        final WebView.HitTestResult hitTestResult;
        try {
            // A failing or empty hit test ends quietly without adding an item.
            hitTestResult = getHitTestResult();
            if (hitTestResult == null) {
                return;
            }
        } catch (Exception ignore) {
            return;
        }

        int type = hitTestResult.getType();
        // Only a plain image or an image inside a link gets the save item.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            MenuItem.OnMenuItemClickListener saveClickListener = item -> {
                // Saves at once when permission is held; otherwise asks through the scheme
                // listener when the activity is a FragmentActivity, and the click does nothing if
                // not. Returning true marks the click as handled.
                if (Utils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveToAlbum(hitTestResult);
                } else {
                    Context context = getActivity();
                    if (context instanceof FragmentActivity && mSchemeListener != null) {
                        mSchemeListener.requestPermissions(
                                (FragmentActivity) context,
                                Collections.singletonList(new WebViewPermissionBean(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        context.getString(R.string.web_view_storage_permission_title),
                                        context.getString(R.string.web_view_storage_permission_desc, Utils.getAppName(context))
                                )), (permissions, grantResults) -> saveToAlbum(hitTestResult));
                    }
                }
                return true;
            };

            String saveString = getContext().getString(R.string.meitu_webview_pic_save_pop);
            // The item id reuses this view's id.
            menu.add(Menu.NONE, getId(), Menu.NONE, saveString).setOnMenuItemClickListener(saveClickListener);
        }
    }

    /**
     * Passed to startActivityForResult and run once from onActivityResult for its request code.
     */
    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * onClose is called by navigatorClose when enabled, and onBack by goBack while navigatorBack
     * is set.
     */
    public interface NavigationListener {
        void onClose();

        void onBack();
    }

}
