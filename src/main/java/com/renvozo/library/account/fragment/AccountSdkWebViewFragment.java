/*
 * Hosts the account web pages in a WebView and bridges them to native login, cropping and picker
 * screens. onCreateView builds the WebView and a top bar (material-design or classic, chosen by
 * AccountSdkUiManager), then starts AccountReadDataTask, which builds a client-info header map off
 * the main thread and loads extra.url once it finishes. Page links with the "mtcommand" scheme
 * arrive at handleCustomUrl, which hands them to a processor that calls back into this fragment
 * through IDealCallback. Native screens are opened with request codes that onActivityResult routes
 * back, mostly by injecting JavaScript into the page through buildJsCall and evaluateJs.
 */
package com.renvozo.library.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.bean.AccountSdkClientConfigs;
import com.renvozo.library.account.bean.AccountSdkContryBean;
import com.renvozo.library.account.bean.AccountSdkMTAppClientInfo;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.event.AccountSdkNoticeEvent;
import com.renvozo.library.account.event.inner.AccountSdkLoginOtherEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.OnPlatformLoginListener;
import com.renvozo.library.account.open.OnTopBarMaterialDesignListener;
import com.renvozo.library.account.open.livedata.AccountLiveEvent;
import com.renvozo.library.account.photocrop.AccountSdkCropExtra;
import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity;
import com.renvozo.library.account.photocrop.util.AccountSdkBitmapCropUtil;
import com.renvozo.library.account.platform.HuaWeiAccount;
import com.renvozo.library.account.platform.HuaweiAccountLogin;
import com.renvozo.library.account.protocol.AccountSdkCommandProtocol;
import com.renvozo.library.account.protocol.AccountSdkJsFunAccountSwitch;
import com.renvozo.library.account.protocol.AccountSdkJsFunDeal;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectCountryCodes;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectDate;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.AccountSdkAppUtils;
import com.renvozo.library.account.util.AccountSdkJsonUtil;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil;
import com.renvozo.library.account.util.AccountSdkUiManager;
import com.renvozo.library.account.util.AccountSdkWeakTargetAsyncTask;
import com.renvozo.library.account.widget.AccountSdkLoadingView;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;
import com.renvozo.library.account.widget.AccountSdkWebView;
import com.renvozo.library.account.widget.date.AccountSdkDatePickerDialog;
import com.renvozo.library.account.yy.MTYYSDK;
import com.renvozo.library.account.yy.OnYYAuthorizedCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.app.ResourcesUtils;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkWebViewFragment extends AbstractAccountSdkWebViewFragment implements AccountSdkJsFunDeal.IDealCallback, View.OnClickListener {

    public static final String TAG = "com.renvozo.library.account.fragment.AccountSdkWebViewFragment";

    // 按平台保存发起登录时传入的值
    private final SparseIntArray platformResults = new SparseIntArray();

    /**
     * Set only by onReLogin, and compared with the WebView's current URL by isCurrentPage.
     */
    private String lastUrl = null; //webview最后一个页面的url

    private AccountSdkTopBar topBar;

    private AccountSdkMDTopBarView mdTopBar;
    private AccountReadDataTask readDataTask;
    private AccountSdkLoadingView loadingView;
    /**
     * Becomes true in showContent or onPageLoaded; until then handleBackKey returns false, so back
     * presses close the screen instead of navigating the WebView.
     */
    private boolean pageLoaded = false;

    /**
     * Date-picker callback: builds the chosen date and today's date as year-month-day strings and
     * either rejects a future date or posts the date to the page. Today is built from
     * Calendar.MONTH + 1, so the callback's month is treated as 1-based.
     */
    private void onDateSelected(Calendar calendar, int year, int month, int dayOfMonth) {
        String dateStr = year + "-" + AccountSdkDatePickerDialog.formatMonthDay(month, dayOfMonth, "-");
        String today = calendar.get(Calendar.YEAR) + "-" + AccountSdkDatePickerDialog.formatMonthDay(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "-");

        // compareTo is lexicographic, so it orders the dates correctly only while formatMonthDay
        // gives fixed-width month and day fields for both strings.
        if (dateStr.compareTo(today) > 0) {
            showToast(R.string.accountsdk_please_set_legal_date);
        } else {
            // Builds a JavaScript object literal with a single-quoted value, not strict JSON,
            // because buildJsCall pastes it straight into script source.
            String jsonData = "{date:'" + dateStr + "'}";
            evaluateJs(buildJsCall(AccountSdkJsFunSelectDate.JS_HANDLER, jsonData));
        }
    }

    /**
     * The extra is stored under AccountSdkExtra's simple class name as the argument key.
     */
    @NonNull
    public static AccountSdkWebViewFragment newInstance(AccountSdkExtra extra) {
        AccountSdkWebViewFragment fragment = new AccountSdkWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountSdkExtra.class.getSimpleName(), extra);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the readDataTask reference, so onDestroy cancels only the latest task; used when a
     * child screen returns with the reload flag for request 18.
     */
    private void startReadDataTask() {
        readDataTask = new AccountReadDataTask(this, extra);
        readDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 根据页面是否可返回，更新顶部导航栏的关闭按钮
     */
    private void updateTopBarForNavigation(final WebView webView) {
        // The close button is toggled only when web back navigation is enabled; otherwise
        // onCreateView has already hidden it for good.
        if (AccountSdkUiManager.isWebBackEnabled()) {
            if (webView.canGoBack()) {
                if (topBar != null) {
                    topBar.showCloseButton();
                }
                if (mdTopBar != null) {
                    mdTopBar.showCloseButton();
                }
            } else {
                if (mdTopBar != null) {
                    mdTopBar.hideCloseButton();
                }
                if (topBar != null) {
                    topBar.hideCloseButton();
                }
            }
        }
    }

    /**
     * Skips silently when the fragment is detached or the file is missing; otherwise the crop
     * result returns to onActivityResult with request code 352.
     */
    @SuppressWarnings({"ConstantConditions"})
    private void startPhotoCrop(String photoPath) {
        if (getActivity() == null) {
            return;
        }

        if (!FileUtils.isFileExist(photoPath)) {
            return;
        }

        AccountSdkPhotoCropActivity.startPhotoCrop(getActivity(), photoPath, 352);
    }

    /**
     * 构建调用javascript的字符串
     *
     * @param funName javascript function name
     * @param jsData  javascript数据
     */
    private String buildJsCall(String funName, String jsData) {
        // Both arguments are pasted in unquoted, so funName must already be a valid JavaScript
        // expression and jsData an object literal; buildJsCall(H, "{}") gives
        // "javascript:WebviewJsBridge.postMessage({handler: H,data: {}});".
        return "javascript:WebviewJsBridge.postMessage({handler: " + funName + ",data: " + jsData + "});";
    }

    /**
     * True when the WebView still shows the page recorded by onReLogin; handleBackKey then returns
     * false so a back press leaves instead of going back to it.
     */
    private boolean isCurrentPage() {
        return (lastUrl != null && webView != null && lastUrl.equals(webView.getUrl()));
    }

    @Override
    public void onBack() {
        finishActivity();
    }

    /**
     * Records the result keyed by the platform enum ordinal and forwards it to the host's
     * listener, if one is registered; of all stored results only the GOOGLE entry is read back, in
     * onActivityResult.
     */
    @Override
    public void onWeChatLoginResult(int result) {
        platformResults.put(AccountSdkPlatform.WECHAT.ordinal(), result);
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.login(getActivity(), webView, AccountSdkPlatform.WECHAT, result);
        }
    }

    /**
     * After setPendingFinish, the first call does not close anything: it clears the flag and posts
     * an AccountSdkNoticeEvent; a later call closes the activity and deletes the crop files.
     */
    @Override
    public void finishActivity() {
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.info("----- finishActivity");
        }
        if (isSdkLoading) {
            // 只重置标志并发送通知，不关闭页面
            isSdkLoading = false;
            AccountSdkNoticeEvent event = new AccountSdkNoticeEvent(getActivity(),
                    "5002", "");
            EventBus.getDefault().post(event);
        } else {
            super.finishActivity();
            AccountSdkBitmapCropUtil.clearCropFiles();
        }
    }

    @Override
    public void onFacebookLoginResult(int result) {
        platformResults.put(AccountSdkPlatform.FACEBOOK.ordinal(), result);
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.login(getActivity(), webView, AccountSdkPlatform.FACEBOOK, result);
        }
    }

    /**
     * A back press that the base class handles takes priority; otherwise, when the page was opened
     * from login, a LOGIN_OTHER event is posted before the activity closes.
     */
    @Override
    public void onLoginClose() {
        if (getActivity() == null) {
            return;
        }
        if (!handleBackPressed()) {
            if (extra.fromLogin) {
                MTAccount.getAccountLiveData().postEvent(new AccountLiveEvent(AccountLiveEvent.LOGIN_OTHER, new AccountSdkLoginOtherEvent(true)));
            }
            finishActivity();
        }
    }

    /**
     * Opens the picker at the date passed by the page, or at today when it is null, empty or
     * unparsable.
     */
    @Override
    public void showDatePicker(String date) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Expects "yyyy-MM-dd": "1990-07-15" gives year 1990, month 6 (zero-based, as Calendar
        // uses) and day 15. A shorter string or non-digits throw and fall back to today.
        if (date != null && !date.equalsIgnoreCase("")) {
            try {
                year = Integer.parseInt(date.substring(0, 4));
                monthOfYear = Integer.parseInt(date.substring(5, 7)) - 1;
                dayOfMonth = Integer.parseInt(date.substring(8));
            } catch (Exception e) {
                // ignored date format error
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        // Launch Date Picker Dialog.
        AccountSdkDatePickerDialog.show(getActivity(), year, monthOfYear, dayOfMonth,
                (year1, monthOfYear1, dayOfMonth1) -> onDateSelected(calendar, year1, monthOfYear1, dayOfMonth1));
    }

    /**
     * 启动手机区号选择
     */
    @Override
    public void startPhoneCodeSelect(String designatedCode) {
        // The chosen code comes back in onActivityResult under request code 17 and is posted to
        // the page as a country number.
        Intent intent = new Intent(getActivity(), AccountSdkMobilePhoneCodeActivity.class);
        startActivityForResult(intent, 17);
    }

    @Override
    public void onSinaLoginResult(int result) {
        platformResults.put(AccountSdkPlatform.SINA.ordinal(), result);
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.login(getActivity(), webView, AccountSdkPlatform.SINA, result);
        }
    }

    @Override
    public void setTopBarButtons(String leftText, String middleText, String rightText) {
        if (topBar != null) {
            topBar.setButtons(leftText, middleText, rightText);
        }
        if (mdTopBar != null) {
            mdTopBar.setButtons(leftText, middleText, rightText);
        }
    }

    /**
     * Reveals the WebView that onCreateView hid for local pages and stops the loading spinner.
     */
    @Override
    public void showContent() {
        pageLoaded = true;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClose() {
        finishActivity();
    }

    /**
     * Initialises MTYYSDK and requests authorization; both callback methods have empty bodies.
     */
    @Override
    public void onYYLoginResult(int result) {
        MTYYSDK.init();
        MTYYSDK.requestAuthorization(new OnYYAuthorizedCallback() {
            @Override
            public void onYYAuthorized(String code, String language) {
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void setTitle(String title) {
        if (topBar != null) {
            topBar.setTitle(title);
        }
        if (mdTopBar != null) {
            mdTopBar.setTitle(title);
        }
    }

    /**
     * Tells the base class which URL scheme counts as a custom command for handleCustomUrl.
     */
    @Override
    public String getCustomScheme() {
        return "mtcommand";
    }

    /**
     * Arms the one-shot guard in finishActivity so the next close request only posts a notice.
     */
    @Override
    public void setPendingFinish() {
        isSdkLoading = true;
    }

    /**
     * Returns true when the back press is consumed.
     */
    @Override
    public boolean handleBackKey() {
        // A second press within 300 ms is swallowed so that rapid taps cannot skip several pages
        // or close the screen twice.
        if (AccountSdkBaseFragment.isFastClick(300L)) {
            return true;
        }
        if (!pageLoaded) {
            return false;
        }

        if (isCurrentPage()) {
            return false;
        }
        return super.handleBackKey();
    }

    /**
     * Hides the spinner but leaves the WebView's visibility as it is.
     */
    @Override
    protected void onPageError() {
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQQLoginResult(int result) {
        platformResults.put(AccountSdkPlatform.QQ.ordinal(), result);
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.login(getActivity(), webView, AccountSdkPlatform.QQ, result);
        }
    }

    /**
     * Local pages keep the title set through setTitle; remote pages take the document title once
     * loaded.
     */
    @Override
    protected void onPageLoaded(WebView view, String url) {
        pageLoaded = true;
        updateTopBarForNavigation(view);

        if (view != null && !extra.mIsLocalUrl) {
            if (topBar != null) {
                topBar.setTitle(view.getTitle());
            }
            if (mdTopBar != null) {
                mdTopBar.setTitle(view.getTitle());
            }
        }
    }

    /**
     * Routes results by request code: 680/681 camera or gallery into the crop screen, 352/368
     * cropped images back to the page, 369/370 cropping with custom boxes, 17 phone-code
     * selection, 9001 and 10021 platform logins. Request 18 is checked in a separate if after the
     * chain.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AccountSdkLog.debug("onActivityResult requestCode " + requestCode + ", " + data);
        // cameraImagePath is held by the base class; the photo is cropped only if a path was
        // recorded.
        if (requestCode == 680) { //点击了“相机”
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(cameraImagePath)) {
                startPhotoCrop(cameraImagePath);
            }
        } else if (requestCode == 681) { //点击了“图库”
            // The gallery URI string is sent to the crop screen without the file-existence check
            // used for camera photos.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String photoPath = data.getData().toString();
                AccountSdkPhotoCropActivity.startPhotoCrop(activity, photoPath, 352);
            }
        } else if (requestCode == 352) {
            // Crops started from this fragment all use 352, so the album crop path is sent to the
            // page here.
            if (resultCode == Activity.RESULT_OK) {
                MTCommandOpenAlbumScript.sendImageToWeb(webView, AccountSdkBitmapCropUtil.getCroppedAlbumImagePath());
            }
        } else if (requestCode == 17) {
            // A result without the bean is ignored; a code that is not an integer throws
            // NumberFormatException, which is logged and nothing is sent.
            if (resultCode == Activity.RESULT_OK && data != null) {
                AccountSdkMobileCodeBean code = (AccountSdkMobileCodeBean) data.getSerializableExtra("MOBILE_CODE_BEAN");
                if (code == null) {
                    return;
                }
                AccountSdkContryBean contryBean = new AccountSdkContryBean();
                try {
                    contryBean.setCountry(Integer.parseInt(code.getCode()));
                    String jsStr = buildJsCall(AccountSdkJsFunSelectCountryCodes.JS_HANDLER, AccountSdkJsonUtil.toJson(contryBean));
                    AccountSdkLog.debug(jsStr);
                    evaluateJs(jsStr);
                } catch (Exception e) {
                    AccountSdkLog.debug(e.toString());
                }
            }
        } else if (requestCode == 369) {
            // Crops with a rounded box of radius 18 dp, padding 15 dp and a 1.5858823 aspect
            // ratio; the output comes back under 352.
            if (resultCode == Activity.RESULT_OK) {
                AccountSdkCropExtra crop = new AccountSdkCropExtra();
                crop.mClipBoxRadius = DeviceUtils.dpToPxFloat(18);
                crop.mClipBoxPadding = (int) DeviceUtils.dpToPxFloat(15);
                // The ratio is passed to the crop screen as is.
                crop.mClipBoxRatio = 1.5858823f;
                crop.mClipBoxWidth = DeviceUtils.dpToPx(1.5f);
                AccountSdkPhotoCropActivity.startPhotoCropWithExtra(activity, data.getData().toString(), crop, 352);
            }
        } else if (requestCode == 370) {
            // Same as 369 but with square corners, padding 48 dp and a 0.8368263 ratio.
            if (resultCode == Activity.RESULT_OK) {
                AccountSdkCropExtra crop = new AccountSdkCropExtra();
                crop.mClipBoxRadius = DeviceUtils.dpToPxFloat(0);
                crop.mClipBoxPadding = (int) DeviceUtils.dpToPxFloat(48);
                crop.mClipBoxRatio = 0.8368263f;
                crop.mClipBoxWidth = DeviceUtils.dpToPx(1.5f);
                AccountSdkPhotoCropActivity.startPhotoCropWithExtra(activity, data.getData().toString(), crop, 352);
            }
        } else if (requestCode == 368) {
            // Sends the path from getCroppedImagePath rather than the album path used for 352.
            if (resultCode == Activity.RESULT_OK) {
                MTCommandOpenAlbumScript.sendImageToWeb(webView, AccountSdkBitmapCropUtil.getCroppedImagePath());
            }
        } else if (requestCode == 9001) {
            OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
            if (listener != null) {
                // Falls back to 0 when no GOOGLE result was stored by onGoogleLoginResult.
                int result = platformResults.get(AccountSdkPlatform.GOOGLE.ordinal(), 0);
                listener.onPlatformLoginResult(activity, webView, AccountSdkPlatform.GOOGLE, result, data);
            }
        } else if (requestCode == 10021) {
            HuaweiAccountLogin.handleActivityResult(activity, requestCode, resultCode, data);
        }
        // Result of startNextIntent. The extras are tried in order: a script to run, then a reload
        // flag that rebuilds the headers and reloads, then another intent to start, which returns
        // here again under 18.
        if (requestCode == 18) {
            if (data != null) {
                String jsStr = data.getStringExtra("js_script");
                if (!TextUtils.isEmpty(jsStr)) {
                    evaluateJs(jsStr);
                } else {
                    boolean needReloadWebViewLink = data.getBooleanExtra("reload_web_view", false);
                    if (needReloadWebViewLink) {
                        startReadDataTask();
                    } else {
                        Intent intent = data.getParcelableExtra("next_intent");
                        if (intent != null) {
                            startNextIntent(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every click reaches finishActivity unless the back press is consumed or the right title was
     * tapped; that includes the close buttons and any other view, such as the classic top bar
     * itself, which has this class as its listener.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        boolean isNeedHandleBackKey = true;
        int viewId = v.getId();
        // A back press the WebView cannot consume falls through and closes the screen.
        if (viewId == AccountSdkTopBar.ID_BACK || viewId == AccountSdkMDTopBarView.ID_BACK) {
            if (handleBackKey()) {
                return;
            }
        } else if (viewId == AccountSdkTopBar.ID_CLOSE || viewId == AccountSdkMDTopBarView.ID_CLOSE) {
            isNeedHandleBackKey = true;
        } else if (viewId == AccountSdkTopBar.ID_RIGHT_TITLE || viewId == AccountSdkMDTopBarView.ID_RIGHT_TITLE) {
            // Either static flag is enough; the right title posts an account-switch call to the
            // page and never closes the screen.
            if (AccountSdkMDTopBarView.rightTitleEnabled || AccountSdkTopBar.rightTitleEnabled) {
                evaluateJs(buildJsCall(AccountSdkJsFunAccountSwitch.JS_HANDLER, "{}"));
            }
            return;
        }
        if (isNeedHandleBackKey) {
            finishActivity();
        }
    }

    /**
     * The top bar and WebView must exist before the data task starts, because its result calls
     * loadUrl on the WebView registered by setWebView.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.currentTimeMillis();
        final View contentView = inflater.inflate(R.layout.accountsdk_webview_fragment, container, false);
        loadingView = contentView.findViewById(R.id.accountsdk_loading);
        AccountSdkWebView webView = contentView.findViewById(R.id.accountsdk_scroll_webview);
        // Some devices throw when the layer type changes; the error is logged and setup continues
        // with the default layer.
        if (!AccountSdkUiManager.isHardwareAccelerationEnabled()) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                AccountSdkLog.error(e.toString(), e);
            }
        }
        webView.setEvaluateJavascriptEnable(true);
        // Local pages stay hidden behind the spinner until the page calls showContent.
        if (extra.mIsLocalUrl) {
            webView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            if (AccountSdkUiManager.getWebBackgroundColorRes() > 0) {
                contentView.findViewById(R.id.accountsdk_web_root_rl).setBackgroundColor(ResourcesUtils.getColor(AccountSdkUiManager.getWebBackgroundColorRes()));
            }
        }
        // An empty client id is filled from MTAccount, so the next comparison fails only when the
        // extra named a different client.
        if (TextUtils.isEmpty(extra.mCurClientId)) {
            extra.mCurClientId = MTAccount.getClientId();
        }
        // Calls setClientIdAndSecret with MTAccount's current id and secret whenever the extra
        // carries another client id.
        if (!extra.mCurClientId.equals(MTAccount.getClientId())) {
            MTAccount.setClientIdAndSecret(MTAccount.getClientId(), MTAccount.getClientSecret());
        }
        webView.setUseCompatibleMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        setWebView(webView);
        // Only one bar is inflated, so the other field stays null; every method that touches a top
        // bar checks both for null.
        if (AccountSdkUiManager.isMaterialDesignTopBar()) {
            final ViewStub mdTopBarViewStub = contentView.findViewById(R.id.view_stub_accountsdk_md_topbar);
            mdTopBar = (AccountSdkMDTopBarView) mdTopBarViewStub.inflate();
            mdTopBar.setOnLeftClickListener(this);
            mdTopBar.setOnRightClickListener(this);
            mdTopBar.setOnRightTitleClickListener(this);
            mdTopBar.setVisibility(View.VISIBLE);
            OnTopBarMaterialDesignListener listener = MTAccount.getTopBarMaterialDesignListener();
            if (listener != null) {
                listener.onTopBarCreated(getActivity(), mdTopBar);
            }
            // showTopBar is a static flag set by a "link" command in handleCustomUrl and cleared
            // in onDestroy, so it decides visibility for the next fragment that opens.
            mdTopBar.setVisibility(AccountSdkUiManager.showTopBar ? View.VISIBLE : View.GONE);
        } else {
            final ViewStub topBarViewStub = contentView.findViewById(R.id.view_stub_accountsdk_topbar);
            topBar = (AccountSdkTopBar) topBarViewStub.inflate();
            topBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(AccountSdkUiManager.showTopBar ? View.VISIBLE : View.GONE);
            topBar.setOnClickListener(this);
            topBar.setOnClickLeftSubListener(this);
            topBar.setOnClickRighTitleListener(this);
        }

        // Without web back navigation the close button stays hidden, and updateTopBarForNavigation
        // leaves it that way.
        if (!AccountSdkUiManager.isWebBackEnabled()) {
            if (mdTopBar != null) {
                mdTopBar.hideCloseButton();
            }
            if (topBar != null) {
                topBar.hideCloseButton();
            }
        }
        // The fragment is still created and loads its page; only the view is hidden.
        if (extra.mIsInvisibleActivity) {
            contentView.setVisibility(View.INVISIBLE);
        }

        // The extra agent goes in front, joined by a space: agent "X" with default "Y" gives "X
        // Y"; a null default gives "X ".
        if (!TextUtils.isEmpty(extra.userAgent)) {
            String oriUserAgent = webView.getSettings().getUserAgentString();
            if (oriUserAgent == null) {
                oriUserAgent = "";
            }
            webView.getSettings().setUserAgentString(extra.userAgent + " " + oriUserAgent);
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("origAgent => " + oriUserAgent);
                AccountSdkLog.info("final agent => " + webView.getSettings().getUserAgentString());
            }
        }
        // 异步读取数据
        readDataTask = new AccountReadDataTask(this, extra);
        // Done last so the headers are built off the main thread; onPostExecute then sets them and
        // loads extra.url.
        readDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return contentView;
    }

    /**
     * cancel(true) stops a pending task so the page is not loaded into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (readDataTask != null) {
            readDataTask.cancel(true);
            readDataTask = null;
        }
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
        if (topBar != null) {
            topBar.release();
        }
        AccountSdkCommandProtocol.clearCallBack();
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.release(getActivity());
        }
        // Reset here so a later fragment shows its top bar only if a new "link" command sets the
        // flag again.
        AccountSdkUiManager.showTopBar = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner animation is restarted only while it is still visible.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.startAnimation();
        }
        requireActivity().getWindow().setStatusBarColor(Color.WHITE);
    }

    /**
     * The result is stored only when HuaWeiAccount reports it is available, but the listener is
     * still called with it whenever the fragment is attached.
     */
    @Override
    public void onHuaweiLoginResult(int result) {
        if (HuaWeiAccount.isAvailable()) {
            platformResults.put(AccountSdkPlatform.HUAWEI.ordinal(), result);
        }
        if (getActivity() != null) {
            HuaweiAccountLogin.prepare();
            OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
            if (listener != null) {
                listener.login(getActivity(), webView, AccountSdkPlatform.HUAWEI, result);
            }
        }
    }

    /**
     * Returns true only when a processor handled the URL; false lets the base class treat it as an
     * ordinary link.
     */
    @Override
    public boolean handleCustomUrl(String progressJS) {
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("---- progressJS " + progressJS);
        }
        if (TextUtils.isEmpty(progressJS)) {
            return false;
        }
        Uri uri = Uri.parse(progressJS.trim());
        AccountSdkCommandProtocol schemeHandler = AccountSdkCommandProtocol.setHost(uri.getHost());
        // Set before the null checks, so the flag changes even when no handler exists for the
        // host.
        if (!TextUtils.isEmpty(uri.getHost()) && "link".equalsIgnoreCase(uri.getHost())) { //检测到mtcommand://link命令
            AccountSdkUiManager.showTopBar = true;
        }
        if (schemeHandler == null) {
            return false;
        }

        AccountSdkJsFunDeal processor = schemeHandler.getSchemeProcessor();
        if (processor == null) {
            return false;
        }

        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("---- progressJS processor=" + processor + " activity=" + getActivity());
        }
        // Set before handling so that the processor's calls land on this fragment's IDealCallback
        // methods.
        processor.setCallback(this);

        // beforeHandle, handle and afterHandle always run in this order for one URL.
        processor.beforeHandle(uri);
        processor.handle(uri, getActivity(), webView);
        processor.afterHandle(uri);
        return true;
    }

    /**
     * Remembers the current page in lastUrl so back presses cannot return to it, clears the
     * WebView history, and sets clearHistoryPending unless the URL contains "refer".
     */
    @Override
    public void onReLogin() {
        clearHistoryPending = true;
        // 清除历史记录
        if (webView != null) {
            lastUrl = webView.getUrl();
            if (null != lastUrl && lastUrl.contains("refer")) {
                clearHistoryPending = false;
            }
            webView.clearHistory();
        }
        AccountSdkLog.debug("mIsReLogin true");
    }

    @Override
    public void onGoogleLoginResult(int result) {
        platformResults.put(AccountSdkPlatform.GOOGLE.ordinal(), result);
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.login(getActivity(), webView, AccountSdkPlatform.GOOGLE, result);
        }
    }

    /**
     * Every intent started here returns under request code 18, including ones chained from an
     * earlier result.
     */
    @Override
    public void startNextIntent(Intent intent) {
        startActivityForResult(intent, 18);
    }

    /**
     * Does nothing when there is no WebView or the script is empty; no result callback is passed,
     * so the script's return value is dropped.
     */
    public void evaluateJs(String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        AccountSdkLog.debug(script);
        webView.evaluateJavascript(script, null);
    }

    /**
     * Builds the header map on a pool thread and then loads the page; the fragment reaches
     * onPostExecute through AccountSdkWeakTargetAsyncTask.
     */
    private static class AccountReadDataTask extends AccountSdkWeakTargetAsyncTask<Fragment, Void, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute; it stays null when extra is null.
         */
        private HashMap<String, String> jsData;
        private final AccountSdkExtra extra;

        private AccountReadDataTask(Fragment target, AccountSdkExtra extra) {
            super(target);
            this.extra = extra;
        }

        /**
         * Collects language, environment, a platform value, the client info as JSON and the client
         * configs as JSON. Later keys overwrite nothing because all five keys differ.
         */
        @SuppressWarnings("ConstantConditions")
        private HashMap<String, String> buildClientInfo(AccountSdkExtra extra) {
            HashMap<String, String> jsData = new HashMap<>();
            jsData.put("language", AccountLanauageUtil.getLanguage());
            jsData.put("env", MTAccount.getEnvironment() + "");
            jsData.put("platform", "2");
            AccountSdkMTAppClientInfo appClientInfo = new AccountSdkMTAppClientInfo();
            appClientInfo.setClient_id(MTAccount.getClientId());
            appClientInfo.setClient_secret(MTAccount.getClientSecret());
            appClientInfo.setVersion(AccountSdkAppUtils.getAppVersion());
            appClientInfo.setSdk_version(MTAccount.getSdkVersion());
            appClientInfo.setOs_type("android");
            // Tokens are sent only when the extra asks for them, and the extra's own tokens win
            // over MTAccount's whenever its access token is non-empty.
            if (extra.addToken) {
                if (!TextUtils.isEmpty(extra.getAccessToken())) { // 优先使用extra中自带的
                    appClientInfo.setAccess_token(extra.getAccessToken());
                    appClientInfo.setExpires_at(extra.getAccessTokenExpireAt());
                    appClientInfo.setRefresh_token(extra.getRefreshToken());
                    appClientInfo.setRefresh_expires_at(extra.getRefreshTokenExpireAt());
                } else {
                    appClientInfo.setAccess_token(MTAccount.getAccessToken());
                    appClientInfo.setExpires_at(MTAccount.getAccessTokenExpireAt());
                    appClientInfo.setRefresh_token(MTAccount.getRefreshToken());
                    appClientInfo.setRefresh_expires_at(MTAccount.getRefreshTokenExpireAt());
                }
            }
            // Exactly one device identifier is added: the gid when it is non-empty, otherwise a
            // UUID from getUUID.
            String gid = AccountSdkAppUtils.getGid();
            if (!TextUtils.isEmpty(gid)) {
                appClientInfo.setGid(gid);
            }
            appClientInfo.setClient_supports(MTAccount.getClientSupports());
            appClientInfo.setClient_channel_id(MTAccount.getChannelId());
            appClientInfo.setClient_language(AccountLanauageUtil.getLanguage());
            if (TextUtils.isEmpty(gid)) {
                //无 gid 时增加UUID参数
                appClientInfo.setAccountUUID(AccountSdkAppUtils.getUUID());
            }

            String uid = MTAccount.getUserId();
            appClientInfo.setUid(uid);//附加UID

            // When the page runs under another client id, the host app's current id goes in both
            // host and module fields along with its secret.
            String curClientId = MTAccount.getClientId();
            if (!curClientId.equals(extra.mCurClientId)) {
                appClientInfo.setHost_client_id(curClientId);//宿主app的clientId
                appClientInfo.setModule_client_id(curClientId);//宿主app的clientId
                appClientInfo.setModule_client_secret(MTAccount.getClientSecret());//宿主app的clientsecret
            }

            //设备型号
            appClientInfo.setClient_model(AccountSdkAppUtils.getDeviceModel());
            appClientInfo.setDevice_name(AccountSdkAppUtils.getDeviceName());
            appClientInfo.setClient_os(AccountSdkAppUtils.getOsVersion());

            //登录历史
            String loginHistory = AccountSdkPersistentHistoryUserUtil.getLoginHistoryJson();
            // History that does not parse, or is not a JSON array, throws and is skipped, leaving
            // the field unset.
            if (!TextUtils.isEmpty(loginHistory)) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(loginHistory);
                    appClientInfo.setClient_login_history(jsonElement.getAsJsonArray());
                } catch (Exception e) {
                }
            }
            //可切换账号列表
            String listSwitchAccounts = MTAccount.getSwitchAccountList();
            if (!TextUtils.isEmpty(listSwitchAccounts)) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(listSwitchAccounts);
                    appClientInfo.setClient_switch_account_list(jsonElement.getAsJsonArray());
                } catch (Exception e) {
                }
            }

            //状态栏高度/标题栏高度
            int statusHeight = DeviceUtils.getStatusBarHeight(BaseApplication.getApplication());
            Resources resources = BaseApplication.getApplication().getResources();
            int titleHeight = resources.getDimensionPixelOffset(R.dimen.accountsdk_top_bar_height);//固定的标题栏高度
            // A status bar height of 0 is replaced by 20 as is; non-zero pixel heights are
            // converted with pxToDp, as is the fixed title bar height.
            if (statusHeight == 0) {
                //状态栏默认高度处理为20dp
                statusHeight = 20;
            } else {
                statusHeight = DeviceUtils.pxToDp(statusHeight);
            }
            appClientInfo.setStatus_bar_height(statusHeight);
            appClientInfo.setTitle_bar_height(DeviceUtils.pxToDp(titleHeight));
            jsData.put("clientInfo", AccountSdkJsonUtil.toJson(appClientInfo));
            //后台配置相关数据
            jsData.put("clientConfigs", AccountSdkJsonUtil.toJson(AccountSdkClientConfigs.getInstance()));
            return jsData;
        }

        /**
         * Returns true even when extra is null; onPostExecute checks extra itself.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (extra != null) {
                long t = System.currentTimeMillis();
                jsData = buildClientInfo(extra);
                AccountSdkLog.debug("init js data time " + (System.currentTimeMillis() - t));
            }
            return true;
        }

        /**
         * Headers are set before loadUrl so that they are in place when the first request is made;
         * a target of any other type is ignored.
         */
        @Override
        protected void onPostExecute(@NonNull Fragment fragment, Boolean aBoolean) {
            if (fragment instanceof AccountSdkWebViewFragment && extra != null) {
                ((AccountSdkWebViewFragment) fragment).setExtraHeaders(jsData);
                ((AccountSdkWebViewFragment) fragment).loadUrl(extra.url);
            }
        }
    }
}
