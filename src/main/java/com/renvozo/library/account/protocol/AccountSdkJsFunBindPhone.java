package com.renvozo.library.account.protocol;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The H5 command that opened the bind page: the script handing the bound phone back to the page
 * that asked (its handler is the "handle_code" the page was opened with).
 */
public class AccountSdkJsFunBindPhone {

    public static String buildBindScript(Intent intent, String phoneCC, String phone) {
        JSONObject data = new JSONObject();
        try {
            data.put("phone_cc", phoneCC);
            data.put("phone", phone);
        } catch (JSONException ignored) {
        }
        return buildScript(intent, data);
    }

    /** The associated phone a bind answered with, handed back to the page. */
    public static String buildBindResultScript(Intent intent, String assocPhoneCC, String assocPhone, String assocUid) {
        JSONObject data = new JSONObject();
        try {
            data.put("assoc_phone_cc", assocPhoneCC);
            data.put("assoc_phone", assocPhone);
            data.put("assoc_uid", assocUid);
        } catch (JSONException ignored) {
        }
        return buildScript(intent, data);
    }

    static String buildScript(Intent intent, JSONObject data) {
        String handler = intent == null ? null : intent.getStringExtra("handle_code");
        return "javascript:WebviewJsBridge.postMessage({handler: " + handler + ",data: " + data + "});";
    }
}
