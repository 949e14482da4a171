package unnamed;

/**
 * The outcome of asking for permissions; code and message are the request code and the parameter
 * the request was made with.
 */
public interface PermissionCallback {
    void onGranted(int code, String message);

    void onDenied(int code, String message);

    /** The user closed the explanation without letting the app ask. */
    void onRationale(int code, String message);
}
