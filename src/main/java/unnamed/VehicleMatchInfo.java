package unnamed;

/** A match report: the matched entry and the full and plate pictures. */
public class VehicleMatchInfo {
    public int snapId;
    public int matchId;
    public long frameTime;
    public String listTypeName = "";
    public String name = "";
    public int similarity;
    public int age;
    public String groupName = "";
    public String remark = "";
    public ImageData fullImage = new ImageData();
    public ImageData plateImage = new ImageData();
    public String temperature = "";
    public String temperatureStatus = "";
    public String mask = "";
    public int tempUnitsType;
    public String deviceName = "";
}
