package unnamed;

/** Hears the playback screen: its layout mode, and when it wants to close. */
public interface PlaybackEventListener {
    default void onLayoutModeChanged(boolean isSmart, boolean isNormal, int layoutId, boolean autoSelectDevice) {
    }

    void onClose();
}
