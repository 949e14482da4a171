package unnamed;

import java.util.List;

/** The cloud's service messages (notices from the platform to the signed-in account). */
public interface ServiceMsgDataSource {
    /** The page pageNum (from 1) of the messages of msgType ("" for all) sent between startTime and endTime. */
    void getServiceMsgList(String msgType, long startTime, long endTime, int pageNum, int pageSize,
                           DataCallback<ServiceMsgListBean> callback);

    /** Sets the status (ServiceMsgListBean.STATUS_*) of the messages. */
    void setServiceMsgStatus(List<String> msgIds, int status, DataCallback<String> callback);
}
