package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.utils.Utils;

/**
 * Hands a URL to the system: an app scheme (tel:, market:, intent:, ...) or a page to open in another
 * app.
 */
public class AndroidSchemeExecutor {
    private static final String TAG = "AndroidSchemeExecutor";

    /**
     * @return false when the URL is empty or no app takes it
     */
    public static boolean execute(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // a page may not open the app's own private components
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Utils.warn(TAG, "no app for " + url);
        } catch (Exception e) {
            Utils.warn(TAG, e.toString());
        }
        return false;
    }
}
