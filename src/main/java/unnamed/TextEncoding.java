package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The character set of the devices' text replies. */
public class TextEncoding {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
