package unnamed;

/** Hears the login of the user panel (UserFragment). */
public interface LoginStateListener {
    void onLoginSuccess();

    /** The panel opens another screen: what is shown is released. */
    void release();
}
