package unnamed

import android.content.Context
import android.media.AudioManager

/** The phone's sound settings as the app's own sounds (snapshot click) follow them. */
class SoundSettings {
    companion object {
        /** True when the ringer is silent or vibrate only. */
        fun isSilentMode(): Boolean {
            val manager = AppContextHolder.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            return manager != null && manager.ringerMode != AudioManager.RINGER_MODE_NORMAL
        }
    }
}
