package unnamed;

/** What happens around the full-screen viewer: its menu closes, its player leaves, a file comes. */
public interface PreviewListener {
    void onMenuClose();

    void onFullscreenChanged(boolean isFullscreen);

    void onAddItem(String path, String title);
}
