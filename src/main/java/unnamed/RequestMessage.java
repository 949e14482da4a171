package unnamed;

/** A request to a device. */
public class RequestMessage {

    /** Hears the result of a request. */
    public interface Callback {
    }
}
