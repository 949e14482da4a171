package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.beldevo.network.MainActivity;
import com.beldevo.push.PushClient;
import com.beldevo.push.PushMsgHelper;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.user.model.bean.UserInfoBeanNew;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The received push messages, newest first. They arrive as PushMessageEvent on RxBus (the NAT
 * server link) or from the push service (handlePushMessage; handleNotification keeps an
 * announcement as a system message), are deduplicated by id through
 * MsgIdCache, kept in the push record file of the logged-in user and handed to the registered
 * PushMsgListeners. While the app is in the background the push service's alarms and
 * announcements also become notifications, whose tap starts the app with the message's XML in
 * the extra "msg_data" (MainActivity.parseMessage).
 */
public class PushMessageManager {
    private static final String TAG = "PushMessageManager";
    /** The record keeps at most this many messages; the oldest go first. */
    private static final int MAX_MESSAGES = 1000;
    public static final String ALARM_CHANNEL_ID = "push_alarm";
    private static volatile PushMessageManager instance;

    private final List<PushMessageInfo> messages = new ArrayList<>();
    /** The record that messages holds; null before the first read. */
    private String loadedPath;
    /** The push service's alarms of this run, for a PushListener set later. */
    private final List<DevAlarmMessage> pendingMessages = new ArrayList<>();
    private int notificationId;
    private final ConnectionManager.NetListener networkListener = new ConnectionManager.NetListener() {
        @Override
        public void onNetConnected(Boolean isConnected, NetworkInfo info) {
            PushClient.getInstance().checkConnection();
        }

        @Override
        public void onNetLoss(NetworkInfo info) {
        }
    };

    private PushMessageManager() {
        RxBus.getInstance().toObservable(PushMessageEvent.class).subscribe(event -> onMessage(event.getMessage()));
    }

    public static PushMessageManager getInstance() {
        if (instance == null) {
            synchronized (PushMessageManager.class) {
                if (instance == null) {
                    instance = new PushMessageManager();
                }
            }
        }
        return instance;
    }

    private boolean onMessage(PushMessageInfo message) {
        if (addMessage(message)) {
            PushListenerRegistry.dispatchMessage(message.history, message, false);
            return true;
        }
        AppLog.info(TAG, "push message dropped: " + (message == null ? "null" : message.MsgID));
        return false;
    }

    /**
     * An alarm from the push service. False, and nothing is kept, for an alarm that cannot be
     * read or was received before.
     */
    public boolean handlePushMessage(Context context, DevAlarmMessage alarm) {
        PushMessageInfo message = PushMessageParser.INSTANCE.parse(alarm);
        if (message == null || !onMessage(message)) {
            return false;
        }
        synchronized (this) {
            pendingMessages.add(alarm);
            while (pendingMessages.size() > MAX_MESSAGES) {
                pendingMessages.remove(0);
            }
        }
        if (GlobalUnit.isInBackground) {
            notify(context, PushMsgHelper.buildTitle(context, message),
                    message.PushMsgTime + " " + PushMsgHelper.buildContent(context, message), alarm.xml);
        }
        return true;
    }

    /**
     * An announcement from the push service, kept as a system message received now (as the NAT
     * link's /message/publish are); while the app is in the background also a notification.
     */
    public void handleNotification(Context context, AdMessage message) {
        PushMessageInfo info = new PushMessageInfo();
        info.startTime = System.currentTimeMillis();
        info.PushMsgTime = DateUtils.formatTime(info.startTime, DateUtils.DEFAULT_PATTERN);
        info.PushMsgSubType = "SystemMsg";
        info.DevName = message.title;
        info.PushMsgDes = message.content;
        onMessage(info);
        if (GlobalUnit.isInBackground) {
            notify(context, message.title, message.content, message.xml);
        }
    }

    public synchronized List<DevAlarmMessage> getPendingMessages() {
        return new ArrayList<>(pendingMessages);
    }

    /**
     * Checks the push link whenever the network comes back.
     */
    public void registerNetworkListener() {
        ConnectionManager.getInstance().removeListener(networkListener);
        ConnectionManager.getInstance().addListener(networkListener);
    }

    public void unregisterNetworkListener() {
        ConnectionManager.getInstance().removeListener(networkListener);
    }

    private void notify(Context context, String title, String text, String xml) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(ALARM_CHANNEL_ID,
                    context.getString(R.string.push_alarm_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        int id;
        synchronized (this) {
            id = ++notificationId;
        }
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("msg_data", xml == null ? "" : xml);
        PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, ALARM_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    /**
     * Returns false, keeping nothing, for null or for an id that was received before. A message
     * without id is always kept.
     */
    private synchronized boolean addMessage(PushMessageInfo message) {
        if (message == null) {
            return false;
        }
        if (!TextUtils.isEmpty(message.MsgID)) {
            if (MsgIdCache.INSTANCE.containsMsgId(message.MsgID)) {
                return false;
            }
            MsgIdCache.INSTANCE.addMsgId(message.MsgID);
        }
        load();
        messages.add(0, message);
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(messages.size() - 1);
        }
        save();
        return true;
    }

    public synchronized List<PushMessageInfo> getMessages() {
        load();
        return new ArrayList<>(messages);
    }

    /** The number of messages the user has not handled yet. */
    public synchronized int getUnreadCount() {
        load();
        int count = 0;
        for (PushMessageInfo message : messages) {
            if (!message.read) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null when no kept message has this id.
     */
    public synchronized PushMessageInfo getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        load();
        for (PushMessageInfo message : messages) {
            if (msgId.equals(message.MsgID)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Takes the message out of the new (unread) ones: it stays in the record, marked read, so
     * getMessage still finds it.
     */
    public synchronized void removeMessage(String msgId) {
        PushMessageInfo message = getMessage(msgId);
        if (message != null && !message.read) {
            message.read = true;
            save();
        }
    }

    /**
     * Forgets the messages in memory; the record file stays, and the next access reads it again.
     */
    public synchronized void clearMessages() {
        messages.clear();
        loadedPath = null;
    }

    /** Where the record was kept before records moved into the user folders. */
    public String getSourcePath() {
        return GlobalUnit.dataRootPath + GlobalUnit.pushRecordFile;
    }

    /**
     * The record in the folder of the logged-in user ("default" while nobody is), the same folder
     * as DnsHelper's paths.
     */
    public String getDestPath() {
        String userId = UserInfoBeanNew.Companion.getUserId();
        return GlobalUnit.dataRootPath + File.separator + (userId.isEmpty() ? "default" : userId) + GlobalUnit.pushRecordFile;
    }

    /**
     * Reads the record of the logged-in user unless messages already holds it: when the user
     * changes, the next access switches to the new user's record.
     */
    private void load() {
        String path = getDestPath();
        if (path.equals(loadedPath)) {
            return;
        }
        loadedPath = path;
        messages.clear();
        String text = FileUtils.readText(path);
        List<PushMessageInfo> saved = text == null ? null
                : JsonUtils.<List<PushMessageInfo>>fromJson(text, new TypeToken<List<PushMessageInfo>>() {}.getType());
        if (saved != null) {
            messages.addAll(saved);
        }
    }

    private void save() {
        FileUtils.writeText(loadedPath, JsonUtils.toJson(messages));
    }
}
