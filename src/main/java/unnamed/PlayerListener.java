package unnamed;

/** Hears what the sessions tell the players; every method does nothing unless overridden. */
public interface PlayerListener {
    default void onNext() {
    }

    default void onStateChanged(boolean state) {
    }

    default void onTextReceived(String text) {
    }

    default void onMessage(String text) {
    }

    default void onInfoText(String text) {
    }

    default void onUpdate() {
    }

    default void onDeviceText(String text) {
    }

    default void onNoticeText(String text) {
    }

    default void onRefresh() {
    }

    default void onStatus(ServerMessage.StatusInfo status) {
    }
}
