package unnamed;

/** A schedule entry of a channel waiting to be deleted. */
public class ContentChannel {
}
