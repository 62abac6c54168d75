package com.renvozo.library.account.open;

import org.json.JSONObject;

/**
 * The host's handling of the account commands that arrive from other apps of the family.
 */
public interface OnWebLoginListener {
    /** A web page asks this app to open its login (the command's data). */
    void onOpenLogin(JSONObject data);
}
