/*
 * One share image file is kept at a time, its path held in a static field under the class lock.
 * saveShareImage replaces it, release deletes it, and the share command reads it. execute reads a
 * url/type model from the page and passes it to the host listener with the stored path. It turns
 * the listener's success flag into a reply with code 0 or 400 that echoes the model.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.FileCacheManager;
import com.renvozo.webview.protocol.Meta;
import com.renvozo.webview.protocol.WebViewResult;
import com.renvozo.webview.utils.Base64Util;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The page's "share photo" command: shares the image the page set before (MTJs.saveShareImage) through
 * the host.
 */
public class MTCommandSharePhotoScript extends MTScript {

    /**
     * Null when no image is kept or the last save did not finish writing.
     */
    private static String sShareImagePath;

    public MTCommandSharePhotoScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static class Model implements UnProguard {
        @SerializedName("url")
        public String url;
        @SerializedName("type")
        public int type;
    }

    /**
     * Keeps the page's share image (base64) as a file until the next one or {@link #release()}.
     */
    public static synchronized void saveShareImage(String base64) {
        // Releasing first means an empty or failed save leaves no image, rather than the previous
        // one.
        release();
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        String data = base64;
        // Strips a data-URL prefix: "data:image/png;base64,<data>" becomes "<data>". Plain base64
        // passes through unchanged.
        int start = data.indexOf("base64,");
        if (start >= 0) {
            data = data.substring(start + "base64,".length());
        }
        // The millisecond timestamp gives each save a new file name; the ".jpg" ending is fixed
        // whatever the data's format.
        String path = FileCacheManager.INSTANCE.getFilePath(false, "share_image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64Util.decode(data));
            // Set only after the bytes are written, so a decode or write error leaves the path
            // null.
            sShareImagePath = path;
        } catch (Exception e) {
            Utils.logError(TAG, e.toString(), e);
        }
    }

    public static synchronized String getShareImagePath() {
        return sShareImagePath;
    }

    /**
     * Deletes the kept share image.
     */
    public static synchronized void release() {
        if (sShareImagePath != null) {
            // The delete result is ignored; the path is cleared either way.
            new File(sShareImagePath).delete();
            sShareImagePath = null;
        }
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The image path is null when the page never saved an image. The callback's flag
                // picks code 0 with an empty message, or 400 "Share Failed".
                getCommandScriptListener().onWebViewSharePhoto(activity, model.url, getShareImagePath(), model.type,
                        success -> evaluateJavascript(new WebViewResult(getHandlerCode(),
                                new Meta(success ? 0 : 400, success ? "" : "Share Failed", model), new HashMap<>())));
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }
}
