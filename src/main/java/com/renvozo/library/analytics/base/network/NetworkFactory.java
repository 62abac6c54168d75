package com.renvozo.library.analytics.base.network;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The SDK's HTTP client. The setting "stub.server" (a system property such as
 * http://127.0.0.1:8711) sends every request of the SDK to that server instead of the host the
 * URL names, with the same path and query.
 */
public final class NetworkFactory {
    public static final String SERVER_SETTING = "stub.server";

    private static volatile OkHttpClient client;
    private static volatile HttpAnalytics httpAnalytics;
    private static final java.util.List<okhttp3.Interceptor> interceptors = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final java.util.List<okhttp3.Interceptor> networkInterceptors = new java.util.concurrent.CopyOnWriteArrayList<>();

    private NetworkFactory() {
    }

    public static OkHttpClient getOkHttpClient() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (NetworkFactory.class) {
                c = client;
                if (c == null) {
                    OkHttpClient.Builder b = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .addInterceptor(chain -> chain.proceed(redirect(chain.request())));
                    for (okhttp3.Interceptor i : interceptors) b.addInterceptor(i);
                    for (okhttp3.Interceptor i : networkInterceptors) b.addNetworkInterceptor(i);
                    c = b.build();
                    client = c;
                }
            }
        }
        return c;
    }

    /** Told of each answer of the SDK's NetworkClient. */
    public static void setHttpAnalytics(HttpAnalytics analytics) {
        httpAnalytics = analytics;
    }

    static HttpAnalytics getHttpAnalytics() {
        return httpAnalytics;
    }

    /** The app's own interceptors on the SDK's requests; the client is made again with them. */
    public static synchronized void addInterceptors(okhttp3.Interceptor... list) {
        interceptors.addAll(java.util.Arrays.asList(list));
        client = null;
    }

    public static synchronized void addNetworkInterceptors(okhttp3.Interceptor... list) {
        networkInterceptors.addAll(java.util.Arrays.asList(list));
        client = null;
    }

    public static synchronized void removeInterceptors(okhttp3.Interceptor... list) {
        interceptors.removeAll(java.util.Arrays.asList(list));
        client = null;
    }

    public static synchronized void removeNetworkInterceptors(okhttp3.Interceptor... list) {
        networkInterceptors.removeAll(java.util.Arrays.asList(list));
        client = null;
    }

    public static synchronized void clearAllInterceptors() {
        interceptors.clear();
        networkInterceptors.clear();
        client = null;
    }

    public static NetworkClient getNetworkClient(NetworkConfig config) {
        return new NetworkClient(getOkHttpClient());
    }

    /** The same client; the flag callers pass changes nothing here. */
    public static NetworkClient getNetworkClient(boolean flag) {
        return getNetworkClient((NetworkConfig) null);
    }

    /** The URL the setting points at, or the given one when the setting is not made. */
    public static String resolve(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        return redirectUrl(parsed).toString();
    }

    private static Request redirect(Request request) {
        HttpUrl target = redirectUrl(request.url());
        if (target == request.url()) {
            return request;
        }
        return request.newBuilder().url(target).build();
    }

    private static HttpUrl redirectUrl(HttpUrl url) {
        HttpUrl base = serverOverride();
        if (base == null) {
            return url;
        }
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    @Nullable
    private static HttpUrl serverOverride() {
        String value = System.getProperty(SERVER_SETTING);
        if (value == null || value.isEmpty()) {
            return null;
        }
        return HttpUrl.parse(value);
    }
}
