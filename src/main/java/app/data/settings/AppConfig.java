package app.data.settings;

import java.util.Arrays;
import java.util.Locale;

/**
 * Locale facts read once at start: a Russian-language device, and a device in a CIS country.
 */
public class AppConfig {
    public static boolean isRuLocale = "ru".equals(Locale.getDefault().getLanguage());
    public static boolean isCis = Arrays.asList("RU", "UA", "BY", "KZ", "AM", "AZ", "KG", "MD", "TJ", "UZ")
            .contains(Locale.getDefault().getCountry());
}
