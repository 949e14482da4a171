/*
 * A plain holder of two id lists, either of which stays null when unset.
 */
package unnamed;

import java.util.List;

/** Body of /sdk/RemoveCloudRecord. */
public class RemoveRecordParams {
    public List<String> recordIds;
    public List<String> dcs;
}
