// Stand-in for the vendor media decoder library (com.sdk.mediacodec.H264Decode, native code).
// Called members only: the talk noise reducer (kept as a state), the AAC decoder and the video
// decoder. The stand-in NVR (stubs/com/beldevo/stubs) sends its AAC-coded (codec 38) sound as
// G.711 mu-law samples, which this decoder expands to 16-bit PCM, two bytes per sample, and its
// video frames as one luma byte per pixel, which this decoder turns into ARGB pixels.
package com.sdk.mediacodec;

public class H264Decode {
    private boolean noiseReducer;
    private int aacSampleRate;

    private int videoWidth;
    private int videoHeight;

    /** audio: the decoder serves sound; else it decodes video. */
    public H264Decode(boolean audio) {
    }

    /** Prepares the video decoder for pictures of width x height. */
    public void initVideoDecoder(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Decodes one frame of the size set with initVideoDecoder into argb (width x height pixels,
     * row by row); returns the number of pixels written, 0 when the frame is not a whole picture.
     */
    public int decodeVideo(byte[] frame, int length, int[] argb) {
        int pixels = videoWidth * videoHeight;
        if (pixels == 0 || frame == null || length < pixels || argb == null || argb.length < pixels) {
            return 0;
        }
        for (int i = 0; i < pixels; i++) {
            int y = frame[i] & 0xff;
            argb[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        return pixels;
    }

    public void destroyVideoDecoder() {
        videoWidth = 0;
        videoHeight = 0;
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
