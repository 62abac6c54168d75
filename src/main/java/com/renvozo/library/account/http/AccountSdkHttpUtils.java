/*
 * Builds the parameters shared by account requests and signs them. putCommonParams fills in
 * device, app and SDK fields without overwriting those the caller already set. signRequestParams
 * then orders the values by key, signs them with the url's path and the client secret, and adds
 * the sig fields to the same map. addCommonParams and prepareRequest run these two steps in that
 * order, and prepareRequest also moves the signed map onto the request.
 */
package com.renvozo.library.account.http;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.grace.http.HttpClient;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.secret.SigEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The account requests' common parameters and signature, and the shared client of the
 * statistics and web-page requests.
 */
public class AccountSdkHttpUtils {
    public static final String REFRESH_TOKEN_PATH = "/oauth/refresh_token.json";

    /**
     * Created once when the class loads, and the same instance is returned to every caller of
     * getClient.
     */
    private static final HttpClient CLIENT = new HttpClient();

    public static HttpClient getClient() {
        return CLIENT;
    }

    /** The parameters every account request carries, for this app's client id. */
    public static HashMap<String, String> getCommonParams() {
        return getCommonParamsWithClientId(MTAccount.getClientId());
    }

    public static HashMap<String, String> getCommonParamsWithClientId(String clientId) {
        HashMap<String, String> params = new HashMap<>();
        putCommonParams(params, clientId);
        return params;
    }

    /** Puts the common parameters into the given map (existing keys are kept). */
    public static void putCommonParams(Map<String, String> params, String clientId) {
        // Each key is set only when absent, so a caller's own value survives; for example, a map
        // already holding client_id=42 keeps 42.
        putIfAbsent(params, "client_id", clientId);
        putIfAbsent(params, "sdk_version", MTAccount.getSdkVersion());
        putIfAbsent(params, "os_type", "android");
        putIfAbsent(params, "client_os", String.valueOf(Build.VERSION.SDK_INT));
        putIfAbsent(params, "client_model", String.valueOf(Build.MODEL));
        putIfAbsent(params, "client_language", Locale.getDefault().toLanguageTag());
        putIfAbsent(params, "client_channel_id", MTAccount.getChannelId());
        putIfAbsent(params, "version", versionName());
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            // A null value is stored as an empty string, so the common keys added here never hold
            // null.
            params.put(key, value == null ? "" : value);
        }
    }

    /**
     * Any exception from the package manager yields an empty string, and a null versionName
     * becomes an empty string in putIfAbsent.
     */
    private static String versionName() {
        try {
            return BaseApplication.getApplication().getPackageManager()
                    .getPackageInfo(BaseApplication.getApplication().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Adds the signature (sig, sigVersion, sigTime) of the url's path and the values. */
    public static void signRequestParams(String url, String accessToken, Map<String, String> params, boolean log) {
        String path = url == null ? "" : Uri.parse(url).getPath();
        // Copying into a TreeMap orders the values by key, so {b=2, a=1} gives [1, 2] whatever the
        // HashMap order; the keys themselves are not signed, and a null key throws here.
        List<String> values = new ArrayList<>(new TreeMap<>(params).values());
        SigEntity entity = SigEntity.generatorSig(path, values.toArray(new String[0]),
                MTAccount.getClientSecret(), System.currentTimeMillis());
        // When no signature entity comes back, params is left without sig fields and nothing
        // signals it.
        if (entity != null) {
            params.put("sig", entity.sig);
            params.put("sigVersion", entity.sigVersion);
            params.put("sigTime", entity.sigTime);
        }
        // Logging runs after signing, so the logged keys include sig, sigVersion and sigTime when
        // signing worked; the token is not shown.
        if (log) {
            logHttpRequest(url, accessToken, params, false);
        }
    }

    public static void signParams(String url, String accessToken, Map<String, String> params, boolean log) {
        signRequestParams(url, accessToken, params, log);
    }

    public static void addSignatureParams(String url, String accessToken, Map<String, String> params, boolean log) {
        signRequestParams(url, accessToken, params, log);
    }

    /** Adds the common parameters and the signature to params. */
    public static void addCommonParams(String url, String accessToken, Map<String, String> params, boolean log) {
        // The common parameters go in first so that the signature covers them; swapping the two
        // calls would leave them unsigned.
        putCommonParams(params, MTAccount.getClientId());
        signRequestParams(url, accessToken, params, log);
    }

    /** The url with the common parameters in its query. */
    public static String buildUrlWithCommonParams(String url, String accessToken, String extra, boolean log) {
        HashMap<String, String> params = getCommonParams();
        // Only a non-empty extra adds code_verifier; none of these query values is signed.
        if (!TextUtils.isEmpty(extra)) {
            params.put("code_verifier", extra);
        }
        // Parameters are appended after any query the url already has, so a key already in that
        // query appears twice.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        String out = builder.build().toString();
        if (log) {
            AccountSdkLog.debug("url: " + out);
        }
        return out;
    }

    /** The given token, else the logged-in user's. */
    public static String resolveAccessToken(String accessToken) {
        // An empty or null token falls back to the token stored for the application.
        if (!TextUtils.isEmpty(accessToken)) {
            return accessToken;
        }
        return AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication());
    }

    /**
     * Signs params and puts them on the request: in the query when asQuery, else as form fields.
     */
    public static void prepareRequest(HttpRequest request, boolean asQuery, String accessToken,
                                      HashMap<String, String> params, boolean log) {
        // Signing uses the url as it is before the parameters are appended below, so the signed
        // path is the same in both branches.
        signRequestParams(request.getUrl(), accessToken, params, log);
        // In both branches every entry goes onto the request, the sig fields included, and params
        // keeps them afterwards.
        if (asQuery) {
            Uri.Builder builder = Uri.parse(request.getUrl()).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            request.setUrl(builder.build().toString());
        } else {
            for (Map.Entry<String, String> e : params.entrySet()) {
                request.addForm(e.getKey(), e.getValue());
            }
        }
    }

    public static void logHttpRequest(String url, String accessToken, Map<String, String> params, boolean showToken) {
        // Only the keys are written, never the values, and the token appears only when showToken
        // is true.
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("request " + url + (showToken ? " token=" + accessToken : "") + " params=" + params.keySet());
        }
    }
}
