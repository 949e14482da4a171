package unnamed;

/**
 * The result of a device bind (type 65586) on RxBus: the code the NAT server answered, or 200 with
 * refresh set when a screen saw the cloud bind a device (the device list is to be read again).
 */
public class BindResultEvent extends RxBusEvent {
    private int code;
    private boolean refresh;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
