package unnamed;

/**
 * A row of an information list: title and value; a row with a switch shows switchState (-1: none).
 */
public class InfoItem {
    public String title = "";
    public String value = "";
    public boolean hasSwitch;
    public int switchState = -1;
}
