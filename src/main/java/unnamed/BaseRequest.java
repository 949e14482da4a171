package unnamed;

/**
 * A cloud request run on a pool thread: execute sends it, and the parsed reply comes back through
 * Observable.emit to onSuccess (code 0) or onError.
 */
public abstract class BaseRequest<T> implements Runnable {
    public abstract void execute(Observable<T> observable, Emitter<T> emitter);

    public abstract void onSuccess(int code, String msg, T response);

    public abstract void onError(int errCode, String errorMsg, Object response, boolean isNetWorkError);

    @Override
    public void run() {
        try {
            execute(new Observable<>(), new Emitter<>(this));
        } catch (RuntimeException e) {
            AppLog.error(e);
            onError(-1, String.valueOf(e.getMessage()), null, true);
        }
    }
}
