/*
 * Builds the javascript: URLs that hand a phone change back to the H5 page. Both methods fill a
 * JSONObject, then leave the handler and the script wrapping to
 * AccountSdkJsFunBindPhone.buildScript, which takes the handler from the intent's "handle_code"
 * extra.
 */
package com.renvozo.library.account.protocol;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/** The H5 command that opened the change-phone page: scripts handing the result back to it. */
public class AccountSdkJsFunChangePhone {

    public static String buildChangePhoneScript(Intent intent, String phoneCC, String phone) {
        JSONObject data = new JSONObject();
        try {
            data.put("phone_cc", phoneCC);
            data.put("phone", phone);
        } catch (JSONException ignored) {
        }
        return AccountSdkJsFunBindPhone.buildScript(intent, data);
    }

    public static String buildChangePhoneResultScript(Intent intent, boolean changePhone, String oldPhoneCC,
            String oldPhone, String newPhoneCC) {
        // The result carries the old number with its area code but only the new area code. A null
        // value passed to put drops that key from the data.
        JSONObject data = new JSONObject();
        try {
            data.put("change_phone", changePhone);
            data.put("old_phone_cc", oldPhoneCC);
            data.put("old_phone", oldPhone);
            data.put("phone_cc", newPhoneCC);
        } catch (JSONException ignored) {
        }
        return AccountSdkJsFunBindPhone.buildScript(intent, data);
    }
}
