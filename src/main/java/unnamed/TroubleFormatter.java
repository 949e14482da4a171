package unnamed;

import java.util.Locale;

/**
 * A panel's trouble or alarm type (e.g. AC_FAILURE) as text: words apart, first letter capital
 * ("Ac failure").
 */
public class TroubleFormatter {
    public static String format(String type) {
        if (type == null || type.isEmpty()) {
            return "";
        }
        String text = type.replace('_', ' ').trim().toLowerCase(Locale.ROOT);
        return text.isEmpty() ? "" : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
