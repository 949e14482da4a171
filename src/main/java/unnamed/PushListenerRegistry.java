package unnamed;

import com.beldevo.push.PushMsgHelper;
import com.beldevo.push.PushMsgListener;
import com.beldevo.push.bean.PushMessageInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners that push deliveries reach. Deliveries run on the main thread.
 */
public class PushListenerRegistry {
    private static final CopyOnWriteArrayList<PushMsgListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A listener is kept once however often it is registered. Registering also makes sure
     * PushMessageManager is listening for received messages.
     */
    public static void register(PushMsgListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
        PushMessageManager.getInstance();
    }

    /**
     * Returns false when the listener was not registered.
     */
    public static boolean unregister(PushMsgListener listener) {
        return listener != null && listeners.remove(listener);
    }

    public static void dispatchMessage(final boolean history, final PushMessageInfo message, final boolean isEmpty) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                for (PushMsgListener listener : listeners) {
                    listener.onMsgDelivery(new boolean[]{history}, message, isEmpty);
                }
            }
        });
    }

    public static void dispatchLineResp(final PushMsgHelper.LineResp line) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                for (PushMsgListener listener : listeners) {
                    listener.onLineResp(line);
                }
            }
        });
    }
}
