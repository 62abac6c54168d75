package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.protocol.Meta;
import com.renvozo.webview.protocol.WebViewResult;
import com.renvozo.webview.utils.Utils;

import java.util.HashMap;

/**
 * The page's "open album" and "open camera" commands: the host picks or takes the picture and hands
 * its path to {@link #sendImageToWeb}, which answers the last such command with the image data.
 */
public class MTCommandOpenAlbumScript extends MTScript {

    private static String sHandlerCode;

    public MTCommandOpenAlbumScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Object>(Object.class) {
            @Override
            protected void onReceiveRawValue(String value) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                sHandlerCode = getHandlerCode();
                MTCommandScriptListener listener = getCommandScriptListener();
                boolean camera = "openCamera".equalsIgnoreCase(getProtocolUri().getHost());
                boolean taken = camera ? listener.onOpenCamera(activity, value) : listener.onOpenAlbum(activity, value);
                if (!taken) {
                    evaluateJavascript(new WebViewResult(getHandlerCode(), new Meta(403, "Scheme Not Support", null), new HashMap<>()));
                }
            }

            @Override
            public void onReceiveValue(Object model) {
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    /**
     * Sends the picture at imagePath to the page as the answer of the last open album/camera command.
     */
    public static void sendImageToWeb(final CommonWebView webView, final String imagePath) {
        if (webView == null || imagePath == null) {
            return;
        }
        final String handler = sHandlerCode;
        new Thread(() -> {
            try {
                final String js = MTJavaScriptFactory.createImageDataJs(handler, imagePath);
                new Handler(Looper.getMainLooper()).post(() -> webView.loadUrl(js));
            } catch (Exception e) {
                Utils.logError(TAG, e.toString(), e);
            }
        }, "MTCommandOpenAlbumScript").start();
    }
}
