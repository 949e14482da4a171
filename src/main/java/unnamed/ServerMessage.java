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

    /** A session event a popup hears: its code (as NotifyCallback.onNotify's). */
    public static class ServerEvent {
        public int type;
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
            /** "allow", "reject" or "limited": what a match of the group means. */
            public String property = "";
            public String guid = "";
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
        /** Set on the last page of a search. */
        public boolean isLast = true;

        public static class SearchResult {
            public int snapId;
            public String channelId = "";
            public String snapTime = "";
            public String deviceName = "";
            public boolean faceMatchSupported;
            /** "yyyy-MM-dd HH:mm:ss" local time of the snapshot and of the end of its event. */
            public String startTime = "";
            public String endTime = "";
            public String channelName;
            public String eventType = "";
            public String eventId = "";
            public String targetType = "";
            /** The plate of a vehicle snapshot; the name of a matched person. */
            public String plate = "";
            public String name = "";
            public boolean isSnap;
            public boolean useSnapshot;
            public boolean picUnavailable;
            public boolean hasFullPicture;
            public boolean noFeature;
            public byte[] thumbnailData;
            public byte[] imageData;
            public byte[] featureData;
            public String imageFormat = "";
            public String imageTime = "";
            public int rectLeft;
            public int rectTop;
            public int rectRight;
            public int rectBottom;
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
            data.isLast = !"false".equals(list.attributeValue("last", "true"));
            for (Element item : list.elements("item")) {
                SearchResult result = new SearchResult();
                try {
                    result.snapId = Integer.parseInt(ServerCommon.text(item, idName));
                } catch (NumberFormatException e) {
                    continue;
                }
                result.channelId = ServerCommon.text(item, "chlId");
                result.snapTime = ServerCommon.text(item, "snapTime");
                result.startTime = ServerCommon.text(item, "startTime");
                result.endTime = ServerCommon.text(item, "endTime");
                String channelName = ServerCommon.text(item, "chlName");
                result.channelName = channelName.isEmpty() ? null : channelName;
                result.eventType = ServerCommon.text(item, "eventType");
                result.targetType = ServerCommon.text(item, "targetType");
                result.plate = ServerCommon.text(item, "plateNumber");
                result.name = ServerCommon.text(item, "name");
                result.isSnap = "true".equals(ServerCommon.text(item, "isSnap"));
                data.results.add(result);
            }
            return data;
        }
    }

    /**
     * A snapshot picture (or the whole scene for a panoramic one) and the measured temperature,
     * with what the device gives of it in the elements of its search result (chlName, startTime,
     * eventType, targetType).
     */
    public static class SnapResult {
        public byte[] picture = new byte[0];
        public String temperature = "";
        public String channelName = "";
        public String time = "";
        public String eventType = "";
        public String targetType = "";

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
            result.channelName = ServerCommon.text(root, "chlName");
            result.time = ServerCommon.text(root, "startTime");
            result.eventType = ServerCommon.text(root, "eventType");
            result.targetType = ServerCommon.text(root, "targetType");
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

    /** The persons of the device's face library, and the channels each was seen on. */
    public static class TargetList {
        public static class TargetChannel {
            public String id = "";
            public String name = "";

            @Override
            public boolean equals(Object other) {
                return other instanceof TargetChannel && id.equals(((TargetChannel) other).id);
            }

            @Override
            public int hashCode() {
                return id.hashCode();
            }
        }

        /** A person; two entries of one name are the same person. */
        public static class Target {
            public String name = "";
            public String id = "";
            /** Where the device keeps the person's picture. */
            public String path = "";
            /** The face group the person belongs to. */
            public String group = "";
            public ArrayList<TargetChannel> channels = new ArrayList<>();

            @Override
            public boolean equals(Object other) {
                return other instanceof Target && name != null && name.equals(((Target) other).name);
            }

            @Override
            public int hashCode() {
                return name == null ? 0 : name.hashCode();
            }
        }
    }

    /** A page of the names of the face library (GetFaceNameList); totalCount counts every page. */
    public static class NameList {
        public int totalCount;
        public ArrayList<TargetList.Target> items = new ArrayList<>();
        public ArrayList<Group> groups = new ArrayList<>();

        public static class Group {
            public String name = "";
            public ArrayList<Member> members = new ArrayList<>();
        }

        public static class Member {
            public String memberId = "";
            public String memberName = "";
        }

        public static NameList parse(String xml) {
            NameList list = new NameList();
            Element root = ServerCommon.readXml(xml);
            Element names = root == null ? null : root.element("nameList");
            if (names == null) {
                return list;
            }
            try {
                list.totalCount = Integer.parseInt(names.attributeValue("total", "0"));
            } catch (NumberFormatException e) {
                list.totalCount = 0;
            }
            for (Element item : names.elements("item")) {
                TargetList.Target target = new TargetList.Target();
                target.name = ServerCommon.text(item, "name");
                target.id = ServerCommon.text(item, "id");
                String group = ServerCommon.text(item, "group");
                target.group = group;
                for (String channel : ServerCommon.text(item, "channels").split(",")) {
                    if (!channel.trim().isEmpty()) {
                        TargetList.TargetChannel targetChannel = new TargetList.TargetChannel();
                        targetChannel.id = channel.trim();
                        target.channels.add(targetChannel);
                    }
                }
                list.items.add(target);
                Group owner = null;
                for (Group known : list.groups) {
                    if (known.name.equals(group)) {
                        owner = known;
                    }
                }
                if (owner == null) {
                    owner = new Group();
                    owner.name = group;
                    list.groups.add(owner);
                }
                Member member = new Member();
                member.memberId = target.id;
                member.memberName = target.name;
                owner.members.add(member);
            }
            return list;
        }
    }

    /** A page of persons of the face library with the path of each one's picture. */
    public static class PersonnelInfoResult {
        public int totalCount;
        public ArrayList<TargetList.Target> items = new ArrayList<>();

        public static PersonnelInfoResult parse(String xml) {
            PersonnelInfoResult result = new PersonnelInfoResult();
            Element root = ServerCommon.readXml(xml);
            Element list = root == null ? null : root.element("personList");
            if (list == null) {
                return result;
            }
            try {
                result.totalCount = Integer.parseInt(list.attributeValue("total", "0"));
            } catch (NumberFormatException e) {
                result.totalCount = 0;
            }
            for (Element element : list.elements("item")) {
                TargetList.Target item = new TargetList.Target();
                item.name = ServerCommon.text(element, "name");
                item.path = ServerCommon.text(element, "picPath");
                result.items.add(item);
            }
            return result;
        }
    }

    /** A picture a search asked for, with what the device knows of it. */
    public static class FaceImage {
        public byte[] imageData;
        public byte[] featureData;
        public String imageFormat = "jpg";
        public String imageTime = "";
        public String targetType = "";
        public String channelName = "";
        public String eventType = "";
        public String eventId = "";
        public String matchedName = "";
        public String matchedGroup = "";
        public int similarity;
        public int rectLeft;
        public int rectTop;
        public int rectRight;
        public int rectBottom;

        public static FaceImage from(SnapResult snap) {
            FaceImage image = new FaceImage();
            image.imageData = snap == null || snap.picture.length == 0 ? null : snap.picture;
            if (snap != null) {
                image.channelName = snap.channelName;
                image.imageTime = snap.time;
                image.eventType = snap.eventType;
                image.targetType = snap.targetType;
            }
            return image;
        }
    }

    /** A frame of a playback search result. */
    public static class FrameItem {
        public long time;
        public byte[] data;
    }
}
