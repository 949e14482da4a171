package unnamed;

import com.beldevo.push.bean.PushMessageInfo;

/**
 * A received push message (type 65638) on RxBus.
 */
public class PushMessageEvent extends RxBusEvent {
    private PushMessageInfo message;

    public PushMessageInfo getMessage() {
        return message;
    }

    public void setMessage(PushMessageInfo message) {
        this.message = message;
    }
}
