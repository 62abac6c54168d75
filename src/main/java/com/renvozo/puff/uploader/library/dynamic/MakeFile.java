/*
 * Finishes a staged upload by posting the comma-joined block contexts stored in the database for
 * this upload key to an mkfile path on the current server URL. The path carries the file size, the
 * encoded mime type and file name, the token key when present, and each extra field. On failure
 * the shared Stage check may return this same stage with a backup URL set; otherwise the stored
 * upload state becomes 1 or 0, statistics get the contexts, file MD5 and etag, and a successful
 * response gets the token's accessUrl.
 */
package com.renvozo.puff.uploader.library.dynamic;

import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffContext;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.db.PuffDBHelper;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.utils.PuffStatics;
import com.renvozo.puff.utils.PuffUtils;
import com.renvozo.puff.utils.QiniuUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last step of staged uploading
 * When all data is uploaded, invoke mkfile API of Puff server to generate a resource file
 */
public class MakeFile extends Stage {

    private final PuffClient client;

    public MakeFile(PuffClient client) {
        this.client = client;
    }

    @Override
    public Pair<Puff.Response, Stage> execute(DynamicContext context) {
        File file = new File(context.getPuffBean().getFilePath());
        PuffOption puffOption = context.getPuffBean().getPuffOption();
        // Both values go through urlSafeEncode, giving "/mimeType/<encoded type>/fname/<encoded
        // name>", where the name is the last segment of the bean's file path.
        String mimeType = String.format(Locale.ENGLISH, "/mimeType/%s/fname/%s", QiniuUtils.urlSafeEncode(puffOption.mimeType),
                QiniuUtils.urlSafeEncode(file.getName()));

        // Stays empty when the token has no key, so the "/key/..." segment is left out of the path
        // and only a warning is logged.
        String key = "";
        if (!TextUtils.isEmpty(context.getToken().key)) {
            key = String.format("/key/%s", QiniuUtils.urlSafeEncode(context.getToken().key));
        } else {
            PLog.warnFormat("Token key == null or empty! %s", context.getToken());
        }

        String options = "";
        // Each extra field becomes "name/encodedValue"; only the value is encoded. With fields a=1
        // and b=2 the suffix is "/a/<enc 1>/b/<enc 2>", in the map's iteration order.
        if (puffOption.getExtraFields().size() != 0) {
            String[] opts = new String[puffOption.getExtraFields().size()];
            int index = 0;
            for (Map.Entry<String, String> entry : puffOption.getExtraFields().entrySet()) {
                opts[index] = String.format(Locale.ENGLISH, "%s/%s", entry.getKey(),
                        QiniuUtils.urlSafeEncode(String.valueOf(entry.getValue())));
                index++;
            }
            options = "/" + QiniuUtils.join(opts, "/");
        }

        // Example: a 10485760-byte file gives "/mkfile/10485760" followed by the mime type, key
        // and option segments in that order.
        String requestPath = String.format(Locale.ENGLISH, "/mkfile/%d%s%s%s", context.getFileSize(), mimeType, key, options);
        //获取当前这个文件的所有 blocks 块，根据数据库记录
        Pair<String, List<String>> context_pair = PuffDBHelper.queryUploadedContexts(PuffContext.getContext(), context.getUploadKey());
        List<String> ctxList = context_pair.second;
        // A null list from the database counts as no blocks, so an empty array is joined instead
        // of failing.
        if (ctxList == null) {
            ctxList = new ArrayList<>();
        }
        //将每个块的 context 连接在一起
        String[] bodys = new String[ctxList.size()];
        for (int i = 0; i < ctxList.size(); i++) {
            bodys[i] = ctxList.get(i);
        }
        String ctxs = QiniuUtils.join(bodys, ",");
        //以 context 作为请求的 body
        byte[] body = ctxs.getBytes();
        //请求服务器地址
        requestUrl = context.getServerUrl();
        Puff.Server currentServer = context.getToken().server;
        boolean isUseServerUrl = false;
        // Stays false when the token has no server entry; otherwise it tells the client whether
        // the request URL is that server's own URL.
        if (currentServer != null) {
            isUseServerUrl = currentServer.isServerUrl(requestUrl);
        }
        String url = String.format("%s%s", requestUrl, requestPath);
        //请求,   mkfile 一个文件 body 是由每个 block 的 context 连接起来的.
        Puff.Response m1Response = client.post(url, context.createRequestBody(body), isUseServerUrl,
                context.getCancelSignal(), context.getBytesWrittenCallback());
        PLog.debug("mkfile result:" + m1Response);
        // A non-null stage means a backup URL was chosen and the caller must run this stage again,
        // so the stored state and statistics are left alone on that path.
        if (!m1Response.isSuccess()) {
            Stage stage = super.checkResponse(context, m1Response);
            PLog.debug("mkfile can retry:" + (stage != null));
            if (stage != null) {
                return new Pair<>(m1Response, stage);
            }
        }
        // Reached on success or once retries are exhausted; the stored upload state records the
        // outcome.
        if (m1Response.isSuccess()) {
            PuffDBHelper.updateStateByKey(PuffContext.getContext(), context.getUploadKey(), 1);
        } else {
            PuffDBHelper.updateStateByKey(PuffContext.getContext(), context.getUploadKey(), 0);
        }
        //统计
        PuffStatics puffStatics = context.getStatics();
        if (puffStatics != null) {
            puffStatics.blockRecord = context_pair.first;
            JSONObject statics = puffStatics.extraInfo;
            if (statics != null) {
                try {
                    statics.put("ctx", ctxs);
                    statics.put("md5", PuffUtils.getFileMd5(context.getPuffBean().getFilePath()));
                    if (m1Response.isSuccess()) {
                        JSONObject response = m1Response.content;
                        if (response != null) {
                            statics.put("etag", response.optString("etag"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Puff.Token token = context.getToken();
        if (token != null && m1Response.isSuccess()) {
            JSONObject resp = m1Response.content;
            if (resp != null) {
                try {
                    // Adds the token's accessUrl to the returned JSON so callers read it from the
                    // response content.
                    resp.put("accessUrl", token.accessUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null next stage ends the caller's stage loop.
        return new Pair<>(m1Response, null);
    }

}
