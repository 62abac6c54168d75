package com.renvozo.webview;

import static com.renvozo.webview.WebTestSupport.idle;
import static com.renvozo.webview.WebTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.vchatbeauty.webview.WebViewActivity;
import com.renvozo.vchatbeauty.webview.WebViewFragment;
import com.renvozo.webview.core.CommonWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static CommonWebView find(View view) {
        if (view instanceof CommonWebView) {
            return (CommonWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CommonWebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Job 1: the app's web page activity, started with a page of this machine, loads it in its
     * CommonWebView.
     */
    @Test
    public void startedWithUrlLoadsIt() throws Exception {
        HttpServer server = WebTestSupport.startServer();
        try {
            String page = url(server, "/page.html");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                    .putExtra(WebViewFragment.EXTRA_INIT_URL, page);
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            idle();
            CommonWebView webView = find(activity.getWindow().getDecorView());
            assertTrue("no CommonWebView shown", webView != null);
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }
}
