package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page command that an outside module registers: the dispatcher asks the registered scripts before it
 * looks up the built-in protocols.
 */
public abstract class ThirdPartyScript {
    private static final List<ThirdPartyScript> SCRIPTS = new CopyOnWriteArrayList<>();

    public static void register(ThirdPartyScript script) {
        if (script != null && !SCRIPTS.contains(script)) {
            SCRIPTS.add(script);
        }
    }

    public static void unregister(ThirdPartyScript script) {
        SCRIPTS.remove(script);
    }

    static List<ThirdPartyScript> getScripts() {
        return SCRIPTS;
    }

    /**
     * True when this script runs the command.
     */
    public abstract boolean isMatch(Uri uri);

    public abstract boolean execute(Activity activity, CommonWebView webView, Uri uri);

    /**
     * True when this script takes a script that was meant for the page (the page is then not sent it).
     */
    public boolean handleScript(String js) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
