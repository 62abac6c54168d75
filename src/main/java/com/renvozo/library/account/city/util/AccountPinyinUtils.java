package com.renvozo.library.account.city.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Names spelled in plain Latin letters (Chinese in pinyin without tones), lower case, for sorting
 * and searching the area-code list.
 */
public class AccountPinyinUtils {
    private static Transliterator transliterator;

    public static synchronized String toPinyin(String name) {
        if (name == null) {
            return "";
        }
        String latin = name;
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            latin = transliterator.transliterate(name);
        } catch (RuntimeException e) {
            // no transliteration data: the name as it is
        }
        return latin.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
