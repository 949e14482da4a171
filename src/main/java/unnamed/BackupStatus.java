package unnamed;

import java.io.IOException;

/** The device's report on a running backup; a non-zero status means it failed. */
public class BackupStatus {
    public int status;

    public static BackupStatus parse(byte[] data, int offset) throws IOException {
        BackupStatus backupStatus = new BackupStatus();
        backupStatus.status = ByteConverter.reader(data, offset, 4).getInt();
        return backupStatus;
    }
}
