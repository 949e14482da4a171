package unnamed

import android.content.Context
import android.media.AudioManager

/** The phone's ringer state, for sounds the app plays itself (the snapshot click). */
class SoundSettings {
    companion object {
        /** True when the phone is set to silent or vibrate. */
        fun isSilentMode(): Boolean {
            val audio = AppContextHolder.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
            return audio.ringerMode != AudioManager.RINGER_MODE_NORMAL
        }
    }
}
