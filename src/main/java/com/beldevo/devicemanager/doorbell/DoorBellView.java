/*
 * A FrameLayout that shows an incoming doorbell call. It inflates the intercom layout and forwards
 * taps on the mic, hang-up, answer and open-door controls to a DoorBellCallBack. It also rings or
 * vibrates according to the system ringer mode. startRinging records the ringer mode it saw, and
 * stopRinging acts on that recorded mode rather than the current one. The media player is created
 * lazily, released on stop and rebuilt on the next ring.
 */
package com.beldevo.devicemanager.doorbell;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AudioHelper;
import unnamed.Channel;
import com.comelitgroup.tvtappandroid.R;

public class DoorBellView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = DoorBellView.class.getSimpleName();
    public View doorBellView;
    public Context context;
    public TextView tvDeviceSn;
    public LinearLayout llDoorbellMicoff;
    public LinearLayout llDoorbellHangup;
    public LinearLayout llDoorbellAnswer;
    public LinearLayout llDoorbellOpenDoor;
    public ImageView ivDoorbellMicoff;
    public Button btDoorbellHangup;
    public Button btDoorbellAnswer;
    public Button btDoorbellOpenDoor;

    /**
     * Filled from the Channel singleton during construction and handed out by getGuid.
     */
    public Channel guid;

    public MediaPlayer mediaPlayer;

    public Vibrator vibrator;

    /** The ringer mode the ring started in, which stopRinging stops. */
    private int ringingMode = AudioManager.RINGER_MODE_SILENT;

    /**
     * initViews must run before bindClickListeners, because the listeners are attached to the
     * views it finds.
     */
    public DoorBellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initGuid();
        bindClickListeners();
        initMediaPlayer();
    }

    public final void initGuid() {
        guid = Channel.getInstance();
    }

    public final void initMediaPlayer() {
        // The null check lets playRingtone call this on every ring; a new player is built only
        // after releaseMediaPlayer has cleared the field.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.dingdong);
            //设置音量大小
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Plays the bundled sound on the music stream at a tenth of full volume on both
            // channels, looping until released.
            mediaPlayer.setVolume(0.1f, 0.1f);
            //设置循环播放
            mediaPlayer.setLooping(true);
        }
    }

    public final void bindClickListeners() {
        ivDoorbellMicoff.setOnClickListener(this);
        btDoorbellHangup.setOnClickListener(this);
        btDoorbellAnswer.setOnClickListener(this);
        btDoorbellOpenDoor.setOnClickListener(this);
    }

    public final void initViews() {

        doorBellView = View.inflate(context, R.layout.view_doorbell_visual_intercom, this);

        tvDeviceSn = doorBellView.findViewById(R.id.tv_device_sn);

        llDoorbellMicoff = doorBellView.findViewById(R.id.ll_doorbell_micoff);
        llDoorbellHangup = doorBellView.findViewById(R.id.ll_doorbell_hangup);
        llDoorbellAnswer = doorBellView.findViewById(R.id.ll_doorbell_answer);
        llDoorbellOpenDoor = doorBellView.findViewById(R.id.ll_doorbell_opendoor);

        ivDoorbellMicoff = doorBellView.findViewById(R.id.iv_doorbell_micoff);
        btDoorbellHangup = doorBellView.findViewById(R.id.bt_doorbell_hangup);
        btDoorbellAnswer = doorBellView.findViewById(R.id.bt_doorbell_answer);
        btDoorbellOpenDoor = doorBellView.findViewById(R.id.bt_doorbell_opendoor);
    }

    public final void playRingtone() {
        // Rebuilds the player if a previous stopRinging released it.
        initMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void startRinging() {
        AudioHelper audioHelper = AudioHelper.instance;
        AudioManager audioManager = audioHelper.getAudioManager();
        if (audioManager == null) {
            return;
        }
        // The mode is saved before acting, so stopRinging undoes exactly what ran here. In silent
        // mode nothing plays, and the saved silent mode makes stopRinging a no-op.
        int ringerMode = ringingMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                playRingtone();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate();
                break;
        }
    }

    public final void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // A 0 ms off step then 300 ms on; repeat index 0 restarts the pattern from the first
        // entry, so the vibration continues until cancelVibrate.
        long pattern[] = {0, 300}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, 0);
    }

    public View getBtDoorbellAnswer() {
        return btDoorbellAnswer;
    }

    public View getBtDoorbellMicoff() {
        return ivDoorbellMicoff;
    }

    public View getBtDoorbellOpenDore() {
        return btDoorbellOpenDoor;
    }

    public View getDoorBellView() {
        return doorBellView;
    }

    public Channel getGuid() {
        return guid;
    }

    public LinearLayout getLlDoorbellAnswer() {
        return llDoorbellAnswer;
    }

    public LinearLayout getLlDoorbellMicoff() {
        return llDoorbellMicoff;
    }

    /**
     * Stops what the ring started in its ringer mode, even when the mode has changed since.
     */
    public void stopRinging() {
        AudioHelper audioHelper = AudioHelper.instance;
        AudioManager audioManager = audioHelper.getAudioManager();
        if (audioManager == null) {
            return;
        }
        // Reads the saved mode, so a ring started in normal mode is still released even if the
        // user switched to vibrate mid-call.
        int ringerMode = ringingMode;

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                // Releases rather than stops the player; the next ring creates a new one.
                releaseMediaPlayer();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                cancelVibrate();
                break;
        }
    }

    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field is what lets initMediaPlayer create a fresh player for the next
            // ring.
            mediaPlayer = null;
        }
    }

    public final void cancelVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Each control id maps to one callback method; with no callback set, the tap is ignored.
        int id = v.getId();
        if (id == R.id.iv_doorbell_micoff) {//点击麦克风关闭
            if (callBack != null) {
                callBack.onDoorbellMicoff(v);
            }
        } else if (id == R.id.bt_doorbell_hangup) {//点击挂断
            if (callBack != null) {
                // Passes true to mark the hang-up as a user tap.
                callBack.onHangupClick(true);
            }
        } else if (id == R.id.bt_doorbell_answer) {//点击接听
            if (callBack != null) {
                callBack.onAnswerClick();
            }
        } else if (id == R.id.bt_doorbell_opendoor) {//点击开锁
            if (callBack != null) {
                callBack.onOpenDoorClick();
            }
        }
    }

    /**
     * Null until setDoorBellCallBack is called, which is why onClick checks it before each
     * dispatch.
     */
    public DoorBellCallBack callBack;

    public void setDoorBellCallBack(DoorBellCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Takes a View visibility constant such as View.GONE; ignored if the row was not found in the
     * layout.
     */
    public void setLlDoorbellOpenDoreVisible(int visibility) {
        if (llDoorbellOpenDoor != null) {
            llDoorbellOpenDoor.setVisibility(visibility);
        }
    }

    public void setTvDeviceSn(String devicesn) {
        if (tvDeviceSn != null) {
            tvDeviceSn.setText(devicesn);
        }
    }


    public interface DoorBellCallBack {
        void onOpenDoorClick();//开锁监听

        void onAnswerClick();//接听监听

        void onHangupClick(boolean isClick);//挂断监听

        void onDoorbellMicoff(View v);//麦克风关闭监听
    }


}
