package com.renvozo.library.account.city.util;

import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.application.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * The area-code list of the current language (assets: accountsdk_mobile_code_[language].json,
 * English when there is none for it).
 */
public class AccountSdkMobileCodeData {
    /** The language of the list last opened. */
    public static String language;

    public static InputStream open() throws IOException {
        String lang = AccountLanauageUtil.getLanguage();
        language = lang;
        try {
            return BaseApplication.getApplication().getAssets().open("accountsdk_mobile_code_" + lang + ".json");
        } catch (IOException e) {
            return BaseApplication.getApplication().getAssets().open("accountsdk_mobile_code_en.json");
        }
    }
}
