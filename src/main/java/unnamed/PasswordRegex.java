package unnamed;

import java.util.regex.Pattern;

/**
 * The account password rule: 8 to 16 visible ASCII characters with at least one letter and one
 * digit.
 */
public class PasswordRegex {
    private static final Pattern RULE = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[\\x21-\\x7E]{8,16}$");

    public static boolean isValid(String password) {
        return password != null && RULE.matcher(password).matches();
    }
}
