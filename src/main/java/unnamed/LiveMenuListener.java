package unnamed;

/** What the side menu (LiveMenuPopup) asks of the screen that shows it. */
public interface LiveMenuListener {
    /** The height to add to the menu in portrait (the device bar's). */
    int getExtraHeight();

    /** The user logged in or out from the menu: the screen releases what it plays. */
    void onLoginRelease();

    void onDismiss();
}
