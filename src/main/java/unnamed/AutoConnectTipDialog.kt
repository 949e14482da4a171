/*
 * Shows a cancellable confirmation dialog for automatic connection whose commit button is held
 * back by a ten-second countdown. The init block inflates the layout through CommonDialog and
 * wires both buttons. Callers then chain setCallback and setTip before calling show. show starts a
 * TipCountDownTimer, which uses the public getters for the commit button, context and label. The
 * timer disables the button and prints the seconds left, then enables it again. Either button
 * dismisses the dialog before it reports to the callback, and every dismissal cancels the timer.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.comelitgroup.tvtappandroid.R.id as IdRes
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes

/**
 * 自動接続 警告ダイアログ
 */
class AutoConnectTipDialog(private var context: Context) {

    interface AutoConnectTipCallback {
        fun onCancel()
        fun onCommit()
    }

    /**
     * Assigned in initDialog during construction, so it is ready before any other method runs.
     */
    private lateinit var dialog: CommonDialog

    private var tipImage: ImageView? = null
    private var tipText: TextView? = null

    private var cancelButton: TextView? = null
    private var commitButton: TextView? = null
    private var callback: AutoConnectTipCallback? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Read by TipCountDownTimer when it finishes; while empty, the timer uses the OK string
     * resource instead.
     */
    private var commitLabel: String = ""

    init {
        // 初期化処理
        initDialog()
    }

    fun getCommitButton(): TextView? {
        return commitButton
    }

    fun getContext(): Context {
        return context
    }

    fun getCommitLabel(): String {
        return commitLabel
    }

    private fun onCancelClicked(view: View) {
        dialog.dismiss()
        callback?.onCancel()
    }

    private fun onCommitClicked(view: View) {
        dialog.dismiss()
        callback?.onCommit()
    }

    /**
     * Back presses also end here because the dialog is cancelable, so the timer stops writing to
     * the button after the dialog has closed.
     */
    private fun onDismissed(di: DialogInterface) {
        countDownTimer?.cancel()
    }

    /**
     * 10 * 1000L gives a 10 000 ms countdown that ticks every 300 ms. The timer returned by start
     * is stored so that onDismissed can cancel it.
     */
    fun startCountDown() {
        val timer = TipCountDownTimer(10 * 1000L, this)
        countDownTimer = timer.start()
    }


    private fun initDialog() {
        // ベースダイアログの作成
        dialog = CommonDialog(context).customView(
            layoutId = LayoutRes.dialog_auto_connect_tip,
            cancelable = true
        ).cancelOnTouchOutside(false)

        val dialogView = dialog.getCustomView()
        tipImage = dialogView.findViewById(IdRes.iv_tip_image)
        tipText = dialogView.findViewById(IdRes.tv_dialog_tip)
        cancelButton = dialogView.findViewById(IdRes.btn_dialog_cancel)
        commitButton = dialogView.findViewById(IdRes.btn_dialog_commit)

        // Each handler dismisses first, which also cancels the countdown, and only then calls
        // back. The callback is skipped if none was set.
        cancelButton?.setOnClickListener { view: View -> onCancelClicked(view) }
        commitButton?.setOnClickListener { view: View -> onCommitClicked(view) }

        dialog.setOnDismissListener { di: DialogInterface -> onDismissed(di) }

    }

    /**
     * コールバック設定
     * @param callback AutoConnectTipCallback
     */
    fun setCallback(callback: AutoConnectTipCallback): AutoConnectTipDialog {
        this.callback = callback
        return this
    }

    /**
     * tipテキスト設定
     * @param tip String
     */
    fun setTip(tip: String): AutoConnectTipDialog {
        tipText?.text = tip

        return this
    }

    /**
     * ダイアログ表示
     */
    fun show() {
        // カウントダウン開始
        startCountDown()
        // The countdown is started just before the dialog appears.
        dialog.show()
    }

}
