package unnamed;

import java.util.UUID;

/**
 * A channel, backup or data item named by a unique id (a GUID such as
 * "1b4e28ba-2fa1-11d2-883f-0016d3cca427"). getInstance() hands out new ids.
 */
public class Channel {
    private static final Channel INSTANCE = new Channel(UUID.randomUUID().toString());

    private final String id;
    /** The GUID's first field (its first 8 hex digits), 0 when the id is not a GUID. */
    public long Data1;

    private Channel(String id) {
        this.id = id;
        try {
            Data1 = Long.parseLong(id.substring(0, 8), 16);
        } catch (RuntimeException e) {
            Data1 = 0;
        }
    }

    /** A channel with a new id. */
    public Channel() {
        this(UUID.randomUUID().toString());
    }

    public static Channel getInstance() {
        return INSTANCE;
    }

    /** A new unique id. */
    public String newDataId() {
        return UUID.randomUUID().toString();
    }

    /** A channel with a new id. */
    public static Channel create() {
        return new Channel(UUID.randomUUID().toString());
    }

    /** A channel for the data of another (its id). */
    public static Channel from(String data) {
        return new Channel(data);
    }

    /** The channel of a GUID text, or null when the text is not one. */
    public static Channel parse(String guid) {
        if (guid == null) {
            return null;
        }
        try {
            UUID.fromString(guid);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new Channel(guid);
    }

    /** The GUID text. */
    public String asString() {
        return id;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return id;
    }

    /** True when other names the same channel (ids compared without case). */
    public boolean isSameAs(Channel other) {
        return other != null && id.equalsIgnoreCase(other.id);
    }

    private String talkConfig;

    /** True when the talk configuration differs from the one this channel last saw (which it keeps). */
    public boolean needsUpdate(String config) {
        boolean changed = config != null && !config.equals(talkConfig);
        talkConfig = config;
        return changed;
    }
}
