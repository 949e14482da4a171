/*
 * Tests device address text as a dotted IPv4 address, any text containing a colon, or a dotted
 * host name whose labels have no leading or trailing hyphen.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Checks of device address text.
 */
public class ValidatorUtil {
    private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern DOMAIN = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");

    public static boolean isIpAddress(String text) {
        // Any colon makes this true, even in "a:b".
        return text != null && (IPV4.matcher(text).matches() || text.contains(":"));
    }

    /**
     * An IP address or a host name.
     */
    public static boolean isValidAddress(String text) {
        return text != null && (isIpAddress(text) || DOMAIN.matcher(text).matches());
    }
}
