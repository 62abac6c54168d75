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
        /** The block-upload protocol (mkblk/bput/mkfile). */
        public static final String TYPE_BLOCKS = "blocks";

        public final String type;
        public final String url;
        /** Headers the storage server wants on each request. */
        public final Map<String, String> headers = new HashMap<>();
        /** The server's own data, handed back in the result. */
        public String data;
        /** Other URLs of the same storage, tried when the main one fails. */
        public final BackupUrls backupUrls = new BackupUrls();
        /** Names the server in failure records. */
        public String serverTag = "";
        private long blockSize;
        private long chunkSize;
        private com.renvozo.puff.uploader.library.recorder.KeyGenerator keyGenerator =
                new com.renvozo.puff.uploader.library.recorder.HashKeyGenerator("");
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

        /** The bytes of one request within a block; 0: the whole block in one request. */
        public long getChunkSize() {
            return chunkSize;
        }

        public void setChunkSize(long chunkSize) {
            this.chunkSize = chunkSize;
        }

        /** The URL is this server's main URL (not a backup). */
        public boolean isServerUrl(String requestUrl) {
            return url != null && url.equals(requestUrl);
        }

        public com.renvozo.puff.uploader.library.recorder.KeyGenerator getKeyGenerator() {
            return keyGenerator;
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
     * Backup URLs of a server, taken in turn (each stage tries a few times, see Stage).
     */
    public static class BackupUrls {
        private final List<String> urls = new ArrayList<>();
        private int next;

        public synchronized void add(String url) {
            urls.add(url);
        }

        public synchronized int size() {
            return urls.size();
        }

        public synchronized boolean hasAvailableBackupUrl() {
            return !urls.isEmpty();
        }

        public synchronized String nextServerUrl() {
            return urls.isEmpty() ? null : urls.get(next++ % urls.size());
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
