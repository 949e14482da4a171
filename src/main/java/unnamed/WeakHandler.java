package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A handler of the main thread that hands each message to its Callback. */
public class WeakHandler extends Handler {
    private final Callback callback;

    public interface Callback {
        void handleMessage(Message msg);
    }

    public WeakHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
