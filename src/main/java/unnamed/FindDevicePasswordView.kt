package unnamed

import com.beldevo.device.model.bean.CredentialResponse

/**
 * The screen of FindDevicePasswordPresenter: the credential the cloud gave, or the request's error.
 */
interface FindDevicePasswordView {
    fun onRequestError(error: Int, errorMsg: String)

    fun onCredentialResult(errorCode: Int, credentials: CredentialResponse)
}
