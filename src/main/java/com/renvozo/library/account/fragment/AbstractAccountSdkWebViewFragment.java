/*
 * Hosts a CommonWebView for account pages inside a fragment and wires its clients, page listener
 * and command-script listener to the fragment. onCreate reads the AccountSdkExtra from the
 * arguments and builds the script listener, so setWebView and loadUrl must run after it:
 * setWebView installs whatever scriptListener holds at that moment, and requestUrl dereferences
 * extra. Page events flow through webViewListener, which adjusts window flags, clears history on
 * request and passes custom-scheme URLs to the subclass's handleCustomUrl. Commands from page
 * script (camera, album, download, HTTP GET/POST) arrive through MTAccountCommandScriptListener
 * and run in the private helpers below it, and the back key is first offered to the page's script
 * before any native back step.
 */
package com.renvozo.library.account.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.grace.http.HttpClientParameters;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.callback.FileResponseCallback;
import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.http.AccountSdkHttpUtils;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.provider.ProviderUtil;
import com.renvozo.library.account.util.AccountSdkAppUtils;
import com.renvozo.library.account.util.AccountSdkFileValidateUtil;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the custom URL scheme and decide what each URL in that scheme does;
 * page-loaded and page-error hooks are empty by default.
 */
public abstract class AbstractAccountSdkWebViewFragment extends AccountSdkBaseFragment {
    /**
     * Path generated by openCamera for the latest capture request; it stays null until openCamera
     * has run once.
     */
    protected String cameraImagePath = null;

    /**
     * When true, the next onPageFinished clears the WebView history and resets this flag, so back
     * navigation cannot reach pages loaded before that point.
     */
    protected boolean clearHistoryPending = false;

    protected CommonWebView webView;
    protected AccountSdkExtra extra;
    /**
     * Sent with each request only when extra.mIsInitMTAppClientInfo is true; otherwise requestUrl
     * passes null headers.
     */
    private HashMap<String, String> extraHeaders;
    private MTAccountCommandScriptListener scriptListener;
    protected boolean isSdkLoading = false;

