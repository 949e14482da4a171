package unnamed;

/** Hears whether talk audio is active and its volume. */
public interface AudioListener {
    void onAudioState(boolean active, int volume);
}
