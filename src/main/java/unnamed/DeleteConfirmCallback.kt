/*
 * Confirmation callback for deleting one received share: on commit it shows loading and asks the
 * presenter to delete it, passing block along, and cancel does nothing.
 */
package unnamed

class DeleteConfirmCallback(
    private val fragment: ReceiveSharedFragment,
    private val position: Int,
    private val shareId: String,
    private val block: (Int, String) -> Unit,
) : TipDialogBuilder.Callback {
    /**
     * 点击删除分享
     */
    override fun onCommit() {
        fragment.run {
            showLoading()
            presenter.deleteShare(position, shareId, block)
        }
    }

    override fun onCancel() {
    }
}
