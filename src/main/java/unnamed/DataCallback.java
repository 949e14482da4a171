package unnamed;

/** The answer of a cloud request, on the request's thread. */
public interface DataCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
