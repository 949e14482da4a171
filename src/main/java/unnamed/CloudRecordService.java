/*
 * Groups the calls the app makes to the cloud's record store. Each answers through a
 * ResultCallback whose result type T the caller chooses. The two list calls take a lastId and a
 * pageSize along with the device, channel and time range, so their results come in pages. Times
 * are passed as long values.
 */
package unnamed;

import java.util.List;

/** The cloud's record service: each call answers through its callback, on the SDK's thread. */
public interface CloudRecordService {
    <T> void getRecordDates(String sn, int channel, long startTime, long endTime, ResultCallback<T> callback);

    <T> void getValidChannelList(String devId, ResultCallback<T> callback);

    <T> void setCredential(String devId, String targetValue, String userPwd, ResultCallback<T> callback);

    <T> void removeRecords(List<String> recordIds, List<String> dcs, ResultCallback<T> callback);

    <T> void getVideoList(String dcUrl, String sn, int channel, long startTime, long endTime, String lastId,
                          int pageSize, ResultCallback<T> callback);

    <T> void getRecordList(int recordType, String sn, int channel, String alarmType, long startTime, long endTime,
                           String lastId, int pageSize, ResultCallback<T> callback);

    boolean cancelTask(long taskId);

    long getRequestTaskId();
}
