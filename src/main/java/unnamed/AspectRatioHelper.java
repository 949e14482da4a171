/*
 * Computes the pixel size a video view should take from the measure specs it is given plus state
 * set beforehand: video size, sample aspect ratio, rotation and scaling mode. Callers set that
 * state through the setters, call measure, then read getMeasuredWidth and getMeasuredHeight, which
 * return whatever the last measure stored, or 0 before any call.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AspectRatioHelper {
    public int measuredHeight;
    public int measuredWidth;
    /**
     * Only 90 and 270 count as rotated; any other value, 180 included, leaves the specs as given.
     */
    public int rotation;
    /**
     * Modes 0 to 5 are handled in measure; any other value falls to the default branches and
     * behaves like mode 2.
     */
    public int scalingMode;
    public final WeakReference<View> viewRef;
    public int videoHeight;
    /**
     * Numerator and denominator of the sample aspect ratio; applied only when both are positive.
     */
    public int videoSarDen;
    public int videoSarNum;
    public int videoWidth;
    public static final Companion companion = new Companion(null);

    public AspectRatioHelper(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * Runs in stages: swap specs for rotated video, fall back to View.getDefaultSize when the
     * video size is unknown, otherwise pick a size from the spec modes. Integer.MIN_VALUE is
     * MeasureSpec.AT_MOST and 1073741824 is MeasureSpec.EXACTLY; the scaling mode matters only
     * when both specs are AT_MOST.
     */
    public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        float displayAspectRatio;
        boolean shouldBeWider;
        // For 90 and 270 the width and height specs trade places, so the box is compared with the
        // unrotated video; the stored result is not swapped back.
        if (this.rotation == 90 || this.rotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        // These defaults are used only when either video dimension is not positive.
        int defaultWidth = View.getDefaultSize(this.videoWidth, widthMeasureSpec);
        int defaultHeight = View.getDefaultSize(this.videoHeight, heightMeasureSpec);
        // Scaling mode 3 stores the (possibly swapped) measure specs unchanged
        width = widthMeasureSpec;
        height = heightMeasureSpec;
        if (this.scalingMode != 3) {
            if (this.videoWidth <= 0 || this.videoHeight <= 0) {
                width = defaultWidth;
                height = defaultHeight;
            } else {
                int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
                if (widthMode == Integer.MIN_VALUE && heightMode == Integer.MIN_VALUE) {
                    // Box ratio; a zero heightSize makes it Infinity, or NaN when widthSize is
                    // also 0, so shouldBeWider comes out false.
                    float specAspectRatio = (float) widthSize / heightSize;
                    switch (this.scalingMode) {
                        case 0:
                        case 1:
                        case 2:
                            // Example: 720x576 with sample ratio 16:15 gives 1.25 * 16 / 15, about
                            // 1.333.
                            displayAspectRatio = (float) this.videoWidth / this.videoHeight;
                            if (this.videoSarNum > 0 && this.videoSarDen > 0) {
                                displayAspectRatio = (displayAspectRatio * this.videoSarNum) / this.videoSarDen;
                                break;
                            }
                            break;
                        case 3:
                        default:
                            displayAspectRatio = (float) this.videoWidth / this.videoHeight;
                            if (this.videoSarNum > 0 && this.videoSarDen > 0) {
                                displayAspectRatio = (displayAspectRatio * this.videoSarNum) / this.videoSarDen;
                                break;
                            }
                            break;
                        case 4:
                            // Mode 4 forces 16:9 whatever the video is, and 9:16 when rotated;
                            // mode 5 does the same with 4:3 and 3:4.
                            displayAspectRatio = 1.7777778f;
                            if (this.rotation == 90 || this.rotation == 270) {
                                displayAspectRatio = 0.5625f;
                                break;
                            }
                            break;
                        case 5:
                            displayAspectRatio = 1.3333334f;
                            if (this.rotation == 90 || this.rotation == 270) {
                                displayAspectRatio = 0.75f;
                                break;
                            }
                            break;
                    }
                    // True when the video is wider relative to its height than the available box.
                    shouldBeWider = displayAspectRatio > specAspectRatio;
                    switch (this.scalingMode) {
                        // Mode 1 covers the box: it matches the side on which the video would fall
                        // short and lets the other side exceed the spec. A 1000x1000 box with
                        // ratio 1.778 gives height 1000 and width 1777.
                        case 1:
                            if (shouldBeWider) {
                                height = heightSize;
                                width = (int) (heightSize * displayAspectRatio);
                                break;
                            } else {
                                width = widthSize;
                                height = (int) (widthSize / displayAspectRatio);
                                break;
                            }
                        // Modes 0, 4 and 5 fit inside the box: the same case gives width 1000 and
                        // height 562.
                        case 0:
                        case 4:
                        case 5:
                            if (shouldBeWider) {
                                width = widthSize;
                                height = (int) (widthSize / displayAspectRatio);
                                break;
                            } else {
                                height = heightSize;
                                width = (int) (heightSize * displayAspectRatio);
                                break;
                            }
                        // Like the fit case, but never larger than the video's own pixels: a
                        // 640x360 video in that box gets width min(640, 1000) = 640 and height of
                        // about 360.
                        case 2:
                        case 3:
                        default:
                            if (shouldBeWider) {
                                width = Math.min(this.videoWidth, widthSize);
                                height = (int) (width / displayAspectRatio);
                                break;
                            } else {
                                height = Math.min(this.videoHeight, heightSize);
                                width = (int) (height * displayAspectRatio);
                                break;
                            }
                    }
                } else if (widthMode == 1073741824 && heightMode == 1073741824) {
                    width = widthSize;
                    height = heightSize;
                    if (this.videoWidth * heightSize < widthSize * this.videoHeight) {
                        width = (heightSize * this.videoWidth) / this.videoHeight;
                    } else if (this.videoWidth * heightSize > widthSize * this.videoHeight) {
                        height = (widthSize * this.videoHeight) / this.videoWidth;
                    }
                } else if (widthMode == 1073741824) {
                    int scaledHeight = (this.videoHeight * widthSize) / this.videoWidth;
                    if (heightMode == Integer.MIN_VALUE && scaledHeight > heightSize) {
                        scaledHeight = heightSize;
                    }
                    height = scaledHeight;
                    width = widthSize;
                } else if (heightMode == 1073741824) {
                    height = heightSize;
                    int scaledWidth = (this.videoWidth * heightSize) / this.videoHeight;
                    if (widthMode != Integer.MIN_VALUE || scaledWidth <= widthSize) {
                        width = scaledWidth;
                    } else {
                        width = widthSize;
                    }
                } else {
                    int scaledWidth;
                    if (heightMode != Integer.MIN_VALUE || this.videoHeight <= heightSize) {
                        heightSize = this.videoHeight;
                        scaledWidth = this.videoWidth;
                    } else {
                        scaledWidth = (heightSize * this.videoWidth) / this.videoHeight;
                    }
                    if (widthMode == Integer.MIN_VALUE && scaledWidth > widthSize) {
                        height = (this.videoHeight * widthSize) / this.videoWidth;
                        width = widthSize;
                    } else {
                        height = heightSize;
                        width = scaledWidth;
                    }
                }
            }
        }
        // Kept for the getters until the next measure.
        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    public final int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public final int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public final void setScalingMode(int scalingMode) {
        this.scalingMode = scalingMode;
    }

    /**
     * Stored only; it takes effect at the next measure.
     */
    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.videoSarNum = sarNum;
        this.videoSarDen = sarDen;
    }

    /**
     * Zero or negative values make measure fall back to View.getDefaultSize.
     */
    public final void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
