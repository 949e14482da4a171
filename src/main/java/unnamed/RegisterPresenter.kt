/*
 * Checks an account for registration through RegisterModel.requestRegister and reports to a
 * RegisterView whether the account exists, is available or failed with an error.
 */
package unnamed

import com.beldevo.login.model.bean.AccountRegisterResp
import java.lang.ref.WeakReference

class RegisterPresenter(viewCallback: RegisterView) {
    /**
     * Held weakly so the presenter does not keep the view alive; once the view is collected,
     * results are dropped.
     */
    private val viewRef: WeakReference<RegisterView>
    private val model: RegisterModel
    fun register(account: String) {
        model.requestRegister(account, 2, object : ResponseCallback<AccountRegisterResp> {
            override fun onSuccess(resp: AccountRegisterResp?) {
                // A null response reports nothing to the view.
                if (resp != null) {
                    if (resp.isExist) {
                        val view = viewRef.get()
                        view?.onAccountExist()
                    } else {
                        viewRef.get()?.onAccountAvailable()
                    }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                viewRef.get()?.onRegisterError(errorCode, errorMsg)
            }
        })
    }

    init {
        viewRef = WeakReference(viewCallback)
        model = RegisterModelImpl()
    }
}
