/*
 * Accept-all action run after the over-limit dialog is confirmed: it switches to manual connect,
 * clears default channels and listens for connection changes, then accepts every pending share.
 */
package unnamed

class ConnectAllCallback(
    private val fragment: ReceiveSharedFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.run {
            ConnectConfig.setConnectManual()
            GlobalUnit.isAutoReconnect = false
            GlobalUnit.clearDefaultChannels()
            registerConnectListener()
            showLoading()
            presenter.acceptAllShares(getUnacceptedIdList())
        }
    }
}
