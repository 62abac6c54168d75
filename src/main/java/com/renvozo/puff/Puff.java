package com.renvozo.puff;

import androidx.annotation.Nullable;

import com.renvozo.puff.utils.PuffStatics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload SDK's API: a call uploads one file (PuffBean) to the storage server its token names
 * and answers with a Response.
 */
public abstract class Puff {

    protected final PuffConfig config;

    protected Puff(PuffConfig config) {
        this.config = config;
    }

    public PuffConfig getConfig() {
        return config;
    }

    public abstract Call newCall(PuffBean bean);

    /** One upload; cancel stops it at the next block. */
    public interface Call {
        void enqueue(Callback callback);

        Response execute();

        void cancel();

        boolean isCanceled();
    }

    public interface Callback {
        /** The upload ended; response is null only when the call failed before any answer. */
        void onComplete(@Nullable Response response, @Nullable PuffStatics statics);

        /** The upload to the storage server started (the token is there). */
        void onStarted(int serverType);

        void onProgress(String key, long uploadedBytes, double progress);

        void onStatics(@Nullable PuffStatics statics);

        /** Before the token is asked for. */
        void onPrepare(@Nullable PuffBean bean);
    }

    public static class Error {
        public final String step;
        public final String message;
        public final int code;
        /** Where it failed: "t" token/session, "u" upload. */
        public String stage;

        public Error(String step, String message, int code) {
            this.step = step;
            this.message = message;
            this.code = code;
        }

        @Override
        public String toString() {
            return "Error{step=" + step + ", code=" + code + ", stage=" + stage + ", message=" + message + "}";
        }
    }

    public static class Response {
        public final int statusCode;
        @Nullable
        public final Error error;
        @Nullable
        public JSONObject content;
        public String requestId;
        public final Map<String, List<String>> headers = new HashMap<>();

        public Response(int statusCode, @Nullable JSONObject content) {
            this.statusCode = statusCode;
            this.content = content;
            this.error = null;
        }

        public Response(Error error) {
            this.statusCode = error.code;
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null && statusCode >= 200 && statusCode < 300;
        }

        @Override
        public String toString() {
            return "Response{statusCode=" + statusCode + ", error=" + error + ", content=" + content + "}";
        }
    }

    /**
     * A storage server as the token server describes it.
     */
    public static class Server {
        public static final String TYPE_GCP = "gcp";
        public static final String TYPE_AZURE = "azure";

        public final String type;
        public final String url;
        /** Headers the storage server wants on each request. */
        public final Map<String, String> headers = new HashMap<>();
        /** The server's own data, handed back in the result. */
        public String data;
        public List<String> uploadUrls = new ArrayList<>();
        private long blockSize;
        private int threadNumber = 1;
        private int connectTimeout = 10000;
        private int readWriteTimeout = 30000;

        public Server(String type, String url, long blockSize) {
            this.type = type;
            this.url = url;
            this.blockSize = blockSize;
        }

        public long getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }

        public int getThreadNumber() {
            return threadNumber;
        }

        public void setThreadNumber(int threadNumber) {
            this.threadNumber = threadNumber;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadWriteTimeout() {
            return readWriteTimeout;
        }

        public void setTimeouts(int connectTimeout, int readWriteTimeout) {
            this.connectTimeout = connectTimeout;
            this.readWriteTimeout = readWriteTimeout;
        }
    }

    /**
     * What the token server gives for one file: the key it is stored under, the URL it will be
     * read from and the storage server.
     */
    public static class Token {
        public final String key;
        public final String accessUrl;
        public final Server server;

        public Token(String key, String accessUrl, Server server) {
            this.key = key;
            this.accessUrl = accessUrl;
            this.server = server;
        }
    }
}
