package unnamed;

/**
 * The result of a device bind (type 65586) on RxBus: the code the NAT server answered.
 */
public class BindResultEvent extends RxBusEvent {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
