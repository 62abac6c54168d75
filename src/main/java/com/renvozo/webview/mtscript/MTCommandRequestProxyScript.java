/*
 * Proxies an HTTP GET or POST request from a web page through the host app's script listener and
 * sends the response back to the page's JavaScript. execute asks for the raw parameters and fills
 * a Model from their JSON. processRequest then uses the protocol URI host to pick POST or GET and
 * to decide whether a white-list check is needed, builds the parameters and headers, and passes
 * performRequest to KotlinKtx.executeRunnable. performRequest calls the listener, checks that the
 * reply is JSON, may cache it, posts either the data or code 110 to the page, and sends loading
 * and failure callbacks through runOnMainThread. The requestUrl field is written by processRequest
 * and read later by performRequest and dispatchRequestUrl.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.KotlinKtx;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MTCommandRequestProxyScript extends MTScript {
    private static final String TAG = "CommonWebView[MTCommandRequestProxyScript]";

    /**
     * Holds model.url, plus the query string for GET. Because it is a field rather than a local,
     * later reads see whatever the most recent processRequest stored.
     */
    private String requestUrl; // 请求接口名

    public MTCommandRequestProxyScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    /**
     * 解析参数，用于网络请求
     */
    private HashMap<String, String> parseData(String str) {
        HashMap<String, String> data = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(str);
            Iterator keys = obj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = obj.optString(key);
                if (!TextUtils.isEmpty(key)) {
                    if (data == null) {
                        data = new HashMap<>();
                    }
                    data.put(key, value);
                }
            }
        } catch (Exception e) {
            Utils.logError("CommonWebView", e.toString(), e);
        }
        return data;
    }

    /**
     * Unlike parseData, this drops entries whose value is empty, so {"X":"y","Z":""} gives {X=y}.
     * Both empty input and "{}" give null instead of an empty map.
     */
    private HashMap<String, String> parseHeaders(String headers) {
        HashMap<String, String> headerMaps = null;
        if (TextUtils.isEmpty(headers)) {
            return null;
        }
        if ("{}".equals(headers)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(headers);

            Iterator keys = obj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = obj.optString(key);
                if (!TextUtils.isEmpty(key)
                        && !TextUtils.isEmpty(value)) {
                    if (headerMaps == null) {
                        headerMaps = new HashMap<>();
                    }
                    headerMaps.put(key, value);
                }
            }

        } catch (Exception e) {
            Utils.logError("CommonWebView", e.toString(), e);
        }
        return headerMaps;
    }

    /**
     * Filled by hand from the raw JSON in execute. Missing keys become empty strings, false or 0
     * through the opt getters, and invalid JSON leaves every field at its Java default.
     */
    public static class Model implements UnProguard {
        public String data;
        public String url;
        public String cache_key;
        public boolean show_loading;
        public boolean show_error;
        public String headers;
        public int timeoutInterval;

        @Override
        public String toString() {
            return "Model{" +
                    "data='" + data + '\'' +
                    ", url='" + url + '\'' +
                    ", cache_key='" + cache_key + '\'' +
                    ", show_loading=" + show_loading +
                    ", show_error=" + show_error +
                    ", headers='" + headers + '\'' +
                    ", timeoutInterval=" + timeoutInterval +
                    '}';
        }
    }

    @Override
    public boolean execute() {

        // Overrides onReceiveRawValue so the Model is built field by field from the raw string
        // instead of through the Model.class mapping.
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            protected void onReceiveRawValue(final String value) {
                // A null raw value ends processing with no request, no loading change and no
                // message to the page.
                if (value == null) {
                    return;
                }
                Model model = new Model();
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    model.data = jsonObject.optString("data");
                    model.url = jsonObject.optString("url");
                    model.cache_key = jsonObject.optString("cache_key");
                    model.show_loading = jsonObject.optBoolean("show_loading");
                    model.show_error = jsonObject.optBoolean("show_error");
                    model.headers = jsonObject.optString("headers");
                    model.timeoutInterval = jsonObject.optInt("timeoutInterval");
                } catch (Exception e) {
                }
                // Also reached after a parse failure. The model's url is then null, so
                // processRequest stops at its empty-url check.
                onReceiveValue(model);
            }

            @Override
            public void onReceiveValue(Model model) {
                Utils.logDebug(TAG, "onReceiveValue:" + model);
                processRequest(model);
            }
        });
        // Returns true whatever the later request outcome.
        return true;
    }

    /**
     * The host picks the mode. "postproxy" means POST; "mtpostproxy" means POST with a white-list
     * check; "mtgetproxy" means GET with the check; any other host means GET without it. Returns
     * true when the white-list check rejects the page (nothing is posted back) or when the request
     * is dispatched, and false when the URI is null or the url is empty.
     */
    final boolean processRequest(Model model) {
        String debugMsg;
        Uri uri = getProtocolUri();
        if (uri == null) {
            debugMsg = "uri == null , return";
        } else {
            boolean isPostRequest;
            boolean isNeedWhite;
            String method = uri.getHost();
            isPostRequest = "postproxy".equalsIgnoreCase(method) || "mtpostproxy".equalsIgnoreCase(method);
            isNeedWhite = "mtgetproxy".equalsIgnoreCase(method) || "mtpostproxy".equalsIgnoreCase(method);
            if (isNeedWhite && !isWhiteListHost()) {
                Utils.logWarn(TAG, "current url is not in WHITE LIST.");
                return true;
            }
            requestUrl = model.url;
            if (TextUtils.isEmpty(requestUrl)) {
                debugMsg = "mRequestURL isEmpty , return";
            } else {
                final boolean show_error = model.show_error;
                final boolean show_loading = model.show_loading;
                final String cache_key = model.cache_key;
                final NetworkConfig config = new NetworkConfig();
                config.whiteListRequired = isNeedWhite;
                config.url = model.url;
                // Loading is shown before dispatch. performRequest hides it only when this same
                // show_loading flag is true.
                if (show_loading && scriptListener != null) {
                    scriptListener.onLoadingStateChanged(getActivity(), true);
                }

                HashMap<String, String> params = parseData(model.data);
                final HashMap<String, String> bodyParams;
                if (isPostRequest) {
                    config.params = params;
                    bodyParams = params;
                } else {
                    // GET: the parameters go into the request URL instead of the body
                    String query = buildQueryString(params);
                    // config.params gets the parsed map in both branches, so NetworkConfig carries
                    // the parameters even for GET.
                    config.params = params;
                    if (!TextUtils.isEmpty(query)) {
                        requestUrl += query;
                    }
                    bodyParams = null;
                }
                // Zero or negative values leave the timeout that NetworkConfig starts with.
                if (model.timeoutInterval > 0) {
                    config.timeout = model.timeoutInterval;
                }

                final HashMap headerMaps = parseHeaders(model.headers);
                KotlinKtx.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        performRequest(isPostRequest, bodyParams, headerMaps, config, cache_key, show_loading, show_error);
                    }
                });
                return true;
            }
        }
        Utils.logWarn(TAG, debugMsg);
        return false;
    }

    /**
     * Skips entries with an empty key or value. Only values go through Uri.encode. Parameters
     * follow HashMap iteration order, not JSON order. Returns null when nothing qualifies, so the
     * caller appends nothing. For example {a:"1", b:""} gives "?a=1".
     */
    private String buildQueryString(HashMap<String, String> queryParams) {
        String data = null;
        if (queryParams == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (TextUtils.isEmpty(data)) {
                data = "?" + entry.getKey() + "=" + Uri.encode(entry.getValue());
            } else {
                data += "&" + entry.getKey() + "=" + Uri.encode(entry.getValue());
            }
        }
        return data;
    }

    /**
     * The response is inserted as a raw JavaScript expression. Here it has already passed the JSON
     * check, so it reads as an object literal. For example {"x":1} with handler code h gives
     * javascript:MTJs.postMessage({handler: h, data: {"x":1}});. Empty input becomes an empty JS
     * string literal.
     */
    private String buildPostMessageScript(String responseData) {
        if (TextUtils.isEmpty(responseData)) {
            responseData = " '' ";
        }
        return "javascript:MTJs.postMessage({handler: " + getHandlerCode() + ", data: " + responseData + "});";
    }

    /**
     * The response stays null when the network is unavailable or no listener is set. That sends
     * the flow into the failure branch, which posts code 110. Both calls use the requestUrl field,
     * not config.url, so GET includes the built query string.
     */
    private void performRequest(boolean isPostRequest, HashMap<String, String> bodyParams, HashMap<String, String> headerMaps, NetworkConfig config, String cache_key, boolean show_loading, boolean show_error) {
        String response = null;
        Utils.logDebug(TAG, "start request");
        if (NetUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            if (isPostRequest) {
                if (scriptListener != null) {
                    response = scriptListener.onHttpPost(getActivity(), requestUrl, bodyParams, headerMaps, config);
                }
            } else {
                if (scriptListener != null) {
                    response = scriptListener.onHttpGet(getActivity(), requestUrl, headerMaps, config);
                }
            }
        } else {
            Utils.logInfo(TAG, "NetUtils.canNetworking == false");
        }

        if (response != null && MTCommandWebH5Utils.isValidJson(response)) {
            Utils.logDebug(TAG, "request data is valid");
            // The JSON is saved under cache_key only when a key was supplied.
            if (!TextUtils.isEmpty(cache_key) && !TextUtils.isEmpty(response)) {
                MTCommandWebH5Utils.saveKeyValueToFile(cache_key, response);
            }
            doJsPostMessage(buildPostMessageScript(response));
            // Loading is hidden in both the success and failure branches. The hide goes through
            // runOnMainThread because this method runs inside the runnable passed to
            // KotlinKtx.executeRunnable.
            if (show_loading) {
                hideLoadingOnMainThread();
            }
        } else {
            Utils.logWarn(TAG, "request data is not valid" + response);
            doJsPostMessage(MTJavaScriptFactory.createPostCodeJs(getHandlerCode(), 110));
            if (show_loading) {
                hideLoadingOnMainThread();
            }
            // onRequestFailed receives requestUrl, which for GET already has the query string
            // appended.
            if (show_error) {
                dispatchRequestUrlOnMainThread();
            }
        }
    }

    /**
     * Wraps dispatchRequestUrl so the listener's failure callback goes through runOnMainThread.
     */
    private void dispatchRequestUrlOnMainThread() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchRequestUrl();
            }
        });
    }

    private void dispatchRequestUrl() {
        if (null != scriptListener) {
            scriptListener.onRequestFailed(getActivity(), getWebView(), requestUrl);
        }
    }

    /**
     * Wraps hideLoading so the loading-state change goes through runOnMainThread, matching the
     * show call made in processRequest.
     */
    private void hideLoadingOnMainThread() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    private void hideLoading() {
        if (scriptListener != null) {
            scriptListener.onLoadingStateChanged(getActivity(), false);
        }
    }

}
