package unnamed;

/**
 * The result of a Push2Requester request, on the main thread. code is the platform's reply code;
 * request is the Push2DeviceInfo of the device the request was for.
 */
public interface Push2RequestCallback<T> {
    /** data: the reply's data (JSON). */
    void onReqSuccess(Push2OpType type, int code, T data, Object request);

    /** errorMsg: the app's message for the code. */
    void onReqError(Push2OpType type, int code, String errorMsg, Object request);
}
