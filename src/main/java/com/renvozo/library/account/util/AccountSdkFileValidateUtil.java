package com.renvozo.library.account.util;

import android.content.Context;

import java.io.File;

/** Checks a file an account web page downloaded. */
public class AccountSdkFileValidateUtil {

    /** True when the download from url left a non-empty file. */
    public static boolean validateFile(Context context, File file, String url) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
