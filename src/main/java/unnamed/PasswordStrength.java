package unnamed;

/**
 * Scores a new password 0, 25, 50, 75 or 100: under 8 characters scores 0; otherwise 25 for each
 * kind of character after the first (lower case, upper case, digits, others), and 25 more from 12
 * characters on, at most 100.
 */
public class PasswordStrength {

    public static int calculate(String password) {
        if (password == null || password.length() < 8) {
            return 0;
        }
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean other = false;
        for (char c : password.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                other = true;
            }
        }
        int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        int score = (kinds - 1) * 25 + (password.length() >= 12 ? 25 : 0);
        return Math.min(100, score);
    }
}
