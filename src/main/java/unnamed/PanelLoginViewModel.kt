package unnamed

import com.beldevo.tyco.data.bean.Panel
import com.beldevo.tyco.data.request.PanelLoginRequest

/**
 * The panel choice of the account and the opening of a panel with a user code: a panel the cloud
 * opens becomes the PanelSession; a refused code leaves the cloud's message in errorText.
 */
class PanelLoginViewModel : BaseViewModel() {
    val panels = ObservableData<List<Panel>>()
    val errorText = StringLiveData()
    val opened = BoolLiveData()

    fun loadPanels() {
        runTask({ PanelApiProvider.get().getPanels() }, { panels.value = it }) { errorText.value = it.msg }
    }

    fun openPanel(serial: String, userCode: String) {
        errorText.value = ""
        runTask({ PanelApiProvider.get().panelLogin(PanelLoginRequest(serial, userCode)) }, {
            PanelSession.open(serial, it.session_token)
            opened.value = true
        }) { errorText.value = it.msg }
    }
}
