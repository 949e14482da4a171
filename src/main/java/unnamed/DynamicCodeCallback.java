/*
 * Listener for one operation's events: start and finish, messages, coded errors, failures, a
 * DynamicCodeBean and flagged results.
 */
package unnamed;

import com.beldevo.user.model.bean.DynamicCodeBean;

public interface DynamicCodeCallback {
    void onStart();

    void onFinish();

    void onMessage(String msg);

    void onError(int errCode, String errString);

    void onFailure(String msg);

    void onDynamicCode(DynamicCodeBean dynamicCode);

    void onResult(int flag, String obj);
}
