package unnamed;

/** The box of one face in a frame, with its confidence and temperature. */
public class FaceListItem {
    public int targetId;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int confidence;
    public String temperature = "";
    public String temperatureStatus = "";
    public int tempUnitsType;
}
