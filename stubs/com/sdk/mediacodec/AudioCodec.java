// Stand-in for the vendor audio codec library (com.sdk.mediacodec.AudioCodec, native G.711/ADPCM
// code). It codes G.711 mu-law in Java: the sound of the stand-in NVR (stubs/com/beldevo/stubs)
// and the app's talk audio.
package com.sdk.mediacodec;

public class AudioCodec {
    /** G.711 mu-law, 8 kHz mono. */
    public static final int c = 1;

    private int decodedLength;
    private int encodedLength;

    /** type: the codec; this stand-in has only c (G.711 mu-law). */
    public AudioCodec(int type) {
    }

    /** Decodes length mu-law bytes into 16-bit little-endian PCM (two bytes per sample). */
    public byte[] c(byte[] data, int length, int channels) {
        byte[] pcm = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            short sample = ulawToLinear(data[i]);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        decodedLength = pcm.length;
        return pcm;
    }

    /** The byte count of the last decode. */
    public int f() {
        return decodedLength;
    }

    /** Encodes length bytes of 16-bit little-endian PCM into mu-law (one byte per sample). */
    public byte[] e(byte[] pcm, int length) {
        byte[] out = new byte[length / 2];
        for (int i = 0; i < out.length; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            out[i] = linearToUlaw(sample);
        }
        encodedLength = out.length;
        return out;
    }

    /** The byte count of the last encode. */
    public int g() {
        return encodedLength;
    }

    static short ulawToLinear(byte code) {
        int u = ~code & 0xff;
        int t = ((u & 0x0f) << 3) + 0x84;
        t <<= (u & 0x70) >> 4;
        return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }

    static byte linearToUlaw(short sample) {
        int pcm = sample;
        int mask;
        if (pcm < 0) {
            pcm = 0x84 - pcm;
            mask = 0x7f;
        } else {
            pcm += 0x84;
            mask = 0xff;
        }
        if (pcm > 0x7fff) {
            pcm = 0x7fff;
        }
        int seg = 0;
        for (int value = pcm >> 8; value > 0 && seg < 7; value >>= 1) {
            seg++;
        }
        int uval = (seg << 4) | ((pcm >> (seg + 3)) & 0x0f);
        return (byte) (uval ^ mask);
    }
}
