package com.renvozo.library.account.webauth.parse;

import org.json.JSONObject;

/**
 * Carries out one account command another app of the family broadcast.
 */
public interface AccountSdkBroadcastDataParse {
    void parse(JSONObject data);
}
