package com.renvozo.library.analytics;

/**
 * The app's listener of analytics sessions.
 */
public interface SessionListener {
    void onSessionStart(String sessionId);

    void onSessionEnd(String sessionId);
}
