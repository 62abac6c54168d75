package com.renvozo.library.account.city.util;

import java.util.Comparator;

/**
 * Orders the area-code groups by letter, "#" (names not starting with a letter) last.
 */
public class AccountSdkPinyinComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        if ("#".equals(a)) {
            return 1;
        }
        if ("#".equals(b)) {
            return -1;
        }
        return a.compareTo(b);
    }
}
