package unnamed;

/** The answer to a cloud request: its result, or the cloud's error code and message. */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode, String errorMsg);
}
