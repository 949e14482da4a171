package unnamed;

/** Ends a task with its parsed reply: code 0 succeeds, any other code or no readable reply fails. */
public class ResponseDispatcher<R> {
    public void dispatch(ResponseEmitter<R> emitter, ApiResponse<?> response) {
        if (response == null) {
            emitter.failure(Observable.CODE_BAD_REPLY, "", null, true);
        } else if (response.code == 0) {
            emitter.success(response);
        } else {
            emitter.failure(response.code, response.msg, response.data, false);
        }
    }
}
