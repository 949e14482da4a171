package com.beldevo.push.event;

import unnamed.JsonUtils;

/**
 * The data of a "/device/event" message: an event that a device (by serial number) raised on one
 * of its sources (channels). extension is a JSON text nested as a string; parseData() reads it.
 */
public class DeviceEventMessage {
    public String sn;
    public String devName;
    public String eventId;
    public String eventType;
    /** "yyyy-MM-dd HH:mm:ss", local time of the phone. */
    public String time;
    public String sourceId;
    public String sourceName;
    public String extension;

    /** From extension, filled by parseData(). */
    public transient String imgUrl;
    /** From extension, filled by parseData(); null when extension names no sound. */
    public transient String sound;

    private static class Extension {
        String imgUrl;
        String sound;
    }

    /**
     * Reads the nested extension text. A missing or malformed extension leaves imgUrl and sound
     * null.
     */
    public void parseData() {
        Extension ext = extension == null ? null : JsonUtils.fromJson(extension, Extension.class);
        if (ext != null) {
            imgUrl = ext.imgUrl;
            sound = ext.sound;
        }
    }
}
