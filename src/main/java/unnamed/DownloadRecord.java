package unnamed;

/** State of a cloud download. */
public enum DownloadRecord {
    Recording, RecordComplete, RecordErr, RecordDecryptFail
}
