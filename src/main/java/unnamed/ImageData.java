package unnamed;

/** A picture taken from a report: size in pixels and the encoded data. */
public class ImageData {
    public int width;
    public int height;
    public byte[] data;
}
