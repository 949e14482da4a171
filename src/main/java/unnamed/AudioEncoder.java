package unnamed;

import com.sdk.mediacodec.AudioCodec;

import java.io.ByteArrayOutputStream;

/**
 * Encodes 16-bit PCM (talk or recorded sound) with the device audio codec and keeps the encoded
 * bytes; input can be paused with setInputEnabled. The same codec serves every mode.
 */
public class AudioEncoder {
    private AudioCodec codec;
    private final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
    private boolean inputEnabled = true;

    public void init(boolean playMode, boolean recordMode, int mode) {
        codec = new AudioCodec(AudioCodec.c);
    }

    public synchronized void encode(byte[] pcm, int length) {
        if (codec == null || !inputEnabled || pcm == null || length <= 0) {
            return;
        }
        byte[] out = codec.e(pcm, length);
        encoded.write(out, 0, codec.g());
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public synchronized void release() {
        codec = null;
        encoded.reset();
    }
}
