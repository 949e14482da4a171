package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A panel of a window menu that acts on one channel of a device through its session: it drops
 * below the anchor, as high as the live view gives it.
 */
public abstract class ChannelPopup {
    protected final Context context;
    protected ServerBase session;
    protected int channel;
    private PopupWindow window;

    protected ChannelPopup(Context context) {
        this.context = context;
    }

    /** Fills the panel for the device's session and channel. */
    protected abstract void build(LinearLayout panel);

    protected Button addButton(LinearLayout panel, String label, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(listener);
        panel.addView(button);
        return button;
    }

    public void show(View anchor, DeviceInfo2 device, int channel, int height) {
        dismiss();
        if (anchor == null || device == null || device.getSession() == null) {
            return;
        }
        this.session = device.getSession();
        this.channel = channel;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        build(panel);
        window = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOnDismissListener(this::onDismiss);
        window.showAsDropDown(anchor);
    }

    protected void onDismiss() {
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            window.dismiss();
        }
        window = null;
    }

    public void release() {
        dismiss();
        session = null;
    }
}
