package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread handler that passes its messages to a Callback instead of being subclassed, so
 * the screen that owns it is not referenced by an anonymous Handler class.
 */
public class WeakHandler extends Handler {

    public interface Callback {
        void handleMessage(Message message);
    }

    private final Callback callback;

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
