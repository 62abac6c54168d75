package com.renvozo.puff.uploader.library.net;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.utils.PuffStatics;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Google Cloud Storage resumable upload: a POST opens a session (its URL comes back in the
 * Location header), PUTs send the bytes to it.
 */
public class GoogleHttpClient extends PuffClient {

    public GoogleHttpClient(Puff.Server server, PuffConfig config) {
        super(server, config);
    }

    public Puff.Response fetchUploadUrl(Puff.Server server, PuffStatics statics) {
        Request.Builder req = new Request.Builder().url(server.url)
                .post(RequestBody.create(MediaType.parse("application/json"), new byte[0]))
                .header("x-goog-resumable", "start");
        if (statics != null) {
            statics.uploadUrls.add(server.url);
        }
        return execute(req, server.headers);
    }

    /** Sends the whole body in one PUT to the session URL. */
    public Puff.Response uploadFile(String url, PostParams params, CancelSignal cancelSignal,
                                    BytesWrittenCallback callback) {
        RequestBody body = new PuffRequestBody(params.toRequestBody(), cancelSignal, callback);
        return execute(new Request.Builder().url(url).put(body), params.headers);
    }
}
