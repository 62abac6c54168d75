package com.renvozo.library.vchatbeauty.camera.mtee;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fills the placeholders of an effect's text: {date} (yyyy.MM.dd) and {time} (HH:mm).
 */
public final class MTEETextUtil {
    private MTEETextUtil() {
    }

    public static String convertText(String text) {
        if (text == null) {
            return null;
        }
        Date now = new Date();
        return text.replace("{date}", new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(now))
                .replace("{time}", new SimpleDateFormat("HH:mm", Locale.US).format(now));
    }
}
