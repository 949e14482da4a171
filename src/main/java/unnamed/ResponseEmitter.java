/*
 * Passes a dispatched reply on to the task it was made for: success hands over the reply's code,
 * message and data, and failure hands over the given values unchanged.
 */
package unnamed;

/** Hands a reply's outcome to its task. */
public class ResponseEmitter<R> {
    private final RequestTask<Object> task;

    @SuppressWarnings("unchecked")
    public ResponseEmitter(RequestTask<?> task) {
        this.task = (RequestTask<Object>) task;
    }

    public void success(ApiResponse<?> response) {
        task.onSuccess(response.code, response.msg, response.data);
    }

    public void failure(int code, String msg, Object result, boolean isNetworkError) {
        task.onFailure(code, msg, result, isNetworkError);
    }
}
