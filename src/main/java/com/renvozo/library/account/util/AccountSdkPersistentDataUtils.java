/*
 * Keeps up to five login entries as one JSON list under a single key. Each read parses the whole
 * list from preferences. A save reads the list, drops entries with the same uid, inserts the new
 * entry at the front, trims the tail and writes the list back. The synchronized methods keep these
 * read-modify-write steps from interleaving.
 */
package com.renvozo.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The login history of this device (most recent first), kept in the app's preferences.
 */
public class AccountSdkPersistentDataUtils {
    private static final String SP_NAME = "accountsdk_history";
    private static final String KEY_HISTORY = "history";
    private static final int MAX_HISTORY = 5;

    private static SharedPreferences sp() {
        return BaseApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized List<AccountSdkUserHistoryBean> getUserHistoryList() {
        List<AccountSdkUserHistoryBean> list = AccountSdkJsonUtil.fromJson(sp().getString(KEY_HISTORY, null),
                new TypeToken<List<AccountSdkUserHistoryBean>>() {}.getType());
        // Nothing stored, or JSON that fails to parse, gives a new empty list, so callers may add
        // to it.
        return list == null ? new ArrayList<>() : list;
    }

    /** Puts the user first in the history, replacing an older entry of the same uid. */
    public static synchronized void saveUserHistory(AccountSdkUserHistoryBean bean) {
        if (bean == null) {
            return;
        }
        List<AccountSdkUserHistoryBean> list = getUserHistoryList();
        Iterator<AccountSdkUserHistoryBean> it = list.iterator();
        while (it.hasNext()) {
            // TextUtils.equals treats two null uids as equal, so a bean without a uid replaces an
            // earlier one without a uid.
            if (TextUtils.equals(it.next().getUid(), bean.getUid())) {
                it.remove();
            }
        }
        list.add(0, bean);
        // Example: five kept entries plus the new one make six, and the last, oldest entry is
        // removed, leaving five.
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        sp().edit().putString(KEY_HISTORY, AccountSdkJsonUtil.toJson(list)).apply();
    }

    /** The platform the last user logged in with; null when unknown. */
    public static com.renvozo.library.account.bean.AccountSdkPlatform getLastLoginPlatform() {
        List<AccountSdkUserHistoryBean> list = getUserHistoryList();
        // The first entry is the newest save, so its platform value is the one looked up.
        return list.isEmpty() ? null : com.renvozo.library.account.bean.AccountSdkPlatform.fromValue(list.get(0).getPlatform());
    }

    public static synchronized void clear() {
        sp().edit().remove(KEY_HISTORY).apply();
    }
}
