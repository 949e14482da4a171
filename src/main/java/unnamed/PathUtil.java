package unnamed;

/** File names made from other text. */
public class PathUtil {
    /** text with every character that a file name cannot hold (/ \ : * ? " < > |) as "_". */
    public static String toFileName(String text) {
        return text == null ? "" : text.replaceAll("[/\\\\:*?\"<>|]", "_");
    }
}
