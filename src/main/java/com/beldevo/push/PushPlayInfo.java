package com.beldevo.push;

/** The channel (id and 1-based index) a push message's playback shows. */
public class PushPlayInfo {
    public static String playerId = "";
    public static int channelIndex = -1;
}
