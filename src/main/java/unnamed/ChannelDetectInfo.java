package unnamed;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The state of a channel in a device's status replies: 4108 lists the channels, 4107 their
 * motion, detection, sensor, video loss and record states, 4116 the disk state of one channel.
 * Each channel is an {@code <item id="{guid}">} with a child element per state (1 on, 0 off).
 */
public class ChannelDetectInfo {
    public Channel channelKey;
    public int motionState;
    public int detectState;
    public int sensorState;
    public int lossState;
    public int recordState;
    public int diskState;
    /** How many disk replies (4116) matched this channel. */
    public int responseCount;

    public static ArrayList<ChannelDetectInfo> parseList(String xml) {
        ArrayList<ChannelDetectInfo> list = new ArrayList<>();
        Element root = ServerCommon.readXml(xml);
        if (root != null) {
            for (Element item : items(root)) {
                list.add(parse(item));
            }
        }
        return list;
    }

    public static ArrayList<ChannelDetectInfo> parseStateList(String xml) {
        return parseList(xml);
    }

    /** The first channel of the reply; one without a channel id when there is none. */
    public static ChannelDetectInfo parseSingle(String xml) {
        ArrayList<ChannelDetectInfo> list = parseList(xml);
        if (list.isEmpty()) {
            ChannelDetectInfo info = new ChannelDetectInfo();
            info.channelKey = Channel.from("");
            return info;
        }
        return list.get(0);
    }

    /** Every {@code item} element under root, at any depth. */
    static List<Element> items(Element root) {
        List<Element> found = new ArrayList<>();
        for (Iterator<Element> it = root.elementIterator(); it.hasNext(); ) {
            Element child = it.next();
            if ("item".equals(child.getName())) {
                found.add(child);
            } else {
                found.addAll(items(child));
            }
        }
        return found;
    }

    private static ChannelDetectInfo parse(Element item) {
        ChannelDetectInfo info = new ChannelDetectInfo();
        info.channelKey = Channel.from(item.attributeValue("id", ""));
        info.motionState = state(item, "motionState");
        info.detectState = state(item, "detectState");
        info.sensorState = state(item, "sensorState");
        info.lossState = state(item, "lossState");
        info.recordState = state(item, "recordState");
        info.diskState = state(item, "diskState");
        return info;
    }

    private static int state(Element item, String name) {
        String text = ServerCommon.text(item, name);
        if ("true".equals(text)) {
            return 1;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
