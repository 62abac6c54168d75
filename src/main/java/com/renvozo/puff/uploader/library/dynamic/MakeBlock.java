package com.renvozo.puff.uploader.library.dynamic;

import android.util.Pair;

import com.renvozo.puff.Puff;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.PuffClient;

import java.util.Locale;

/**
 * The first request of a block (mkblk): makes the block on the storage server with its first
 * chunk; the rest of the block follows with MakePut (bput).
 */
public class MakeBlock extends MakePut {

    public MakeBlock(PuffClient client, long size, int index, long offset) {
        super(client, size, index, offset);
    }

    @Override
    public Pair<Puff.Response, Stage> execute(DynamicContext context) throws Exception {
        // A block is made again from its start.
        context.resetBlock(index);
        Pair<byte[], Integer> bodyPair = context.readChunk(index, size);
        byte[] body = bodyPair.first;
        requestUrl = context.getServerUrl();
        String url = String.format(Locale.ENGLISH, "%s/mkblk/%d", requestUrl, size);
        Puff.Server currentServer = context.getToken().server;
        long tStart = System.currentTimeMillis();
        Puff.Response response = client.post(url, context.createRequestBody(body),
                currentServer != null && currentServer.isServerUrl(requestUrl),
                context.getCancelSignal(), context.getBytesWrittenCallback());
        if (response.isSuccess()) {
            context.getSpeedRecorder().record(body.length, System.currentTimeMillis() - tStart, true, bodyPair.second);
        }
        PLog.debug("mkblk[" + index + "] size=" + size + " -> " + response.statusCode);
        return handleResponse(context, new Pair<>(response, (long) body.length));
    }
}
