package unnamed;

/** A talk request or reply. */
public class TalkMessage {
}
