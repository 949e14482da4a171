package unnamed;

/** A face snapshot from a detection report. */
public class FaceDetectionResult {
    public ImageData image = new ImageData();
    public int snapId;
    public long frameTime;
    public String deviceName = "";
    public String temperature = "";
    public String mask = "";
    public String temperatureStatus = "";
    public int tempUnitsType;
}
