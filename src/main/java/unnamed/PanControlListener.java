package unnamed;

/** What the PTZ panel tells the window menu: a tip to show. */
public interface PanControlListener {
    void showTip(String tip);
}
