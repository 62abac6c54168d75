package com.renvozo.webview.mtscript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.R;
import com.renvozo.webview.listener.MTAppCommandScriptManager;
import com.renvozo.webview.utils.Base64Util;
import com.renvozo.webview.utils.BitmapKTXKt;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.Utils;

import java.io.ByteArrayInputStream;

/**
 * Saves an image the page hands over as base64 (MTJs.saveToClient) to the public pictures.
 */
public class MTCommandImageBase64SaveScript {
    private static final String TAG = "MTCommandImageBase64SaveScript";

    /**
     * Saves the image off the main thread and toasts where it went, or that it failed.
     */
    public static void saveToClientWithToast(final String base64) {
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        new Thread(() -> {
            String path = saveToClient(base64);
            final Context context = BaseApplication.getApplication();
            new Handler(Looper.getMainLooper()).post(() -> Utils.showToast(path != null
                    ? context.getString(R.string.meitu_webview_pic_save_at) + " " + path
                    : context.getString(R.string.web_view_save_failed)));
        }, TAG).start();
    }

    /**
     * @return the saved file's path, or null when the data is no image or could not be saved
     */
    public static String saveToClient(String base64) {
        try {
            String data = base64;
            int start = data.indexOf("base64,");
            if (start >= 0) {
                data = data.substring(start + "base64,".length());
            }
            byte[] bytes = Base64Util.decode(data);
            String mimeType = isPng(bytes) ? "image/png" : "image/jpeg";
            Context context = BaseApplication.getApplication();
            String relativePath = MTAppCommandScriptManager.INSTANCE.getCommandListener()
                    .getSaveFileName(context, "data:" + FileNameGenerator.generate(data), mimeType);
            return BitmapKTXKt.saveStreamToPublicStorage(new ByteArrayInputStream(bytes), context, relativePath, mimeType);
        } catch (Exception e) {
            Utils.logError(TAG, e.toString(), e);
            return null;
        }
    }

    private static boolean isPng(byte[] bytes) {
        return bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }
}
