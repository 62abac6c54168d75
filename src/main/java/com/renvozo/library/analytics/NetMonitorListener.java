package com.renvozo.library.analytics;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * The app's listener of the analytics SDK's HTTP answers.
 */
public interface NetMonitorListener {
    void onResponse(int code, @Nullable String body, long elapsed, String url, Map<String, List<String>> headers);
}
