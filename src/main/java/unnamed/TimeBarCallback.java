package unnamed;

import java.util.Date;

/** What the playback timeline tells the playback screen while the user drags or zooms it. */
public interface TimeBarCallback {
    void onScaleChanged(int scale);

    void onLayoutFinished();

    void onDateSelected(Date date);

    void onPause();

    boolean isPaused();

    /** findTime: the time under the timeline's middle line, seconds since 1970. */
    void onPlaybackTimeChanged(long findTime);

    void onTimeChanged();
}
