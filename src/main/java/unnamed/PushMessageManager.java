package unnamed;

import android.text.TextUtils;

import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.user.model.bean.UserInfoBeanNew;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The received push messages, newest first. They arrive as PushMessageEvent on RxBus, are
 * deduplicated by id through MsgIdCache, kept in the push record file of the logged-in user and
 * handed to the registered PushMsgListeners.
 */
public class PushMessageManager {
    private static final String TAG = "PushMessageManager";
    /** The record keeps at most this many messages; the oldest go first. */
    private static final int MAX_MESSAGES = 1000;
    private static volatile PushMessageManager instance;

    private final List<PushMessageInfo> messages = new ArrayList<>();
    /** The record that messages holds; null before the first read. */
    private String loadedPath;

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

    private void onMessage(PushMessageInfo message) {
        if (addMessage(message)) {
            PushListenerRegistry.dispatchMessage(message.history, message, false);
        } else {
            AppLog.info(TAG, "push message dropped: " + (message == null ? "null" : message.MsgID));
        }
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
