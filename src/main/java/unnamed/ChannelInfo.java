package unnamed;

/**
 * A channel of the default channel list kept in GlobalUnit.
 */
public class ChannelInfo {
}
