package unnamed;

/**
 * A device's upgrade or link status on RxBus (65602 status, 65628 upgrade progress): the device's
 * serial, the stage, the percentage and a description. parse reads it from a device reply.
 */
public class DeviceStatusEvent extends RxBusEvent {
    private String serial = "";
    private String state = "";
    private int percent;
    private String description = "";
    private boolean success;
    private boolean request;

    /** The reply's status element: state, percent, description; success from the reply's status. */
    public static DeviceStatusEvent parse(String xml) {
        DeviceStatusEvent event = new DeviceStatusEvent();
        event.success = ResponseXmlUtil.isSuccess(xml);
        event.state = ResponseXmlUtil.getValue(xml, "state");
        event.description = ResponseXmlUtil.getValue(xml, "description");
        event.serial = ResponseXmlUtil.getValue(xml, "serial");
        try {
            event.percent = Integer.parseInt(ResponseXmlUtil.getValue(xml, "percent"));
        } catch (NumberFormatException e) {
            event.percent = 0;
        }
        return event;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getState() {
        return state;
    }

    public int getPercent() {
        return percent;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isRequest() {
        return request;
    }
}
