/*
 * Test helpers for the web view tests. createWebView builds a web view that runs its scripts
 * through evaluateJavascript. command then plays the page's side of a command, and answer, parse
 * and code read the reply from the web view's last evaluated script. Only the last script is kept,
 * so tests read each answer before sending a command whose script would replace it. command and
 * answer both run the main looper, which is where the web view's scripts are queued. startServer
 * and url give a local HTTP server whose replies depend on the file extension and echo the
 * request, so download and proxy tests can check exactly what was sent.
 */
package com.renvozo.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.webkit.MimeTypeMap;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.webview.core.CommonWebView;
import com.sun.net.httpserver.HttpServer;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.Predicate;

/**
 * Drives a CommonWebView as a page would under Robolectric (which runs no JavaScript): sends a page
 * command through the web view client, answers the MTJs.getParams request, and reads the
 * MTJs.postMessage answer. Also a small HTTP server on this machine.
 */
final class WebTestSupport {
    private WebTestSupport() {
    }

    static HttpServer startServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int code = 200;
            // Routes by extension only; any path with an extension not listed here gets 404 with
            // the body "missing".
            if (path.endsWith(".html")) {
                body = "<html><body>page</body></html>".getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "text/html");
            } else if (path.endsWith(".txt")) {
                // The body repeats the path, so a test can tell which request produced a file, for
                // example "file /resume.txt".
                body = ("file " + path).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Only an open range "bytes=N-" with N of 1 or more gets a partial reply;
                // "bytes=0-" or a range with an end is answered whole with 200.
                if (range != null && range.matches("bytes=[1-9][0-9]*-")) {
                    // With "bytes=6-", the substring from index 6 up to the last character is "6";
                    // for the 16-byte resume body this returns bytes 6 to 16, which is 10 bytes,
                    // with code 206.
                    int from = Integer.parseInt(range.substring(6, range.length() - 1));
                    // Math.min keeps a start past the end from throwing; the reply is then an
                    // empty 206.
                    body = java.util.Arrays.copyOfRange(body, Math.min(from, body.length), body.length);
                    code = 206;
                }
            } else if (path.endsWith(".json")) {
                String request = new String(readAll(exchange.getRequestBody()), "UTF-8");
                // Echoes the method, raw query and request body, so the proxy test can see q=cat
                // in the query for GET and q=dog in the body for POST.
                body = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\""
                        + exchange.getRequestURI().getRawQuery() + "\",\"body\":\"" + request + "\"}").getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            } else if (path.endsWith(".jpg")) {
                body = ("jpeg " + path).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
            } else if (path.endsWith(".mp4")) {
                body = ("video " + path).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            } else {
                code = 404;
                body = "missing".getBytes("UTF-8");
            }
            // Headers go out with the exact body length before the body is written.
            exchange.sendResponseHeaders(code, body.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * A CommonWebView shown in a FragmentActivity, on a device with memory and mounted storage with free
     * space (Robolectric reports none), that runs scripts through evaluateJavascript.
     */
    static CommonWebView createWebView() {
        // setup() takes the activity through create, start and resume, so it can show content at
        // once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Total memory 4 GiB (4 shifted left by 30 bits), with 1 GiB available.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100,000 blocks, 50,000 free and 50,000 available, so storage checks find space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        // Robolectric gives an activity the application's context, which has no display; a device's
        // activity context has one
        Context visual = new ContextWrapper(activity) {
            @Override
            public Display getDisplay() {
                return activity.getWindowManager().getDefaultDisplay();
            }
        };
        // The web view is built on the wrapper, so its context returns the activity's display.
        CommonWebView webView = new CommonWebView(visual);
        activity.setContentView(webView);
        // Turned on so answers go through evaluateJavascript and show up as the last evaluated
        // script; when it is off they go out as a javascript: URL.
        webView.setEvaluateJavascriptEnable(true);
        return webView;
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4 KiB at a time until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String url(HttpServer server, String path) {
        // The host matches the address startServer binds.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static void idle() {
        // Runs the tasks that are already due on the main looper without moving its clock, so
        // delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends mtcommand://name?handler=N through the web view client; when params is not null, answers
     * the script's MTJs.getParams request with it (as the page's evaluateJavascript would: a JSON string).
     */
    @SuppressWarnings("deprecation")
    static void command(CommonWebView webView, String name, int handler, String params) {
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();
        // Calls the String form of shouldOverrideUrlLoading, hence the deprecation suppression; a
        // false return means the web view client did not handle the command.
        boolean taken = client.shouldOverrideUrlLoading(webView, "mtcommand://" + name + "?handler=" + handler);
        if (!taken) {
            throw new AssertionError("command not taken: " + name);
        }
        // Running the looper lets the command ask for its parameters before the check below.
        idle();
        if (params != null) {
            String asked = shadow.getLastEvaluatedJavascript();
            // The command must have asked with exactly MTJs.getParams and the handler number;
            // anything else fails here.
            if (!("MTJs.getParams(" + handler + ")").equals(asked)) {
                throw new AssertionError("params not asked for " + name + ": " + asked);
            }
            // JsonPrimitive.toString quotes and escapes the text, as evaluateJavascript hands back
            // a JSON string; for example {"value":false} becomes "{\"value\":false}".
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(new com.google.gson.JsonPrimitive(params).toString());
            // Lets the command run with the parameters it just got.
            idle();
        }
    }

    static JsonObject answer(CommonWebView webView, int handler) throws InterruptedException {
        // Accepts the first message for the handler, whatever it contains.
        return answer(webView, handler, a -> true);
    }

    /**
     * Waits (up to 10 s) for the page's last script to be an MTJs.postMessage for the handler that
     * matches, and returns its message ({handler, meta, response}).
     */
    static JsonObject answer(CommonWebView webView, int handler, Predicate<JsonObject> match) throws InterruptedException {
        ShadowWebView shadow = shadowOf(webView);
        // The deadline is 10 s of wall time; every pass runs the looper, so answers from other
        // threads can still arrive.
        long end = System.currentTimeMillis() + 10_000;
        String last = null;
        while (System.currentTimeMillis() < end) {
            idle();
            last = shadow.getLastEvaluatedJavascript();
            JsonObject message = parse(last);
            // The handler is compared as text, so a message with a numeric handler still matches.
            if (message != null && String.valueOf(handler).equals(message.get("handler").getAsString()) && match.test(message)) {
                return message;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer for handler " + handler + ", last script: " + last);
    }

    static JsonObject parse(String script) {
        if (script == null) {
            return null;
        }
        // Answers loaded as javascript: URLs carry this prefix; evaluated ones do not.
        String s = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
        // Anything other than an MTJs.postMessage call, such as a getParams request, gives null,
        // so the waiting loops skip it.
        if (!s.startsWith("MTJs.postMessage(") || !s.endsWith(");")) {
            return null;
        }
        try {
            // Parses only the text between "MTJs.postMessage(" and the closing ");".
            return JsonParser.parseString(s.substring("MTJs.postMessage(".length(), s.length() - 2)).getAsJsonObject();
        } catch (Exception e) {
            // Text that is not a JSON object also gives null rather than an error, so the poll
            // keeps going.
            return null;
        }
    }

    static int code(JsonObject message) {
        // Reads meta.code; a message without meta makes getAsJsonObject return null and this call
        // fail.
        return message.getAsJsonObject("meta").get("code").getAsInt();
    }
}
