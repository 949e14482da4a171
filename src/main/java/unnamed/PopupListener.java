package unnamed;

/** The screen under a live-view popup: it shows the popup's title or tip and hears when it closes. */
public interface PopupListener {
    void showTip(String tip);

    void onDismiss();
}
