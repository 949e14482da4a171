/*
 * Packs the four values into four bytes in the order hue, saturation, contrast, brightness. A
 * value above 255 keeps only its low byte, so 256 becomes 0.
 */
package unnamed;

import java.io.IOException;

/** Image colour values, one byte each (0-255). */
public class ColorConfig {
    public int hue;
    public int saturation;
    public int contrast;
    public int brightness;

    public static int headerSize() {
        return 4;
    }

    public byte[] toBytes() throws IOException {
        return new byte[] {(byte) hue, (byte) saturation, (byte) contrast, (byte) brightness};
    }
}
