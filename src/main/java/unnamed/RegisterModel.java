package unnamed;

import com.beldevo.login.model.bean.AccountRegisterResp;

/** Registration requests to the cloud. */
public interface RegisterModel {
    /** Asks whether account (of the given type) is already registered. */
    void requestRegister(String account, int accountType, ResponseCallback<AccountRegisterResp> callback);
}
