/*
 * Shows a popup of zoom-in and zoom-out buttons at the bottom end of the video windows, and zooms
 * the selected VideoView about its centre. showOver stores the windows and resets the scale; until
 * it has run, taps do nothing because zoom has no windows to ask for the selected view. Each tap
 * turns the kept scale into a matrix whose nine values go to the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.beldevo.video.VideoManagerLayout;
import com.beldevo.video.VideoView;
import com.comelitgroup.tvtappandroid.R;

/** The digital zoom of the selected window: buttons that enlarge and reduce its picture around its centre. */
public class ZoomPopup {
    /**
     * Example: from 1, zoom-in taps give 1.5, 2.25, 3.375, 5.06 and 7.59, and the next tap gives
     * 11.39, which is clamped to 8.
     */
    private static final float STEP = 1.5f;
    private static final float MAX_SCALE = 8f;

    private final PopupWindow popupWindow;
    private VideoManagerLayout videoManager;
    private float scale = 1f;

    public ZoomPopup(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_live_zoom, null);
        content.findViewById(R.id.tv_zoom_in).setOnClickListener(v -> zoom(Math.min(scale * STEP, MAX_SCALE)));
        content.findViewById(R.id.tv_zoom_out).setOnClickListener(v -> zoom(Math.max(scale / STEP, 1f)));
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    /** Shows the zoom buttons over the windows, above a device bar of barHeight, for device's window. */
    public void showOver(VideoManagerLayout videoManager, DeviceInfo2 device, int barHeight) {
        this.videoManager = videoManager;
        scale = 1f;
        // With no device, or with windows not attached to a window token, there is nothing to show
        // over, so the popup is hidden instead.
        if (device == null || videoManager.getWindowToken() == null) {
            dismiss();
            return;
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(videoManager, Gravity.BOTTOM | Gravity.END, 0, barHeight);
        }
    }

    /** From a window menu: anchor is the windows (VideoManagerLayout). */
    public void show(View anchor, DeviceInfo2 device, int barHeight) {
        if (anchor instanceof VideoManagerLayout) {
            showOver((VideoManagerLayout) anchor, device, barHeight);
        }
    }

    public void release() {
        dismiss();
    }

    /** Hides the zoom buttons. */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void zoom(float newScale) {
        VideoView view = videoManager == null ? null : videoManager.getSelectedView();
        if (view == null) {
            return;
        }
        scale = newScale;
        // Zooming back down to 1 ends the view's zoom rather than handing it an identity matrix.
        if (scale <= 1f) {
            view.endZoom();
            return;
        }
        Matrix matrix = new Matrix();
        // Example: for 2x on a 640x360 view, the matrix scales by 2 and translates by -320 and
        // -180, so the centre stays put.
        matrix.setScale(scale, scale, view.getWidth() / 2f, view.getHeight() / 2f);
        float[] values = new float[9];
        matrix.getValues(values);
        view.setZoom(values);
    }
}
