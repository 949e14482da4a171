/*
 * Public fields, filled in directly and sent together as that request's body.
 */
package unnamed;

/** Body of /sdk/GetCloudVideoList. */
public class VideoListParams {
    public String dcUrl;
    public String sn;
    public int channel;
    public long startTime;
    public long endTime;
    public String lastId;
    public int pageSize;
}
