/*
 * A plain holder whose fields the caller fills before sending.
 */
package unnamed;

/** Body of /sdk/GetCloudRecordDate. */
public class RecordDateParams {
    public String sn;
    public int channel;
    public long startTime;
    public long endTime;
}
