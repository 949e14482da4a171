package unnamed;

import android.util.Base64;

import org.dom4j.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** The messages a device session builds from replies, and the requests it keeps. */
public class ServerMessage {

    /** The elements of that name in an XML reply (DOM, external entities off); null when it is not XML. */
    public static NodeList getNodeList(String xml, String tagName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagName(tagName);
        } catch (Exception e) {
            return null;
        }
    }

    /** A device's cloud firmware upgrade. */
    public static class CloudUpgrade {
        /** The stages the device reports, by their text. */
        public enum Stage {
            normal("normal"), newVersion("newVersion"), download("download"), DownloadFail("downloadFail"),
            downloadNetException("downloadNetException"), DownloadFinish("downloadFinish"), install("install");

            private final String type;

            Stage(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }
        }
    }

    /** The result of a settings request. */
    public static class ResponseMessage {
        public int type;
        public boolean success;
        public int errorCode;
        public boolean enabled;
    }

    /** The face groups of a device. */
    public static class FaceListGroups {
        public ArrayList<Group> groups = new ArrayList<>();

        public static class Group {
            public String listType = "";
            public String name = "";
            public int index;
        }
    }

    /** A plate library of a device. */
    public static class PlateLibraryInfo {
    }

    /** A message waiting for its turn. */
    public static class PendingItem {
    }

    /** A status shown by the players. */
    public static class StatusInfo {
    }

    /** Extra information about a frame. */
    public static class FrameInfo {
    }

    /** An event of a device's event list. */
    public static class EventData {
        public static class Item {
        }
    }

    /** An entry of a playback, record, search or user list. */
    public static class ListData {
        public static class Item {
        }
    }

    /** A backup being written: its parameter and channel. */
    public static class BackupEntry {
        public int param;
        public Channel channel;

        public BackupEntry(int param, Channel channel) {
            this.param = param;
            this.channel = channel;
        }
    }

    /** A keyed request waiting for its reply; the callback is held weakly. */
    public static class PendingQuery {
        public int position;
        public String key;
        public WeakReference<ServerCommon.ResponseCallback> callbackRef;

        public PendingQuery(int position, String key, ServerCommon.ResponseCallback callback) {
            this.position = position;
            this.key = key;
            this.callbackRef = new WeakReference<>(callback);
        }
    }

    /** A face or vehicle search result list. */
    public static class SearchData {
        public ArrayList<SearchResult> results = new ArrayList<>();

        public static class SearchResult {
            public int snapId;
            public String channelId = "";
            public String snapTime = "";
            public String deviceName = "";
            public boolean faceMatchSupported;
        }

        public static SearchData parseFaces(String xml) {
            return parse(xml, "faceID");
        }

        public static SearchData parseVehicles(String xml) {
            return parse(xml, "vehicleID");
        }

        private static SearchData parse(String xml, String idName) {
            SearchData data = new SearchData();
            Element root = ServerCommon.readXml(xml);
            Element list = root == null ? null : root.element("snapList");
            if (list == null) {
                return data;
            }
            for (Element item : list.elements("item")) {
                SearchResult result = new SearchResult();
                try {
                    result.snapId = Integer.parseInt(ServerCommon.text(item, idName));
                } catch (NumberFormatException e) {
                    continue;
                }
                result.channelId = ServerCommon.text(item, "chlId");
                result.snapTime = ServerCommon.text(item, "snapTime");
                data.results.add(result);
            }
            return data;
        }
    }

    /** A snapshot picture (or the whole scene for a panoramic one) and the measured temperature. */
    public static class SnapResult {
        public byte[] picture = new byte[0];
        public String temperature = "";

        public static SnapResult parseSnap(String xml) {
            return parse(xml, "snapPic");
        }

        public static SnapResult parsePanoramic(String xml) {
            return parse(xml, "panoramicPic");
        }

        private static SnapResult parse(String xml, String pictureName) {
            SnapResult result = new SnapResult();
            Element root = ServerCommon.readXml(xml);
            if (root == null) {
                return result;
            }
            result.temperature = ServerCommon.text(root, "temperature");
            Element picture = root.element(pictureName);
            if (picture != null) {
                try {
                    result.picture = Base64.decode(ServerCommon.text(picture, "pictureData"), Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    result.picture = new byte[0];
                }
            }
            return result;
        }
    }

    /** The audio alarm sounds of a device (GetAudioAlarmOutConfig). */
    public static class AudioAlarmList {
        public ArrayList<Item> items = new ArrayList<>();
        public int maxCount;
        public int count;

        public static class Item {
            public int id;
            public String name = "";
        }

        /** null when the reply has no sound list. */
        public static AudioAlarmList parse(String xml) {
            Element root = ServerCommon.readXml(xml);
            Element audio = root == null ? null : root.element("audioAlarmOut");
            Element customize = audio == null ? null : audio.element("customize");
            if (customize == null) {
                return null;
            }
            AudioAlarmList list = new AudioAlarmList();
            try {
                list.maxCount = Integer.parseInt(customize.attributeValue("maxCount", "0"));
                list.count = Integer.parseInt(customize.attributeValue("count", "0"));
                for (Element element : customize.elements("item")) {
                    Item item = new Item();
                    item.id = Integer.parseInt(ServerCommon.text(element, "id"));
                    item.name = ServerCommon.text(element, "audioName");
                    list.items.add(item);
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return list;
        }
    }
}
