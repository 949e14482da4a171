package unnamed;

/**
 * A screen that shows overlay pages (PageView) over itself and hosts the local video player,
 * which reports to it.
 */
public interface PageHost {
    void addPreviewView(PageView view);

    void removePreviewView(PageView view);

    /** The player started (true) or stopped (false) playing; true when the host handled it. */
    boolean onPlaybackChanged(boolean isPlaying);

    /** The player left (false) the screen. */
    void onFullscreenChanged(boolean isFullscreen);

    /** The player's back arrow: leave the screen. */
    void onBackRequested();
}
