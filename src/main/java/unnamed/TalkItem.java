package unnamed;

/** A talk entry of a device. */
public class TalkItem {
}
