/*
 * A plain data holder; the caller sets each field before the request is sent.
 */
package unnamed;

/** Body of /sdk/GetCloudRecordList. */
public class RecordListParams {
    public int recordType;
    public String sn;
    public int channel;
    public String alarmType;
    public long startTime;
    public long endTime;
    public String lastId;
    public int pageSize;
}
