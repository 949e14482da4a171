/*
 * Single-share form of the deferred accept: after the over-limit dialog is confirmed, it switches
 * to manual connect, clears default channels and listens for connections, then accepts shareId at
 * childDelPos.
 */
package unnamed

class ConnectManualCallback(
    private val fragment: ReceiveSharedFragment,
    private val childDelPos: Int,
    private val shareId: String,
) : () -> Unit {
    override fun invoke() {
        fragment.run {
            ConnectConfig.setConnectManual()
            GlobalUnit.isAutoReconnect = false
            GlobalUnit.clearDefaultChannels()
            registerConnectListener()
            showLoading()
            presenter.acceptShare(childDelPos, shareId)
        }
    }
}
