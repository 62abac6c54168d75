package com.renvozo.library.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language, chosen by a language index (0 follows the system).
 */
public class LocalizeUtil {

    /** Locales by language index; index 0 is the system's own. */
    private static final Locale[] LOCALES = {
            null,
            Locale.SIMPLIFIED_CHINESE,   // 1
            Locale.TRADITIONAL_CHINESE,  // 2
            Locale.ENGLISH,              // 3
            Locale.KOREAN,               // 4
            Locale.JAPANESE,             // 5
            new Locale("es"),            // 6
            new Locale("pt"),            // 7
            Locale.FRENCH,               // 8
            Locale.GERMAN,               // 9
            new Locale("th"),            // 10
            new Locale("vi"),            // 11
            new Locale("in"),            // 12
            new Locale("ru"),            // 13
    };

    private static int languageIndex;

    /** Switches the app's resources to the language of the index; an unknown index follows the system. */
    public static void setLanguage(Context context, int index) {
        languageIndex = index > 0 && index < LOCALES.length ? index : 0;
        Locale locale = languageIndex == 0 ? Resources.getSystem().getConfiguration().locale : LOCALES[languageIndex];
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The index set, or else the system language's index; English (3) when it has none. */
    public static int getLanguageIndex() {
        if (languageIndex > 0) {
            return languageIndex;
        }
        Locale system = Resources.getSystem().getConfiguration().locale;
        if ("zh".equals(system.getLanguage())) {
            String country = system.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 2 : 1;
        }
        for (int i = 3; i < LOCALES.length; i++) {
            if (LOCALES[i].getLanguage().equals(system.getLanguage())) {
                return i;
            }
        }
        return 3;
    }
}
