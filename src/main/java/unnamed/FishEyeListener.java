package unnamed;

/** What the fish-eye panel tells the window menu. */
public interface FishEyeListener {
    /** A display mode was chosen (cruise: the corrected views turn by themselves). */
    void onFishEyeModeChanged(int fishEyeMode, boolean cruise);

    void onShow();

    void onDismiss();
}
