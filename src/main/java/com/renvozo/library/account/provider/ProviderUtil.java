package com.renvozo.library.account.provider;

import android.content.Context;

import com.renvozo.webview.utils.FileNameGenerator;

/** The FileProvider authority the account pages hand captured files through: the web container's. */
public class ProviderUtil {

    public static String getFileProviderAuthority(Context context) {
        return FileNameGenerator.getProviderAuthority(context);
    }
}
