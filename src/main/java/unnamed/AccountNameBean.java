package unnamed;

/**
 * A channel renamed on a device, carried in an RxBusEvent so the push side can use the new name.
 */
public class AccountNameBean {
    public String deviceSn;
    public String channelName;
    public int channelType;
}
