package unnamed;

/** The registration screen, as RegisterPresenter tells it what the account check found. */
public interface RegisterView {
    void onAccountExist();

    void onAccountAvailable();

    void onRegisterError(int errorCode, String errorMsg);
}
