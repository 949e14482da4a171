/*
 * Wraps a MediaPlayer that draws on a SurfaceView inside the inflated layout. startPlay builds a
 * fresh player and prepares it asynchronously; the prepared listener sets prepared, seeks to
 * startPosition and starts playback. The prepared flag guards every player call from taps, seeks,
 * the progress task and layout, because the player is null or not ready before preparation and
 * after release. The surface and the player can appear in either order, and whichever arrives
 * second attaches the display. release stops the progress task, frees the player and tells
 * mainView the preview closed.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.comelitgroup.tvtappandroid.R;

import java.util.Locale;

/**
 * Plays a saved recording over its screen (the PageHost): a title bar with a back arrow, and a
 * play/pause button, a position bar and the time at the bottom. A tap shows or hides the bars; a
 * vertical drag on the left half sets the brightness. Back first hides the bars, then closes the
 * player (host.onFullscreenChanged(false)); the back arrow leaves the screen (host.onBackRequested).
 */
public class VideoPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    private final MainViewActivity mainView;
    private final boolean loop;
    private final String path;
    private final PageHost host;
    /**
     * In milliseconds; it is applied only when above 0 and is cast to int for seekTo.
     */
    private final long startPosition;
    private final MediaPlayer.OnCompletionListener completionListener;

    private final SurfaceView surfaceView;
    private final View topBar;
    private final View bottomBar;
    private final ImageView playButton;
    private final SeekBar progressBar;
    private final TextView timeText;
    private final TextView errorText;
    private final GestureDetector gestures;

    private MediaPlayer player;
    private SurfaceHolder surface;
    /**
     * Set true in the prepared callback and back to false in release.
     */
    private boolean prepared;
    /**
     * Set only by onScreenOff, so resume restarts only what the screen going off paused, never a
     * pause the user chose.
     */
    private boolean pausedByScreenOff;
    /**
     * Starting point on the 1 to 255 scale that onScroll adjusts; it is kept here and never read
     * from the screen.
     */
    private int brightness = 128;
    private PlayerController.BrightCallback brightCallback;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // release sets player to null, so this check keeps a late run away from it.
            if (prepared) {
                progressBar.setProgress(player.getCurrentPosition());
                timeText.setText(formatTime(player.getCurrentPosition()) + " / " + formatTime(player.getDuration()));
                // Reschedules only while playing, so after a pause or the end of the file it stops
                // after one last refresh until play or showPlaying posts it again.
                if (player.isPlaying()) {
                    postDelayed(this, 500);
                }
            }
        }
    };

    /**
     * channel names the camera the recording comes from; it is the title when title is null.
     * startPosition is in ms; completionListener (may be null) hears the end of the file.
     */
    public VideoPlayerView(Context context, MainViewActivity mainView, boolean loop, String path, String channel,
            String title, PageHost host, long startPosition, MediaPlayer.OnCompletionListener completionListener) {
        super(context);
        this.mainView = mainView;
        this.loop = loop;
        this.path = path;
        this.host = host;
        this.startPosition = startPosition;
        this.completionListener = completionListener;
        LayoutInflater.from(context).inflate(R.layout.video_player, this, true);
        // Opaque black fills the space around the letterboxed surface.
        setBackgroundColor(0xFF000000);
        // Clickable, so super.onTouchEvent consumes touches and views beneath the player get none.
        setClickable(true);
        surfaceView = findViewById(R.id.sv_player_surface);
        topBar = findViewById(R.id.ll_player_top);
        bottomBar = findViewById(R.id.ll_player_bottom);
        playButton = findViewById(R.id.iv_player_play);
        progressBar = findViewById(R.id.sb_player_progress);
        timeText = findViewById(R.id.tv_player_time);
        errorText = findViewById(R.id.tv_player_error);
        ((TextView) findViewById(R.id.tv_player_title)).setText(title != null ? title : channel);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.iv_player_back).setOnClickListener(v -> host.onBackRequested());
        playButton.setOnClickListener(v -> {
            // Before preparation the button does nothing.
            if (prepared && player.isPlaying()) {
                pause();
            } else if (prepared) {
                play();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser tells drags apart from the setProgress calls made by progressTask,
                // which would otherwise seek to the position just read.
                if (fromUser && prepared) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes gestures.onTouchEvent return true, so the rest of
                // the gesture keeps coming to this view.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The top bar's state decides for both bars, since setBarsVisible always sets them
                // together.
                setBarsVisible(topBar.getVisibility() != VISIBLE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
                // Only drags that start on the left half, with a listener set and a laid-out view,
                // change brightness; other drags fall through to super.
                if (down == null || down.getX() > getWidth() / 2f || brightCallback == null || getHeight() == 0) {
                    return false;
                }
                // a drag over the whole height goes from dark to full brightness
                brightness = Math.max(1, Math.min(255, brightness + (int) (dy * 255 / getHeight())));
                // dy is positive when the finger moves up; with a view height of 1000, dy 20 adds
                // 20*255/1000 = 5, and the clamp keeps the value between 1 and 255.
                brightCallback.onBright(false, true, brightness, true);
                return true;
            }
        });
    }

    public void setBrightAudioCallBack(PlayerController.BrightCallback callback) {
        brightCallback = callback;
    }

    /** Opens the file and plays it from startPosition once it is ready. */
    public void startPlay() {
        // Releasing first frees any earlier player; this also calls mainView.onPreviewClosed just
        // before previewPlaying is set true again.
        release();
        if (mainView != null) {
            mainView.previewPlaying = true;
        }
        errorText.setVisibility(GONE);
        player = new MediaPlayer();
        player.setLooping(loop);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            progressBar.setMax(mp.getDuration());
            // A startPosition of 0 or less plays from the start.
            if (startPosition > 0) {
                mp.seekTo((int) startPosition);
            }
            play();
        });
        player.setOnCompletionListener(mp -> {
            showPlaying(false);
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            showError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(path);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            AppLog.warn("VideoPlayerView", "cannot play " + path + ": " + e);
            showError();
        }
    }

    private boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Starts the file again from startPosition. */
    public void reset() {
        // Because this is startPlay, a new player is built and playback starts from startPosition
        // again, not necessarily from 0.
        startPlay();
    }

    /** Plays on after the screen came back on, if the screen going off paused it. */
    public void resume() {
        // After a release, prepared is false, so the flag stays set and nothing plays.
        if (prepared && pausedByScreenOff) {
            pausedByScreenOff = false;
            play();
        }
    }

    public void onScreenOff() {
        // Only a playing video is paused and marked; a video the user paused stays unmarked, so
        // resume leaves it paused.
        if (isPlaying()) {
            pausedByScreenOff = true;
            pause();
        }
    }

    /** Back: hides the bars, or closes the player when they are hidden. */
    public void hideControls() {
        if (topBar.getVisibility() == VISIBLE) {
            setBarsVisible(false);
            return;
        }
        // The player is freed before the host is told the player closed.
        release();
        host.onFullscreenChanged(false);
    }

    public void release() {
        removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        // Clearing prepared keeps taps, seeks, layout and the progress task away from the released
        // player.
        prepared = false;
        if (mainView != null) {
            mainView.onPreviewClosed();
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Requesting a layout reruns onLayout, which fits the surface to the new size.
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector gets the event first; only an event it does not claim goes to the
        // clickable view's default handling.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing surface stops a later startPlay from attaching a destroyed holder.
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /** Keeps the picture's proportions inside the view. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Until the video is prepared and its size is known, the surface keeps its position from
        // the layout file.
        if (prepared && player.getVideoWidth() > 0 && player.getVideoHeight() > 0) {
            int width = right - left;
            int height = bottom - top;
            // For a 1080x1920 view and a 1280x720 video, scale = min(0.84375, 2.67) = 0.84375;
            // that gives w 1080 and h 607, placed from 656 to 1263 vertically.
            float scale = Math.min(width / (float) player.getVideoWidth(), height / (float) player.getVideoHeight());
            int w = (int) (player.getVideoWidth() * scale);
            int h = (int) (player.getVideoHeight() * scale);
            surfaceView.layout((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
    }

    private void play() {
        player.start();
        showPlaying(true);
        // Now that the video size may be known, the next layout pass lets onLayout fit the
        // surface.
        requestLayout();
        // Restarts the refresh loop, which stopped itself while not playing.
        post(progressTask);
    }

    private void pause() {
        player.pause();
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        playButton.setSelected(playing);
        host.onPlaybackChanged(playing);
        // Gives one refresh after a pause or the end of the file, so the bar shows the final
        // position.
        post(progressTask);
    }

    private void showError() {
        release();
        errorText.setVisibility(VISIBLE);
        setBarsVisible(true);
    }

    private void setBarsVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
    }

    private static String formatTime(int ms) {
        // Negative times show as 00:00; 125000 ms gives "02:05", and minutes are not capped at 59,
        // so 3700 s gives "61:40".
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
