package com.renvozo.webview.listener;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.fragment.RequestPermissionDialogFragment;
import com.renvozo.webview.fragment.WebViewPermissionBean;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.renvozo.webview.protocol.ToastProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The host side of the page commands: what the web view asks its host to do (share, open pages, camera,
 * album, requests, loading state, permissions). Every method has a default, so a host overrides only
 * what it handles.
 */
public interface MTCommandScriptListener {

    default void onWebViewShare(Context context, String shareUrl, String imageUrl, String title, String desc, ShareCallback callback) {
    }

    default void onWebViewSharePhoto(Context context, String shareUrl, String imageUrl, int type, ShareCallback callback) {
    }

    default void onOpenWebViewActivity(Context context, boolean isLocalURL, String url, String title, OpenWebViewConfig extraArgs) {
    }

    default boolean onOpenCamera(Context context, String js) {
        return false;
    }

    default boolean onOpenAlbum(Context context, String js) {
        return false;
    }

    /**
     * Downloads url to filePath; the default has no downloader and reports a failure.
     */
    default void onDownloadFile(Context context, String url, String filePath, DownloadCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Posts the form and returns the response body, or null on any failure. Runs off the main thread.
     */
    default String onHttpPost(Context context, String url, HashMap<String, String> params, HashMap<String, String> header, NetworkConfig config) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return HttpHolder.execute(new Request.Builder().url(url).post(form.build()), header, config);
    }

    /**
     * Gets url and returns the response body, or null on any failure. Runs off the main thread.
     */
    default String onHttpGet(Context context, String url, HashMap<String, String> header, NetworkConfig config) {
        return HttpHolder.execute(new Request.Builder().url(url).get(), header, config);
    }

    default void onRequestFailed(Activity activity, CommonWebView webView, String url) {
    }

    default void onReceivedFavicon(Context context, WebView webView, String favicon) {
    }

    default void onWebViewRequest(Context context, String url, HashMap<String, String> params) {
    }

    default void onTitleBarStateChanged(Context context, boolean enabled) {
    }

    default void onLoadingStateChanged(Context context, boolean enabled) {
    }

    default void showModularLoading(Context context, boolean show) {
    }

    /**
     * Asks for the permissions with the web view's explaining dialog; the callback gets the results.
     */
    default void requestPermissions(FragmentActivity activity, List<WebViewPermissionBean> permissions,
                                    RequestPermissionDialogFragment.RequestPermissionCallback callback) {
        new RequestPermissionDialogFragment(permissions, callback)
                .show(activity.getSupportFragmentManager(), "RequestPermissionDialogFragment");
    }

    /**
     * The page asked to close; the default finishes the activity.
     */
    default void onClose(Activity activity) {
        activity.finish();
    }

    /**
     * @return true when the host showed the toast itself
     */
    default boolean onShowToast(ToastProtocol.ToastData data) {
        return false;
    }

    default void onHideToast() {
    }

    /**
     * Extra fields for the page's app info; null adds none.
     */
    default Map<String, Object> getAppInfoParams() {
        return null;
    }

    /**
     * A whole system info for the page in place of the generated one; null keeps the generated one.
     */
    default Map<String, Object> provideSystemInfo() {
        return null;
    }

    default void onSoftInputModeChanged(int softInputMode) {
    }

    interface ShareCallback {
        void onShareResult(boolean success);
    }

    interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * The shared client of the default requests.
     */
    final class HttpHolder {
        private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        private HttpHolder() {
        }

        static String execute(Request.Builder builder, HashMap<String, String> header, NetworkConfig config) {
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            OkHttpClient client = CLIENT;
            if (config != null && config.timeout > 0) {
                client = CLIENT.newBuilder().callTimeout(config.timeout, TimeUnit.MILLISECONDS).build();
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                return body.string();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
