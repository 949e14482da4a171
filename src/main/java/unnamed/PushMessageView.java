package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.io.File;

/**
 * The push banner at the top of an activity: title (device and channel), time and content of the
 * newest message. A tap hides it and reports the message to the ItemClickListener; otherwise it
 * hides by itself after SHOW_MILLIS.
 */
public class PushMessageView {
    /** How long a banner stays when not tapped. */
    public static final long SHOW_MILLIS = 5000;

    public interface ItemClickListener {
        /**
         * msgType is "LP" (alarm), "EA" (expired alarm), "FM" (face or plate match) or "SY"
         * (system message). strAddr is the address of the device the message is about (for an
         * alarm, the saved device with its serial number), else null.
         */
        void onItemClick(String msgID, String msgType, String strAddr);
    }

    private final Activity activity;
    private final ItemClickListener listener;
    private View root;
    private ImageView imageView;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private String msgId;
    private String msgType;
    private String devAddr;
    private String devId;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PushMessageView(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void init() {
        root = LayoutInflater.from(activity).inflate(R.layout.push_message_view, null, false);
        imageView = root.findViewById(R.id.push_msg_image);
        titleView = root.findViewById(R.id.push_msg_title);
        timeView = root.findViewById(R.id.push_msg_time);
        contentView = root.findViewById(R.id.push_msg_content);
        root.setVisibility(View.GONE);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                String addr = devAddr;
                if (TextUtils.isEmpty(addr)) {
                    DeviceInfo2 device = DeviceManager.INSTANCE.findDeviceBySn(devId, false);
                    addr = device == null ? null : device.getServerAddress();
                }
                if (listener != null) {
                    listener.onItemClick(msgId, msgType, addr);
                }
            }
        });
    }

    /**
     * Lays the banner out again over the activity's current content, e.g. after a rotation.
     */
    public void refresh() {
        if (root != null && root.getParent() != null) {
            root.setLayoutParams(bannerParams());
        }
    }

    public void hide() {
        ThreadUtils.getHandler().removeCallbacks(hideRunnable);
        if (root != null) {
            root.setVisibility(View.GONE);
        }
    }

    /**
     * type: 4096 alarm, 4097 expired alarm, 4098 face/temperature/mask, 4099 vehicle plate,
     * 4100 system message, 4101 alarm-system message. devId is the serial number of the device
     * the message is about; without strAddr the banner leads to that device when it is saved.
     */
    public void showMessage(String title, String time, String content, String msgID, String sound,
                            int type, boolean history, String strAddr, String devId, String imgUrl) {
        show(title, time, content, msgID, typeCode(type), strAddr, imgUrl);
        this.devId = devId;
    }

    /**
     * A message about one device: a tap opens that device (strAddr).
     */
    public void showSystemMessage(String title, String content, String strAddr, String imgUrl) {
        show(title, null, content, null, "SY", strAddr, imgUrl);
    }

    private static String typeCode(int type) {
        switch (type) {
            case 4097:
                return "EA";
            case 4098:
            case 4099:
                return "FM";
            case 4100:
            case 4101:
                return "SY";
            default:
                return "LP";
        }
    }

    private void show(String title, String time, String content, String msgID, String type, String strAddr, String imgUrl) {
        if (root == null) {
            init();
        }
        msgId = msgID;
        msgType = type;
        devAddr = strAddr;
        devId = null;
        titleView.setText(title);
        timeView.setText(time);
        timeView.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        Bitmap picture = localPicture(imgUrl);
        imageView.setImageBitmap(picture);
        imageView.setVisibility(picture == null ? View.GONE : View.VISIBLE);
        attach();
        root.setVisibility(View.VISIBLE);
        root.bringToFront();
        ThreadUtils.getHandler().removeCallbacks(hideRunnable);
        ThreadUtils.postDelayed(hideRunnable, SHOW_MILLIS);
    }

    /**
     * Only a picture already on the phone is shown; null for a remote or missing one.
     */
    private static Bitmap localPicture(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        String path = imgUrl.startsWith("file://") ? imgUrl.substring("file://".length()) : imgUrl;
        if (!new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The activity may have set or replaced its content since init, so the banner is put over the
     * current content each time it shows.
     */
    private void attach() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || root.getParent() == content) {
            return;
        }
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        content.addView(root, bannerParams());
    }

    private static FrameLayout.LayoutParams bannerParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }
}
