package com.renvozo.puff.uploader.library;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.error.PuffError;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.uploader.library.utils.NetworkUtils;
import com.renvozo.puff.utils.PuffStatics;

/**
 * An uploader of the block-upload protocol, and when a failed request is worth another try.
 */
public abstract class PuffUploader {

    public abstract PuffClient getClient();

    public abstract Puff.Response upload(Puff.Server storageServer, @Nullable PuffConfig config, PuffBean bean,
                                         PuffStatics statics, Puff.Token token, PuffClient.CancelSignal cancelSignal,
                                         PuffClient.BytesWrittenCallback writtenCallback, Puff.Callback callback) throws Exception;

    /** A network failure or a server error (5xx) of a call not cancelled, with a backup URL left. */
    public boolean shouldRetry(Puff.Response response, @Nullable PuffClient.CancelSignal cancelSignal,
                               String requestUrl, Puff.BackupUrls backupUrls) {
        if (cancelSignal != null && cancelSignal.isCancelled()) {
            return false;
        }
        boolean retryable = PuffError.isNetworkError(response.statusCode)
                || (response.statusCode >= 500 && response.statusCode < 600);
        return retryable && backupUrls != null && backupUrls.hasAvailableBackupUrl();
    }

    /**
     * Waits up to 30 s for the network to come back.
     */
    public static class NetworkReadyHandelr implements PuffOption.NetworkReadyHandler {
        @Override
        public void waitForNetwork() {
            for (int i = 0; i < 60 && !NetworkUtils.isNetworkAvailable(); i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
