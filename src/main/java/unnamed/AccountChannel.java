package unnamed;

/** A channel of a device shared with an account. */
public class AccountChannel {
}
