package com.renvozo.library.analytics.base.network;

/**
 * Told of each answer the SDK's HTTP client got, with the time it took.
 */
public interface HttpAnalytics {
    void onHttpResponse(long elapsed, NetworkClient.HttpResponse response);
}
