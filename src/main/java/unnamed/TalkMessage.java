package unnamed;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A talk request or reply: the device's audio setting (its mode, TALKBACK or ALARM_AUDIO, and
 * parameters), the modes it supports and its talk configuration, as XML.
 */
public class TalkMessage {
    public boolean success;
    public AudioSetting audioSetting = new AudioSetting();
    public Capability capability = new Capability();
    public String talkConfig = "";

    public static class AudioSetting {
        public String mode = "";
        public String params;

        public boolean isEmpty() {
            return mode == null || mode.isEmpty();
        }
    }

    public static class Capability {
        public ArrayList<String> supportedModes = new ArrayList<>();
    }

    /** The audio mode can be changed when the device supports more than one. */
    public boolean isSettingSupported() {
        return capability.supportedModes.size() > 1;
    }

    /** The XML the device is sent: the audio mode chosen, its parameters and the modes it supports. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\">")
                .append("<audioMode>").append(audioSetting.mode).append("</audioMode>");
        if (audioSetting.params != null) {
            xml.append("<params>").append(audioSetting.params).append("</params>");
        }
        for (String mode : capability.supportedModes) {
            xml.append("<mode>").append(mode).append("</mode>");
        }
        return xml.append("</config>").toString();
    }

    /** Reads a device's reply: its status, audioMode, params, supported modes (mode items) and talkConfig. */
    public static TalkMessage parse(String xml) {
        TalkMessage message = new TalkMessage();
        message.success = xml.contains("status=\"success\"");
        String mode = element(xml, "audioMode");
        if (mode != null) {
            message.audioSetting.mode = mode;
        }
        message.audioSetting.params = element(xml, "params");
        String config = element(xml, "talkConfig");
        message.talkConfig = config == null ? "" : config;
        Matcher items = Pattern.compile("<mode>([^<]*)</mode>").matcher(xml);
        while (items.find()) {
            message.capability.supportedModes.add(items.group(1).trim());
        }
        return message;
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }
}
