package unnamed;

import org.dom4j.Element;

import java.util.ArrayList;

/**
 * A channel of the default channel list kept in GlobalUnit, or of a device's channel list reply
 * (4103): its id (a GUID), name and record type; and a channel a window plays: the device
 * (address, name, data id), the channel (1-based) and the window position.
 */
public class ChannelInfo {
    public Channel guid;
    public String name = "";
    /** A channel the user hid from the lists. */
    public boolean hidden;
    public String dataId = "";
    public String m_strServerAddress = "";
    public String m_strServerName = "";
    public int m_iChannel = -1;
    public int m_iPosition = 0;
    public boolean m_bPlayStatus = false;
    public Channel channelId;
    public int recordType;

    /** The items of a channel list reply: {@code <item id="{guid}"><name>Door</name></item>...}. */
    public static ArrayList<ChannelInfo> parseList(String xml) {
        ArrayList<ChannelInfo> list = new ArrayList<>();
        Element root = ServerCommon.readXml(xml);
        if (root == null) {
            return list;
        }
        for (Element item : ChannelDetectInfo.items(root)) {
            ChannelInfo channel = new ChannelInfo();
            channel.channelId = Channel.from(item.attributeValue("id", ""));
            channel.name = ServerCommon.text(item, "name");
            list.add(channel);
        }
        return list;
    }

    @Override
    public String toString() {
        return (channelId == null ? "" : channelId.getId()) + " " + name;
    }
}
