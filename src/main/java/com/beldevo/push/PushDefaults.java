package com.beldevo.push;

/** The channel a push playback window plays when its message names none: 1-based index and id. */
public class PushDefaults {
    public static int playerIndex = 1;
    public static String playerId = "";
}
