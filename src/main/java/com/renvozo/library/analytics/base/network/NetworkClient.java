/*
 * Runs one synchronous OkHttp call per post or get on the calling thread, reads the whole body
 * into memory, and wraps the code, body, headers and an error flag in HttpResponse. Each call,
 * answered or failed, is also reported with its duration to the HttpAnalytics that NetworkFactory
 * gives, if there is one.
 */
package com.renvozo.library.analytics.base.network;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls of the SDK; failures come back as a response with an error, never thrown.
 */
public class NetworkClient {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_IO = 1;

    private static final MediaType BINARY = MediaType.parse("application/octet-stream");

    private final OkHttpClient client;

    NetworkClient(OkHttpClient client) {
        this.client = client;
    }

    public HttpResponse post(String url, byte[] body) {
        // A null body goes out as an empty octet-stream body.
        return execute(new Request.Builder().url(url).post(RequestBody.create(BINARY, body == null ? new byte[0] : body)).build());
    }

    public HttpResponse get(String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    private HttpResponse execute(Request request) {
        long start = System.currentTimeMillis();
        HttpResponse result;
        // The body is read in full inside the try, since the response, body included, is closed
        // when the try ends.
        try (Response response = client.newCall(request).execute()) {
            byte[] body = response.body() == null ? null : response.body().bytes();
            // Any status, 404 or 500 alike, counts as ERROR_NONE; callers check getCode.
            result = new HttpResponse(request.url().toString(), response.code(), body, response.headers().toMultimap(), ERROR_NONE);
        } catch (IOException e) {
            // A call that got no answer has code 0, a null body and empty headers.
            result = new HttpResponse(request.url().toString(), 0, null, Collections.emptyMap(), ERROR_IO);
        }
        HttpAnalytics analytics = NetworkFactory.getHttpAnalytics();
        if (analytics != null) {
            // Elapsed is wall-clock milliseconds from before the call to after the body was read
            // or the failure caught.
            analytics.onHttpResponse(System.currentTimeMillis() - start, result);
        }
        return result;
    }

    public static class HttpResponse {
        private final String url;
        private final int code;
        @Nullable
        private final byte[] body;
        private final Map<String, List<String>> headers;
        private final int error;

        public HttpResponse(String url, int code, @Nullable byte[] body, Map<String, List<String>> headers, int error) {
            this.url = url;
            this.code = code;
            this.body = body;
            this.headers = headers;
            this.error = error;
        }

        public String getUrl() {
            return url;
        }

        public int getCode() {
            return code;
        }

        /**
         * The array as read, not a copy; null after an IO failure or when the response had no
         * body.
         */
        public byte[] getBody() {
            return body;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        /** ERROR_NONE when the server answered (whatever the status). */
        public int getError() {
            return error;
        }

        @Override
        public String toString() {
            return "HttpResponse{url=" + url + ", code=" + code + ", error=" + error + "}";
        }
    }
}
