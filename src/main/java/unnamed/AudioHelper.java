package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.beldevo.launch.LaunchApplication;

/**
 * The phone's audio service, for the ringer mode of a doorbell's ring.
 */
public class AudioHelper {
    public static final AudioHelper instance = new AudioHelper();

    /** null while the app has not started. */
    public AudioManager getAudioManager() {
        Context context = LaunchApplication.getInstance();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
