package unnamed;

/**
 * The alarm and cloud status reply of a device (4106): whether the device answered it.
 */
public class AlarmStatus {
    public boolean success;

    public static AlarmStatus parse(String xml) {
        AlarmStatus status = new AlarmStatus();
        status.success = ResponseXmlUtil.isSuccess(xml);
        return status;
    }
}
