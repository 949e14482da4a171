package unnamed;

/**
 * A cloud request run on a pool thread: doRequest sends it and hands the parsed reply to the
 * dispatcher, which ends the task in onSuccess (code 0) or onFailure.
 */
public abstract class RequestTask<T> implements Runnable {
    public abstract void doRequest(ResponseDispatcher<ApiResponse<T>> dispatcher, ResponseEmitter<ApiResponse<T>> emitter);

    public abstract void onFailure(int code, String msg, T result, boolean isNetworkError);

    public abstract void onSuccess(int code, String msg, T result);

    @Override
    public void run() {
        try {
            doRequest(new ResponseDispatcher<>(), new ResponseEmitter<>(this));
        } catch (RuntimeException e) {
            AppLog.error(e);
            onFailure(Observable.CODE_BAD_REPLY, String.valueOf(e.getMessage()), null, true);
        }
    }
}
