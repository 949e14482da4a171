/*
 * Passes a request's outcome back to that same request: success unpacks an ApiResponse into code,
 * message and data, while error forwards its four values unchanged.
 */
package unnamed;

/** Hands a request's outcome to the request. */
public class Emitter<T> {
    private final BaseRequest<T> request;

    public Emitter(BaseRequest<T> request) {
        this.request = request;
    }

    public void success(ApiResponse<T> response) {
        request.onSuccess(response.code, response.msg, response.data);
    }

    public void error(int code, String msg, Object response, boolean isNetworkError) {
        request.onError(code, msg, response, isNetworkError);
    }
}
