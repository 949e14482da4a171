package unnamed;

/** A message from the cloud to a device session. */
public class CloudMessage {

    /** Hears the result of a cloud message. */
    public interface Callback {
    }
}
