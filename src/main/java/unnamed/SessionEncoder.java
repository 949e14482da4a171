package unnamed;

/**
 * Puts values into the link's little-endian byte order for callers that write with
 * DataOutputStream, which writes big-endian.
 */
public class SessionEncoder {

    public int encodeVolume(int volume) {
        return Integer.reverseBytes(volume);
    }
}
