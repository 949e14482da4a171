/*
 * Dialog callback that runs confirmBlock on commit and does nothing on cancel.
 */
package unnamed

class AddLimitCallback(
    private val confirmBlock: () -> Unit,
) : AutoConnectTipDialog.AutoConnectTipCallback {
    override fun onCommit() {
        confirmBlock.invoke()
    }

    override fun onCancel() {
    }
}
