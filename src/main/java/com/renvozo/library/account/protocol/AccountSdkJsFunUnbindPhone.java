package com.renvozo.library.account.protocol;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/** The H5 command that opened the unbind page: the script telling it the phone was unbound. */
public class AccountSdkJsFunUnbindPhone {

    public static String buildUnbindScript(Intent intent) {
        JSONObject data = new JSONObject();
        try {
            data.put("unbind", true);
        } catch (JSONException ignored) {
        }
        return AccountSdkJsFunBindPhone.buildScript(intent, data);
    }
}
