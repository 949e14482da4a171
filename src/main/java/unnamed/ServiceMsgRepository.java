/*
 * Sends two service-message requests to TVTOpenSDK: fetching one page of messages by type and time
 * range, and setting a status on a list of message ids. Each method queues a RequestTask on
 * ThreadPool.of(1) whose doRequest fills a request object, serialises it to JSON and posts it
 * under an action path. The reply is parsed into an ApiResponse and handed to the dispatcher with
 * the emitter. The task's onSuccess and onFailure then forward to the DataCallback: success passes
 * only the result, failure only the code and message.
 */
package unnamed;

import com.beldevo.protocol_sdk.TVTOpenCallback;
import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.protocol_sdk.request.GetServiceMsgListRequest;
import com.beldevo.protocol_sdk.request.SetServiceMsgStatusRequest;

import java.util.ArrayList;
import java.util.List;

public class ServiceMsgRepository implements ServiceMsgDataSource {
    @Override
    public void getServiceMsgList(final String msgType, final long startTime, final long endTime, final int pageNum, final int pageSize, final DataCallback<ServiceMsgListBean> callback) {
        ThreadPool.of(1).execute(new RequestTask<ServiceMsgListBean>() {
            @Override
            public void doRequest(ResponseDispatcher<ApiResponse<ServiceMsgListBean>> dispatcher, ResponseEmitter<ApiResponse<ServiceMsgListBean>> emitter) {
                GetServiceMsgListRequest.ServiceMsgPage serviceMsgPage = new GetServiceMsgListRequest.ServiceMsgPage();
                // Type, time range and paging values are passed through as given, with no range
                // check here.
                serviceMsgPage.msgType = msgType;
                serviceMsgPage.startTime = startTime;
                serviceMsgPage.endTime = endTime;
                serviceMsgPage.pageNum = pageNum;
                serviceMsgPage.pageSize = pageSize;
                TVTOpenSDK.getInstance().request("/sdk/GetServiceMsgList", JsonUtils.toJson(serviceMsgPage), new TVTOpenCallback() {
                    @Override
                    public void reply(String action, String json) {
                        // Parsed against ServiceMsgListBean; the reply's action argument is
                        // ignored, and the response is handed on without inspecting its code here.
                        ApiResponse response = ResponseParser.parse(json, ServiceMsgListBean.class);
                        dispatcher.dispatch(emitter, response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, final ServiceMsgListBean result, boolean flag) {
                // The partial result and flag are dropped; the callback sees only the code and
                // message.
                callback.onFailure(code, msg);
            }

            @Override
            public void onSuccess(final int code, final String msg, final ServiceMsgListBean result) {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void setServiceMsgStatus(final List<String> msgIds, final int status, final DataCallback<String> callback) {
        ThreadPool.of(1).execute(new RequestTask<String>() {
            @Override
            public void doRequest(ResponseDispatcher<ApiResponse<String>> dispatcher, ResponseEmitter<ApiResponse<String>> emitter) {
                SetServiceMsgStatusRequest.ServiceMsgStatus serviceMsgStatus = new SetServiceMsgStatusRequest.ServiceMsgStatus();
                // The ids are copied when the task runs, not when setServiceMsgStatus is called,
                // so caller changes to msgIds before then are still sent; a null list throws in
                // addAll.
                serviceMsgStatus.msgIdList = new ArrayList<>();
                serviceMsgStatus.msgIdList.addAll(msgIds);
                serviceMsgStatus.status = status;
                TVTOpenSDK.getInstance().request("/sdk/SetServiceMsgListStatus", JsonUtils.toJson(serviceMsgStatus), new TVTOpenCallback() {
                    @Override
                    public void reply(String action, String json) {
                        // The body is parsed as a plain String and passed to onSuccess unchanged.
                        ApiResponse response = ResponseParser.parse(json, String.class);
                        dispatcher.dispatch(emitter, response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, final String result, boolean flag) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onSuccess(final int code, final String msg, final String result) {
                callback.onSuccess(result);
            }
        });
    }
}
