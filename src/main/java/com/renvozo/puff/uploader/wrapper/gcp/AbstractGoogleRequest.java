/*
 * Runs one OkHttp request synchronously and turns the outcome into a Puff.Response. execute2 adds
 * the caller's headers and a tag, then executes the call. It hands the reply to toResponse, or the
 * thrown exception to clientError. Subclasses build the request and use the client passed to this
 * constructor.
 */
package com.renvozo.puff.uploader.wrapper.gcp;

import android.text.TextUtils;

import com.renvozo.puff.Puff;
import com.renvozo.puff.error.PuffError;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.PuffClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

abstract class AbstractGoogleRequest {
    final OkHttpClient client;

    AbstractGoogleRequest(OkHttpClient client) {
        this.client = client;
    }

    /**
     * An empty body gives an empty object instead of a parse error.
     */
    private static JSONObject parseJson(byte[] body)
            throws Exception {
        String jsonText = new String(body, "UTF-8");
        if (TextUtils.isEmpty(jsonText)) {
            return new JSONObject();
        }
        return new JSONObject(jsonText);
    }

    /**
     * Drops media type parameters, so a type with a charset parameter still equals
     * "application/json".
     */
    private static String mediaTypeOf(Response response) {
        MediaType mt = response.body().contentType();
        if (mt == null) {
            return "";
        }
        return mt.type() + "/" + mt.subtype();
    }

    /**
     * Error codes that PuffError cannot classify become -1, and the errno takes the place of a
     * status code in the error.
     */
    Puff.Response clientError(Exception ex) {
        PLog.info("Client error: %s", ex);

        int errno = PuffError.getErrorCode(ex);
        if (errno == PuffError.UNKNOWN) {
            errno = -1;
        }
        Puff.Error puffError = new Puff.Error("upload",
                ex.toString(), errno);
        return new Puff.Response(puffError);
    }

    Puff.Response toResponse(Response response) {
        int statusCode = response.code();
        // Only the first comma-separated value of X-Reqid is kept, trimmed.
        String xReqId = response.header("X-Reqid");
        if (xReqId != null) {
            xReqId = xReqId.trim().split(",")[0];
        }
        JSONObject data = null;
        byte[] body = null;
        String error = null;
        // A failed read leaves body null; the null-body branch below then replaces the read error
        // message with "null body".
        try {
            body = response.body().bytes();
        } catch (IOException e) {
            error = e.getMessage();
        }
        String it = mediaTypeOf(response);
        // With a JSON body, any status other than 200 takes its error from the "error" field, or
        // from the whole body text when that field is missing; a parse failure counts as an error
        // only below 300.
        if (it.equals("application/json") && body != null) {
            try {
                data = parseJson(body);
                if (response.code() != 200) {
                    error = data.optString("error", new String(body, "utf-8"));
                }
            } catch (Exception e) {
                if (response.code() < 300) {
                    error = e.getMessage();
                }
            }
        } else if (body == null) {
            error = "null body";
        } else {
            // Any non-JSON body becomes error text, so only an empty non-JSON body, such as an
            // empty 308 reply, gives a non-error response built from the status code.
            error = new String(body);
        }
        Puff.Response puffResponse;
        if (!TextUtils.isEmpty(error)) {
            Puff.Error puffError = new Puff.Error("upload", error, statusCode);
            puffResponse = new Puff.Response(puffError);
        } else {
            puffResponse = new Puff.Response(statusCode, data);
        }
        puffResponse.requestId = xReqId;
        Headers headers = response.headers();
        // All reply headers are copied as a list of values per name.
        if (headers != null && headers.size() > 0) {
            puffResponse.headers.putAll(headers.toMultimap());
        }
        return puffResponse;
    }

    Puff.Response execute2(Request.Builder req, PuffClient.PostParams params) {
        // header() replaces any earlier value of the same name on the builder.
        if (params.headers.size() > 0) {
            for (Map.Entry<String, String> next : params.headers.entrySet()) {
                req.header(next.getKey(), next.getValue());
            }
        }

        // The tag travels with the request; if its value gets filled during the call, it is
        // recorded in the statistics after the try block, so a failed call records it too.
        final PuffClient.Tag tag = new PuffClient.Tag();
        req.tag(tag);

        Request request = req.build();
        Puff.Response puffResponse;
        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            puffResponse = toResponse(response);
        } catch (Exception e) {
            puffResponse = clientError(e);
        }
        if (!TextUtils.isEmpty(tag.value) && (params.statics != null)) {
            params.statics.tagValues.add(tag.value);
        }
        return puffResponse;
    }
}
