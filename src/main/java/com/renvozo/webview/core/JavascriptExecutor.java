package com.renvozo.webview.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a script in the page without evaluateJavascript: the script is loaded as a "javascript:" URL that
 * hands its value back through prompt(), which CommonWebChromeClient passes to {@link #onPrompt}.
 */
public class JavascriptExecutor {
    /**
     * The prompt message of a result is this prefix and the script's id.
     */
    public static final String PROMPT_PREFIX = "mtjs-executor://";

    private final Map<Integer, JavascriptCallback> callbacks = new HashMap<>();
    private int nextId = 1;

    public void execute(CommonWebView webView, String script, JavascriptCallback callback) {
        int id;
        synchronized (callbacks) {
            id = nextId++;
            callbacks.put(id, callback);
        }
        webView.loadUrl("javascript:(function(){var r;try{r=(" + script + ");}catch(e){r=undefined;}"
                + "prompt('" + PROMPT_PREFIX + id + "',(r===undefined||r===null)?'':(typeof r==='string'?r:JSON.stringify(r)));})();");
    }

    /**
     * Takes a prompt of the page; true when it carried the value of a script run here.
     */
    public boolean onPrompt(String message, String value) {
        if (TextUtils.isEmpty(message) || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        JavascriptCallback callback;
        try {
            int id = Integer.parseInt(message.substring(PROMPT_PREFIX.length()));
            synchronized (callbacks) {
                callback = callbacks.remove(id);
            }
        } catch (NumberFormatException e) {
            return true;
        }
        if (callback != null) {
            callback.onResult(value);
        }
        return true;
    }

    /**
     * Drops the callbacks still waiting; their scripts' values are then ignored.
     */
    public void release() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }
}
