package unnamed;

import java.util.ArrayList;

/** A named group of channel streams from a configuration reply. */
public class ChannelGroup {
    public int commandId;
    public int groupId;
    public int itemCount;
    public String name = "";
    public ArrayList<StreamItem> items = new ArrayList<>();
}