    protected void setExtraHeaders(HashMap<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    /**
     * Reassigning the same WebView is a no-op, so clients and listeners are installed once per
     * instance. The listener and script listener are read at call time, so calling this before
     * onCreate would install a null script listener.
     */
    protected void setWebView(CommonWebView webView) {
        if (webView != this.webView) {
            this.webView = webView;
            webView.setWebViewClient(new CommonWebViewClient() {
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Returning true tells the WebView the renderer crash was handled, so the app
                    // process keeps running; the dead view is detached and destroyed because it
                    // cannot be reused.
                    if (view != null) {
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        view.destroy();
                    }
                    return true;
                }
            });
            webView.setWebChromeClient(new CommonWebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Location access is granted only when the origin passes isTrustedUrl, and the
                    // false retain argument means the decision is not remembered for later
                    // prompts.
                    callback.invoke(origin, MTCommandWebH5Utils.isTrustedUrl(origin), false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            });
            webView.setCommonWebViewListener(webViewListener);
            webView.setMTCommandScriptListener(scriptListener);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    protected void loadUrl(String url) {
        requestUrl(url);
    }

    /* -------- lifecycle -------- */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle; only a missing extra inside it falls back to a default built from the
        // client id.
        extra = getArguments().getParcelable(AccountSdkExtra.class.getSimpleName());
        if (extra == null) {
            extra = new AccountSdkExtra(MTAccount.getClientId());
        }
        // The listener keeps only a weak reference to the fragment, so the WebView holding it does
        // not keep the fragment alive.
        scriptListener = new MTAccountCommandScriptListener(this);
    }

    @Override
    public void onStop() {
        AccountSdkLog.debug("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AccountSdkLog.debug("onDestroy start");
        if (webView != null) {
            // Listeners are detached before teardown so late page or script callbacks cannot reach
            // a fragment that is being destroyed.
            webView.setCommonWebViewListener(null);
            webView.setMTCommandScriptListener(null);
            if (scriptListener != null) {
                scriptListener = null;
            }
            ViewParent parent = webView.getParent();
            // The view is removed from its parent before destroy, since a WebView still attached
            // to a window should not be destroyed.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.clearHistory();
            webView.removeAllViews();
            // The field is nulled only when destroy completes; a throwing destroy leaves the
            // reference in place and teardown continues to super.onDestroy.
            try {
                webView.destroy();
                webView = null;
            } catch (Throwable e) {
            }
        }
        super.onDestroy();

        AccountSdkLog.debug("onDestroy end");
    }

    @Override
    public void onPause() {
        super.onPause();
        AccountSdkLog.debug("onPause start");
        if (webView != null) {
            webView.onPause();
        }
        AccountSdkLog.debug("onPause end");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 371:
                // An empty results array means the request was cancelled, which is treated like a
                // denial and shows the camera toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.accountsdk_tip_permission_camera);
                } else {
                    openCamera();
                }
                break;
            case 9:
                // If request is cancelled, the result arrays are empty.
                boolean isAllGranted = true;
                // Stops at the first denied entry. Example: results {GRANTED, DENIED} set
                // isAllGranted false and show the storage toast; an empty array leaves it true, so
                // a cancelled request shows nothing.
                for (int index = 0, size = grantResults.length; index < size; ++index) {
                    // 用户不同意授权
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (!isAllGranted) {
                    showToast(R.string.accountsdk_tip_permission_sd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Native history step only: returns true after goBack when the WebView has history, false
     * otherwise so the caller can handle the press.
     */
    public boolean handleBackPressed() {
        if (webView != null && AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.info("----- onBack canGoBack?" + webView.canGoBack());
        }
        if (webView != null && webView.canGoBack()) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("---- WebView.goBack()");
            }
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands the back decision to the page via dispatchBackEvent and reports it consumed whenever a
     * WebView exists, even though the outcome is decided asynchronously.
     */
    public boolean handleBackKey() {
        if (webView != null) {
            dispatchBackEvent();
            return true;
        }
        return false;
    }

    protected void onPageLoaded(WebView webView, String url) {

    }

    protected void onPageError() {

    }

    public abstract boolean handleCustomUrl(String url);

    /* -------- internal -------- */
    private void dispatchBackEvent() {
        // Local pages, or a non-empty OAuth callback prompt, get the back event dispatched
        // straight to the page's bridge without first checking for window.APP.
        if ((extra != null && extra.mIsLocalUrl)
                || !TextUtils.isEmpty(AccountSdkWebViewActivity.getOauthCallbackEndPrompt())) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("back javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
            }
            webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
        } else {
            // Asks the page whether window.APP is defined; the answer comes back asynchronously as
            // a JavaScript result string and is handled in onBackCheckResult.
            webView.executeJavascript("(typeof window.APP != \"undefined\")", result -> onBackCheckResult(result));
        }
    }

    private void onBackCheckResult(String result) {
        boolean isH5VersionEnable;
        try {
            // Boolean.parseBoolean returns true only for "true" in any case, so a result of
            // "false", "null" or an empty string takes the native back path below.
            isH5VersionEnable = Boolean.parseBoolean(result);
        } catch (Exception e) {
            AccountSdkLog.printException(e.toString(), e);
            isH5VersionEnable = true;
        }

        if (!isH5VersionEnable) {
            if (webView.canGoBack()) {
                // If the current URL equals the URL this screen was opened with, the activity
                // finishes instead of going back. Example: extra.url is A, the user navigated to
                // B, then back to A; canGoBack is true, but A equals extra.url, so the screen
                // closes.
                boolean isOnPageStarted = false;
                String url = webView.getUrl();
                if (extra != null) {
                    String urlFinish = extra.url;
                    isOnPageStarted = !(url == null || !url.equals(urlFinish));
                }
                if (isOnPageStarted) {
                    finishActivity();
                } else {
                    webView.goBack();
                }
            } else {
                finishActivity();
            }
        } else {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("back " + result);
            }
            // A page that defines window.APP receives the back event and decides for itself what
            // back means.
            webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
        }
    }

    private void requestUrl(String url) {
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("requestURL url=" + url);
        }
        if (extra.mIsLocalUrl) {
            if (!URLUtil.isFileUrl(url)
                    && !TextUtils.isEmpty(url)
                    && !URLUtil.isContentUrl(url)) {
                url = "file://" + url;
            }
            // Local pages are requested with the module name and assets path from extra so the
            // WebView can resolve them from the local module.
            webView.request(url,
                    extra.mLocalModular,
                    extra.mLocalModularAssetsPath,
                    null,
                    extra.mIsInitMTAppClientInfo ? extraHeaders : null);
        } else {
            webView.request(url, extra.mIsInitMTAppClientInfo ? extraHeaders : null);
        }
    }

    /**
     * Static so it holds no implicit reference to the fragment; callbacks that need the fragment
     * look it up through the weak reference and do nothing when it is gone. Download and HTTP
     * commands need no fragment and go to static helpers.
     */
    private static class MTAccountCommandScriptListener implements MTCommandScriptListener {
        private final WeakReference<AbstractAccountSdkWebViewFragment> fragmentRef;

        public MTAccountCommandScriptListener(AbstractAccountSdkWebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onWebViewShare(Context context, String shareUrl, String imageUrl,
                                   String title, String desc, ShareCallback callback) {

        }

        @Override
        public void onOpenWebViewActivity(Context context, boolean isLocalURL, String url, String title,
                                          OpenWebViewConfig extraArgs) {
            // Each opened page gets a fresh extra rather than a copy of this fragment's, so
            // settings of the current screen do not carry over.
            final AccountSdkExtra extra = new AccountSdkExtra(MTAccount.getClientId());
            if (isLocalURL) {
                // Local targets are resolved through getLocalUrl and get the module settings and
                // client-info headers; remote targets only keep the URL.
                extra.url = AccountSdkWebViewActivity.getLocalUrl(url);
                extra.mIsLocalUrl = true;
                extra.mLocalModular = MTAccount.getLocalModular();
                extra.mIsInitMTAppClientInfo = true;
                extra.mLocalModularAssetsPath = MTAccount.getLocalModularAssetsPath();
            } else {
                extra.url = url;
                extra.mIsLocalUrl = false;
            }
            extra.mIsNoticeLogout = false;
            // The context is cast to Activity, so this command works only when the WebView was
            // created with an activity context.
            AccountSdkWebViewActivity.start((Activity) context, extra, -1);
        }

        @Override
        public boolean onOpenCamera(Context context, String js) {
            AbstractAccountSdkWebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleCameraCommand(js);
            }
            // Reports the command as handled even when the fragment has been collected and nothing
            // was started.
            return true;
        }

        @Override
        public boolean onOpenAlbum(Context context, String js) {
            AbstractAccountSdkWebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.openImagePicker(js);
            }
            return true;
        }

        @Override
        public void onDownloadFile(Context context, String url, String filePath, DownloadCallback callback) {
            downloadFile(url, filePath, callback);
        }

        @Override
        public String onHttpPost(Context context, String url, HashMap<String, String> param,
                                 HashMap<String, String> header, NetworkConfig config) {
            // POST passes encode=false, so common parameters go into the form map instead of the
            // URL.
            return sendRequest(url, param, header, config, false);
        }

        @Override
        public String onHttpGet(Context context, String url, HashMap<String, String> header, NetworkConfig config) {
            // GET passes no form map and encode=true, so common parameters are appended to the
            // URL.
            return sendRequest(url, null, header, config, true);
        }

        @Override
        public void onReceivedFavicon(Context context, WebView webView, String favicon) {

        }

        @Override
        public void onWebViewRequest(Context context, String url, HashMap<String, String> params) {

        }

        @Override
        public void onTitleBarStateChanged(Context context, boolean enabled) {

        }

        @Override
        public void onLoadingStateChanged(Context context, boolean enabled) {

        }

        @Override
        public void onWebViewSharePhoto(Context context, String shareUrl, String imageUrl, int type,
                                        ShareCallback callback) {

        }
    }

    /**
     * Result handler of the camera permission dialog built in openCameraForType; an empty results
     * array counts as denied.
     */
    private void onCameraPermissionResult(List<String> permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showToast(R.string.accountsdk_tip_permission_camera);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The path is stored before the capture starts so the code that receives the result can
        // find the image at cameraImagePath.
        cameraImagePath = FileNameGenerator.generateImagePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera app receives a FileProvider content URI with read and write grants, since it
        // cannot write to a raw file path owned by this app.
        Uri imageUri = FileProvider.getUriForFile(activity, ProviderUtil.getFileProviderAuthority(activity),
                new File(cameraImagePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, 680);
    }

    private void openImagePicker(String js) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        startImagePicker(activity, js);
    }

    @SuppressLint({"ClassVerificationFailure", "NewApi"})
    private void startImagePicker(Activity activity, String js) {
        // Only "idcard-front" and "idcard-back" set this flag; malformed JSON is logged and leaves
        // the type empty, which falls through to the general picker.
        boolean isIdcard = false;

        String jsValue = "";
        if (!TextUtils.isEmpty(js)) {
            try {
                JSONObject jsonObject = new JSONObject(js);
                jsValue = jsonObject.optString("type");
                if (!TextUtils.isEmpty(jsValue)) {
                    if (jsValue.equals("idcard-front") || jsValue.equals("idcard-back")) {
                        isIdcard = true;
                    }
                }
            } catch (JSONException e) {
                AccountSdkLog.printException(e.toString(), e);
            }
        }
        try {
            Intent intent;

            // The system photo picker is used on API 33 and up, and on API 30 to 32 when the R SDK
            // extension is at least 2; otherwise the document picker filtered to images is used.
            if (Build.VERSION.SDK_INT >= 33) {
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            } else if (Build.VERSION.SDK_INT >= 30) {
                if (SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
                    intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                }
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            }

            intent.setType("image/*");
            String title = activity.getString(R.string.accountsdk_choose_file);
            // The chooser wrapper is used only below a threshold: Q for one manufacturer, R for
            // all others. Example: on API 29, that manufacturer gets no chooser (29 < 29 is false)
            // while others get one (29 < 30).
            boolean useChooser = Build.VERSION.SDK_INT < ("vivo".equalsIgnoreCase(Build.MANUFACTURER)
                    ? Build.VERSION_CODES.Q : Build.VERSION_CODES.R);

            if (useChooser) {
                intent = Intent.createChooser(intent, title);
            }
            // The request code tells the result handler which flow the image belongs to: handheld
            // document photos 370, ID card sides 369, anything else 681.
            if ("idcard-handheld".equals(jsValue) || "passport-handheld".equals(jsValue)) {
                activity.startActivityForResult(intent, 370);
            } else if (isIdcard) {
                //打开相册
                activity.startActivityForResult(intent, 369);
            } else {
                activity.startActivityForResult(intent, 681);
            }
        } catch (Exception e) {
            // Failures such as no activity able to handle the intent are logged and nothing is
            // started.
            AccountSdkLog.printException(e.toString(), e);
        }
    }

    private void handleCameraCommand(String js) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            openCameraForType(activity, js);
        }
    }

    /**
     * Known types open the SDK camera with a mode number and request code 368: front 1, back 2,
     * passport 3, both handheld types 4, face 5.
     */
    private void openCameraForType(FragmentActivity activity, String js) {
        boolean isTypeValid = false;
        String jsValue = "";
        if (!TextUtils.isEmpty(js)) {
            try {
                JSONObject jsonObject = new JSONObject(js);
                jsValue = jsonObject.optString("type");

                if (!TextUtils.isEmpty(jsValue)) {
                    // any non-empty type counts as handled, even an unknown one
                    isTypeValid = true;
                    switch (jsValue) {
                        case "idcard-front":
                            AccountSdkCameraActivity.start(activity, 1, 368);
                            break;
                        case "idcard-back":
                            AccountSdkCameraActivity.start(activity, 2, 368);
                            break;
                        case "idcard-handheld":
                            AccountSdkCameraActivity.start(activity, 4, 368);
                            break;
                        case "passport":
                            AccountSdkCameraActivity.start(activity, 3, 368);
                            break;
                        case "passport-handheld":
                            AccountSdkCameraActivity.start(activity, 4, 368);
                            break;
                        case "face":
                            AccountSdkCameraActivity.start(activity, 5, 368);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                AccountSdkLog.printException(e.toString(), e);
            }
        }

        // Reached when js is empty, its JSON is malformed or its type is empty; the dialog asks
        // for the camera permission and, if granted, openCamera takes a plain photo.
        if (!isTypeValid) {
            List<AccountPermissionBean> accountPermissionBeans = new ArrayList<>();
            String permission = Manifest.permission.CAMERA;
            String title = getString(R.string.account_camera_permission_title);
            String desc = getString(R.string.account_camera_permission_desc, AccountSdkAppUtils.getAppName(activity));
            accountPermissionBeans.add(new AccountPermissionBean(permission, title, desc));
            RequestPermissionDialogFragment requestDialog = new RequestPermissionDialogFragment(accountPermissionBeans,
                    (permissions, grantResults) -> onCameraPermissionResult(permissions, grantResults));
            requestDialog.show(activity.getSupportFragmentManager(), "RequestPermissionDialogFragment");
        }
    }

    /**
     * Runs asynchronously and reports through the callback, which may be null; parent directories
     * are created first when the target file does not exist yet.
     */
    private static void downloadFile(String url, String filePath, MTCommandScriptListener.DownloadCallback callback) {
        final HttpRequest httpRequest = new HttpRequest();
        File file = new File(filePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        AccountSdkLog.debug(url);
        AccountSdkLog.debug(filePath);
        httpRequest.setUrl(url);
        AccountSdkHttpUtils.getClient().requestAsync(httpRequest, new FileResponseCallback(filePath) {
            @Override
            public void onWriteFinish(long total, long contentLength, long speed) {
                AccountSdkLog.debug("onWriteFinish success");
                // A finished write counts as success only if the file validates against its source
                // URL; otherwise the partial or invalid file is deleted before onFailure is
                // reported.
                if (AccountSdkFileValidateUtil.validateFile(BaseApplication.getApplication(), file, url)) {
                    AccountSdkLog.debug("validate success");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    AccountSdkLog.debug("validate false");
                    if (file.exists()) {
                        AccountSdkLog.debug("validate false " + file.delete());
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onException(HttpRequest httpRequest, int offset, Exception e) {
                // Network or write errors report failure without deleting the target file.
                AccountSdkLog.debug("error" + e.toString());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onWriteProgress(long total, long contentLength, long speed) {
            }

            @Override
            public void onWriteStart(long total, long contentLength) {

            }
        });
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not be called on the main
     * thread; it returns the body, or null when the body is empty or the request threw.
     */
    private static String sendRequest(String url, HashMap<String, String> param, HashMap<String, String> header,
                                      NetworkConfig config, boolean encode) {
        // Only the connect timeout is taken from config, and it is set on the client returned by
        // getClient rather than on this request.
        if (config != null) { // add config
            HttpClientParameters params = new HttpClientParameters();
            params.setConnectTimeout(config.connectTimeout);

            AccountSdkHttpUtils.getClient().setParameters(params);
        }

        String result = "";
        HttpRequest httpRequest = new HttpRequest();
        if (param != null && !param.isEmpty()) {
            for (Map.Entry<String, String> item : param.entrySet()) {
                // Null form values become empty strings before common parameters or form fields
                // are built from the map.
                if (item.getValue() == null) {
                    item.setValue("");
                }
            }
        }

        String access_token = null;
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> item : header.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                // The caller's Access-Token header value is remembered so resolveAccessToken can
                // decide the token actually sent; all headers, including that one, are copied to
                // the request.
                if ("Access-Token".equals(key)) {
                    access_token = value;
                }
                httpRequest.addHeader(key, value);
            }
        }
        access_token = AccountSdkHttpUtils.resolveAccessToken(access_token);
        // The resolved token is added only when non-empty and is also passed to the
        // common-parameter builders below.
        if (!TextUtils.isEmpty(access_token)) {
            httpRequest.addHeader("Access-Token", access_token);
        }
        if (encode) {
            // For GET the URL is rebuilt with common parameters, with the code verifier from
            // config when one is given.
            String weixinCodeVerifier = config != null ? config.weixinCodeVerifier : null;
            url = AccountSdkHttpUtils.buildUrlWithCommonParams(url, access_token, weixinCodeVerifier, true);
        } else {
            AccountSdkHttpUtils.addCommonParams(url, access_token, param, true);
        }
        httpRequest.setUrl(url);

        // Form fields are added after the common-parameter step so they include whatever that step
        // put into the map.
        if (param != null && !param.isEmpty()) {
            for (Map.Entry<String, String> item : param.entrySet()) {
                httpRequest.addForm(item.getKey(), item.getValue());
            }
        }

        try {
            result = AccountSdkHttpUtils.getClient().requestSync(httpRequest).bodyString();
        } catch (Exception e) {
            AccountSdkLog.error(e.getMessage());
        }
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug(result);
        }
        return TextUtils.isEmpty(result) ? null : result;
    }

    /**
     * Created with the fragment instance, so it exists before setWebView installs it; its
     * callbacks reach the fragment's state through the enclosing instance.
     */
    CommonWebViewListener webViewListener = new CommonWebViewListener() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("onPageStarted->url=" + url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String currentURL) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("onPageFinished url=" + currentURL);
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // 优化密码输入框截屏
            boolean isScreenshotSecure = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
            if (currentURL.contains("password/modify") || currentURL.contains("forget/setting_password")) {
                if (!isScreenshotSecure) {
                    // 禁止屏幕截屏
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else {
                if (isScreenshotSecure) {
                    // 允许屏幕截屏
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }

            // Profile pages resize the window for the soft keyboard; every other page pans, and
            // the mode is reset on each page finish.
            if (currentURL.contains("index.html#/profile")
                    || currentURL.contains("index.html#/binding/profile")) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            // History is cleared once the new page has finished loading, so that page becomes the
            // oldest entry and back cannot return past it.
            if (clearHistoryPending) {
                webView.clearHistory();
                clearHistoryPending = false;
            }
            // Subclass hook runs last, after window flags, input mode and history have been
            // updated for the new URL.
            onPageLoaded(webView, currentURL);
        }

        @Override
        public boolean shouldOverrideUrlLoading(CommonWebView webView, Uri uri) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            }

            String scheme = uri.getScheme();
            String customScheme = getCustomScheme();
            // An empty custom scheme matches nothing, so every URL then loads normally; for a
            // matching scheme the subclass's answer decides whether loading is overridden.
            if (!TextUtils.isEmpty(customScheme) && customScheme.equals(scheme)) {
                return handleCustomUrl(uri.toString());
            } else {
                return false;
            }
        }

        @Override
        public boolean interceptCustomScheme(CommonWebView webView, Uri uri) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            }
            String scheme = uri.getScheme();
            String customScheme = getCustomScheme();
            // Unlike shouldOverrideUrlLoading, a custom-scheme URL the subclass declines is still
            // reported as handled, so it is dropped and never loaded.
            if (!TextUtils.isEmpty(customScheme) && customScheme.equals(scheme)) {
                boolean isHandled = handleCustomUrl(uri.toString());
                if (!isHandled) {
                    if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                        AccountSdkLog.debug("Protocol abandoned");
                    }
                    isHandled = true;
                }
                return isHandled;
            } else {
                return false;
            }
        }

        @Override
        public boolean onInterceptWebView(CommonWebView webView) {
            return false;
        }

        @Override
        public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The view is made visible so the error page is shown even if it was hidden while
            // loading.
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            // implement by subclass
            onPageError();
        }
    };

    /**
     * Scheme whose URLs are routed to handleCustomUrl instead of loading in the WebView; null or
     * empty disables that routing.
     */
    public abstract String getCustomScheme();
}
