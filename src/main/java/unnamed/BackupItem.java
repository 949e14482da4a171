package unnamed;

/** A backup file: its path, the id of its backup task, its size and whether it is complete. */
public class BackupItem {
    public String path = "";
    public String identify = "";
    public String name = "";
    public long size;
    public long time;
    public boolean complete;
    public boolean selected;
}
