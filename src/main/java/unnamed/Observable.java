package unnamed;

/** Turns a parsed reply into the request's outcome: code 0 succeeds, any other code or no reply fails. */
public class Observable<T> {
    /** Code of a reply that could not be read. */
    public static final int CODE_BAD_REPLY = -1;

    public void emit(Emitter<T> emitter, ApiResponse<T> response) {
        if (emitter == null) {
            return;
        }
        if (response == null) {
            emitter.error(CODE_BAD_REPLY, "", null, true);
        } else if (response.code == 0) {
            emitter.success(response);
        } else {
            emitter.error(response.code, response.msg, response, false);
        }
    }
}
