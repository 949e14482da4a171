package unnamed;

import android.util.Base64;

/**
 * Base64 text to bytes, as devices send their secrets (line breaks allowed).
 */
public class Base64Util {

    /** An empty array when the text is not Base64. */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
