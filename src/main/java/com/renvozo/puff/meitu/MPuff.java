/*
 * The SDK's entry point. Making one sets PuffContext and starts the database, so the static
 * helpers of SQLite depend on an MPuff having been made. newCall hands the bean to a PuffCall,
 * which calls requestToken and then parseToken to learn the storage server.
 */
package com.renvozo.puff.meitu;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffCall;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffFileType;
import com.renvozo.puff.uploader.library.net.PuffClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's upload SDK: makes beans and calls, and asks the token server where a file goes.
 */
public class MPuff extends Puff {

    /**
     * This client is built with no storage server and is used only to POST to the token URL.
     */
    private final PuffClient tokenClient;

    private MPuff(PuffConfig config) {
        super(config);
        tokenClient = new PuffClient(null, config);
        com.renvozo.puff.PuffContext.setContext(config.application);
        com.renvozo.puff.db.PuffDBHelper.initDatabase(config.application, null);
    }

    public static MPuff newPuff(PuffConfig config) {
        return new MPuff(config);
    }

    public PuffBean newPuffBean(String module, String filePath, PuffFileType fileType,
                                @Nullable String folder, @Nullable String bucket) {
        return new PuffBean(module, filePath, fileType, folder, bucket);
    }

    @Override
    public Call newCall(PuffBean bean) {
        return new PuffCall(this, bean);
    }

    public String tokenUrl() {
        // The testEnvironment flag alone picks the token host.
        return config.testEnvironment ? "http://test.puff.example/token" : "https://puff.example/token";
    }

    public Puff.Response requestToken(PuffBean bean) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_key", bean.getModule());
            body.put("type", bean.getFileType().type);
            body.put("suffix", bean.getFileType().extension);
            // A null folder or bucket leaves that field out of the body, because JSONObject.put
            // with a null value removes the key.
            body.put("folder", bean.getFolder());
            body.put("bucket", bean.getBucket());
            body.put("size", bean.getFileSize());
        } catch (JSONException ignored) {
        }
        Request request = new Request.Builder().url(tokenUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        return tokenClient.execute(request);
    }

    /** Null when the answer lacks the key or the server. */
    @Nullable
    public static Puff.Token parseToken(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        String key = json.optString("key");
        JSONObject s = json.optJSONObject("server");
        // optString returns "" for a missing name, so a missing key and a missing server URL are
        // both rejected here.
        if (key.isEmpty() || s == null || s.optString("url").isEmpty()) {
            return null;
        }
        // When fields are absent the defaults are type GCP, block size 0, chunk size 0 and 1
        // thread. For example, {"key":"k","server":{"url":"u"}} gives a GCP server, and PuffCall
        // then takes the Google uploader.
        Puff.Server server = new Puff.Server(s.optString("type", Puff.Server.TYPE_GCP), s.optString("url"),
                s.optLong("block_size", 0));
        // The null fallback makes an absent "data" null instead of "".
        server.data = s.optString("data", null);
        server.setChunkSize(s.optLong("chunk_size", 0));
        server.setThreadNumber(s.optInt("threads", 1));
        org.json.JSONArray backups = s.optJSONArray("backup_urls");
        // Checking backups in the loop condition skips the loop when there is no backup_urls
        // array.
        for (int i = 0; backups != null && i < backups.length(); i++) {
            server.backupUrls.add(backups.optString(i));
        }
        JSONObject headers = s.optJSONObject("headers");
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                server.headers.put(k, headers.optString(k));
            }
        }
        // A missing access_url becomes "".
        return new Puff.Token(key, json.optString("access_url"), server);
    }
}
