/*
 * Maps exceptions to the SDK's negative error codes and builds error responses. The three network
 * codes are the ones PuffUploader.shouldRetry treats as worth another try.
 */
package com.renvozo.puff.error;

import com.renvozo.puff.Puff;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Error codes of the upload SDK for failures that have no HTTP status.
 */
public final class PuffError {
    public static final int NETWORK_UNKNOWN_HOST = -1003;
    public static final int NETWORK_CONNECT = -1004;
    public static final int NETWORK_TIMEOUT = -1001;
    public static final int CANCELLED = -2;
    public static final int UNKNOWN = -999;

    private PuffError() {
    }

    /**
     * The order matters because SocketTimeoutException is itself an InterruptedIOException. It is
     * tested first, so a timeout always maps to -1001, even if its message is "Canceled".
     */
    public static int getErrorCode(Exception e) {
        if (e instanceof UnknownHostException) return NETWORK_UNKNOWN_HOST;
        if (e instanceof ConnectException) return NETWORK_CONNECT;
        if (e instanceof SocketTimeoutException) return NETWORK_TIMEOUT;
        // Only an InterruptedIOException whose message is exactly "Canceled" counts as a cancel.
        // Other interruptions give UNKNOWN.
        if (e instanceof InterruptedIOException && "Canceled".equals(e.getMessage())) return CANCELLED;
        return UNKNOWN;
    }

    /**
     * CANCELLED and UNKNOWN are not network errors, so responses carrying them are never retried.
     */
    public static boolean isNetworkError(int code) {
        return code == NETWORK_UNKNOWN_HOST || code == NETWORK_CONNECT || code == NETWORK_TIMEOUT;
    }

    /**
     * Every response built here carries code -999, whatever the message.
     */
    public static Puff.Response buildErrorResponse(String message) {
        return new Puff.Response(new Puff.Error("upload", message, UNKNOWN));
    }

    public static Puff.Response userCancelResponse() {
        return new Puff.Response(new Puff.Error("userCancel", "Upload canceled", CANCELLED));
    }
}
