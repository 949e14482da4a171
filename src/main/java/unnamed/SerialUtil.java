package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Serial numbers as the cloud's bind API takes them.
 */
public class SerialUtil {
    /** The serial without surrounding blanks, URL-encoded. */
    public static String encode(String sn) {
        try {
            return URLEncoder.encode(sn.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
