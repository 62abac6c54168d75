/*
 * Starts the web page activity under Robolectric with a page URL from a local HTTP server made by
 * WebTestSupport, then finds the CommonWebView in the window's view tree. The test checks that the
 * page was loaded and enables JavaScript evaluation on the web view. It then sends a GET and a
 * POST proxy command, each tagged with a number that answer uses to read back that command's
 * reply. The server is stopped in finally, so a failed assertion still shuts it down.
 */
package com.renvozo.webview;

import static com.renvozo.webview.WebTestSupport.answer;
import static com.renvozo.webview.WebTestSupport.command;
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

    /**
     * Searches depth first in child order, so the first CommonWebView found wins; null means the
     * tree holds none, which the test reports as its "no CommonWebView shown" failure.
     */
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
     * Job 1: the app's web page activity, started with a page of this machine, loads it in its CommonWebView and
     * hands the web view the command listener: a page's GET and POST through the request proxy reach the server
     * and its JSON comes back to the page.
     */
    @Test
    public void pageRequestsThroughTheProxyReachTheServer() throws Exception {
        HttpServer server = WebTestSupport.startServer();
        try {
            String page = url(server, "/page.html");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                    .putExtra(WebViewFragment.EXTRA_INIT_URL, page);
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            idle();
            CommonWebView webView = find(activity.getWindow().getDecorView());
            assertTrue("no CommonWebView shown", webView != null);
            // The Robolectric shadow keeps the last URL handed to loadUrl, so this shows the
            // activity loaded the extra's URL unchanged.
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());
            webView.setEvaluateJavascriptEnable(true);
            String api = url(server, "/api.json");
            // The data field is a JSON string inside JSON, so it is escaped twice: the page's
            // {"q":"cat"} arrives at the server as the query q=cat.
            command(webView, "getproxy", 31, "{\"url\":\"" + api + "\",\"data\":\"{\\\"q\\\":\\\"cat\\\"}\"}");
            assertEquals("q=cat", answer(webView, 31).getAsJsonObject("data").get("query").getAsString());
            command(webView, "postproxy", 32, "{\"url\":\"" + api + "\",\"data\":\"{\\\"q\\\":\\\"dog\\\"}\"}");
            // For the POST, the same kind of data arrives in the request body, not the query.
            assertEquals("q=dog", answer(webView, 32).getAsJsonObject("data").get("body").getAsString());
        } finally {
            server.stop(0);
        }
    }
}
