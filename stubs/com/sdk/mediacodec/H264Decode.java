// Stand-in for the vendor media decoder library (com.sdk.mediacodec.H264Decode, native code).
// Called members only: the talk noise reducer (kept as a state) and the AAC decoder. The stand-in
// NVR (stubs/com/beldevo/stubs) sends its AAC-coded (codec 38) sound as G.711 mu-law samples,
// which this decoder expands to 16-bit PCM, two bytes per sample.
package com.sdk.mediacodec;

public class H264Decode {
    private boolean noiseReducer;
    private int aacSampleRate;

    /** audio: the decoder serves sound (the only use made of it here). */
    public H264Decode(boolean audio) {
    }

    public void createNoiseReducation() {
        noiseReducer = true;
    }

    public void destroyNoiseReducation() {
        noiseReducer = false;
    }

    public void initAACDecoder(int channels, int sampleRate) {
        aacSampleRate = sampleRate;
    }

    /** Decodes one mono frame into out; returns the PCM byte count (0 before initAACDecoder). */
    public int aacDecode(byte[] frame, int length, byte[] out) {
        if (aacSampleRate == 0 || frame == null) {
            return 0;
        }
        int samples = Math.min(length, out.length / 2);
        for (int i = 0; i < samples; i++) {
            short sample = AudioCodec.ulawToLinear(frame[i]);
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        return samples * 2;
    }

    public void destroyAACDecoder() {
        aacSampleRate = 0;
    }
}
