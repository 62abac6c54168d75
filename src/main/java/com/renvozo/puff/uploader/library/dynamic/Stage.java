package com.renvozo.puff.uploader.library.dynamic;

import android.util.Pair;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.error.PuffError;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.PuffUploader;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.uploader.library.utils.NetworkUtils;

/**
 * Base of the upload steps: start checks for cancellation and then runs execute, which returns the
 * response together with the stage to run next, with null ending the chain. checkResponse is
 * shared by subclasses for failed responses: it may wait for the network, and it either returns
 * the same stage after moving the context to a backup server URL or marks the upload as failed.
 */
public abstract class Stage {
    /**
     * Set by subclasses before posting, so checkResponse can tell whether the failed URL was the
     * server's own.
     */
    protected String requestUrl = null;
    /**
     * Counts failures on this stage object only; each new stage starts at zero.
     */
    private int retryCount = 0;

    public Pair<Puff.Response, Stage> start(DynamicContext context) throws Exception {
        PuffClient.CancelSignal cancelSignal = context.getCancelSignal();
        // A cancelled upload fails with an exception carrying the user-cancel response instead of
        // returning one.
        if (cancelSignal != null && cancelSignal.isCancelled()) {
            Puff.Response errorResponse = PuffError.userCancelResponse();
            Exception exception = new Exception("user cancelled");
            throw new UploadException(exception, errorResponse);
        }
        return execute(context);
    }

    public abstract Pair<Puff.Response, Stage> execute(DynamicContext context) throws Exception;

    protected Stage checkResponse(DynamicContext context, Puff.Response response) {
        PuffOption puffOption = context.getPuffBean().getPuffOption();
        if (!response.isSuccess()) {
            // A network error with no network waits through the option's handler, creating and
            // storing a default one when none is set; if there is still no network afterwards,
            // null is returned without marking an upload error.
            if (PuffError.isNetworkError(response.statusCode)) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    PuffOption.NetworkReadyHandler networkReadyHandler = puffOption.readyHandler;
                    if (networkReadyHandler == null) {
                        networkReadyHandler = new PuffUploader.NetworkReadyHandelr();
                        puffOption.readyHandler = networkReadyHandler;
                    }
                    networkReadyHandler.waitForNetwork();
                    if (!NetworkUtils.isNetworkAvailable()) {
                        return null;
                    }
                }
            }
            PuffUploader uploader = context.getUploader();
            Puff.Server currentServer = context.getToken().server;
            boolean hasUserBackupUrl = isBackupValid(context);
            boolean retry = uploader.shouldRetry(response, context.getCancelSignal(), requestUrl, currentServer.backupUrls);
            retryCount++;
            PLog.debug("execute stage checkResponse---> backupValid = " + hasUserBackupUrl
                    + ", shouldUpload = " + retry
                    + " , backupCount= " + currentServer.backupUrls.size()
                    + " , retryCount = " + retryCount);
            // Retries at most 3 times per stage and only while a backup URL is available and the
            // uploader allows it; the failure is recorded, the primary server is flagged as not
            // used, and the next backup URL becomes the context's server URL.
            if (retryCount <= 3 && hasUserBackupUrl && retry) {
                context.getStatics().getServerRecorder().recordFailure(currentServer.isServerUrl(requestUrl), response, currentServer.serverTag);
                context.getStatics().usePrimaryServer = false;
                context.setServerUrl(currentServer.backupUrls.nextServerUrl());
                return this;
            }
            // Marks the whole upload as failed, which stops the other block tasks before their
            // next stage.
            context.markUploadError();
        }
        return null;
    }

    protected boolean isBackupValid(DynamicContext context) {
        Puff.Server currentServer = context.getToken().server;
        PLog.debugFormat("isBackupValid before requestUrl = %s", requestUrl);
        return currentServer.backupUrls.hasAvailableBackupUrl();
    }
}
