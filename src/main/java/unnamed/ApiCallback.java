package unnamed;

/**
 * Receives the outcome of a TycoApi call on the executor it names: the response body when the call
 * succeeds, else the Throwable that ended it.
 */
public interface ApiCallback<T> {
    CallbackExecutor getExecutor();

    void onResult(Object body);
}
