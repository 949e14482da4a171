package unnamed;

/** A smart event type and the mask of its events, as subscribed to. */
public class SmartEventItem {
    public int smartType;
    public int eventMask;
}
