package com.renvozo.puff.uploader.library.net;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffConfig;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Azure Blob Storage: Put Blob for a whole file, Put Block and Put Block List for blocks. The
 * blob URL carries its own signature (SAS) in the query.
 */
public class AzureHttpClient extends PuffClient {

    public AzureHttpClient(Puff.Server server, PuffConfig config) {
        super(server, config);
    }

    public Puff.Response putBlob(String url, PostParams params, CancelSignal cancelSignal,
                                 BytesWrittenCallback callback) {
        RequestBody body = new PuffRequestBody(params.toRequestBody(), cancelSignal, callback);
        Request.Builder req = new Request.Builder().url(url).put(body).header("x-ms-blob-type", "BlockBlob");
        return execute(req, params.headers);
    }

    public Puff.Response putBlock(String url, String blockId, PostParams params, CancelSignal cancelSignal,
                                  BytesWrittenCallback callback) {
        String blockUrl = url + (url.contains("?") ? "&" : "?") + "comp=block&blockid=" + android.net.Uri.encode(blockId);
        RequestBody body = new PuffRequestBody(params.toRequestBody(), cancelSignal, callback);
        return execute(new Request.Builder().url(blockUrl).put(body), params.headers);
    }

    /** Commits the blocks, in the order given, as the blob. */
    public Puff.Response putBlockList(String url, Iterable<String> blockIds, Map<String, String> headers) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>");
        for (String id : blockIds) {
            xml.append("<Latest>").append(id).append("</Latest>");
        }
        xml.append("</BlockList>");
        String listUrl = url + (url.contains("?") ? "&" : "?") + "comp=blocklist";
        Request.Builder req = new Request.Builder().url(listUrl)
                .put(RequestBody.create(MediaType.parse("application/xml"), xml.toString()));
        return execute(req, headers);
    }
}
