/*
 * Builds a two-button tip dialog whose cancel and commit clicks dismiss it and then notify an
 * optional Callback. The constructor creates the MaterialDialog and looks up the title, tip,
 * divider and button views once. Every setter then edits those views or dialog flags and returns
 * the builder for chaining, ending with show. The callback field is read only when a button is
 * clicked, so setCallback can be called at any point before that.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.comelitgroup.tvtappandroid.R

/**
 * Wraps a MaterialDialog built from dialog_tip. The view is inflated in the constructor, so setters can
 * be chained before show.
 */
class TipDialogBuilder(context: Context){

    /**
     * Assigned in initView from the init block, so it is set before any public method can run.
     */
    private lateinit var dialog: MaterialDialog
    /**
     * These view fields stay null if the layout lacks the id, in which case the matching setters
     * do nothing.
     */
    private var cancelButton: TextView? = null
    private var commitButton: TextView? = null
    private var tipView: TextView? = null
    private var titleView: TextView? = null
    private var dividerView: View? = null
    private val context: Context = context
    private var callback: Callback? = null

    /**
     * Must stay after the property declarations: Kotlin runs initializers in order, and initView
     * reads context, which would still be unset if this block came first.
     */
    init {
        initView()
    }

    private fun focusCancelButton(builder: TipDialogBuilder){
        builder.cancelButton?.requestFocus()
    }

    private fun initView() {
        dialog = MaterialDialog(context).customView(
            R.layout.dialog_tip,
            noVerticalPadding = true)
        val view = dialog.getCustomView()
        tipView = view.findViewById(R.id.tv_dialog_tip)
        cancelButton = view.findViewById(R.id.btn_dialog_cancel)
        commitButton = view.findViewById(R.id.btn_dialog_commit)
        dividerView = view.findViewById(R.id.view_line_horizontal)
        titleView = view.findViewById(R.id.tv_dialog_title)
        // Dismisses before calling back, so the callback runs with this dialog already closed;
        // cancelling by back press or outside touch does not reach the callback.
        cancelButton?.setOnClickListener {
            dialog.dismiss()
            callback?.onCancel()
        }
        commitButton?.setOnClickListener {
            dialog.dismiss()
            callback?.onCommit()
        }
    }

    interface Callback{
        fun onCancel()
        fun onCommit()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Exposes the tip TextView so callers can change it beyond what setTip offers.
     */
    fun getTipView(): TextView? {
        return tipView
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun setCanceledOnTouchOutside(cancelOnTouchOutside: Boolean): TipDialogBuilder{
        dialog.cancelOnTouchOutside(cancelOnTouchOutside)
        return this
    }

    fun setCancelOnTouchOutside(cancelOnTouchOutside: Boolean): TipDialogBuilder{
        dialog.setCancelable(cancelOnTouchOutside)
        return this
    }

    fun setCancelable(cancelable: Boolean): TipDialogBuilder{
        dialog.cancelable(cancelable)
        return this
    }

    fun setCallback(callback: Callback): TipDialogBuilder{
        this.callback = callback
        return this
    }

    fun setLeftButtonText(leftButtonText: String): TipDialogBuilder{
        cancelButton?.text = leftButtonText
        return this
    }

    fun setRightButtonText(rightButtonText: String): TipDialogBuilder{
        commitButton?.text = rightButtonText
        return this
    }

    fun setTip(tip: String): TipDialogBuilder{
        tipView?.text = tip
        return this
    }

    fun setTitle(title: String): TipDialogBuilder{
        titleView?.text = title
        return this
    }

    fun show(){
        // The focus request runs 200 ms after posting, giving the dialog time to show first; when
        // setSingleButton(true) has hidden the cancel button, it cannot take focus and the request
        // has no effect.
        cancelButton?.postDelayed({
            focusCancelButton(this)
        },200)
        dialog.show()
    }

    /**
     * A lone commit button takes the full-width bottom background; with two buttons it reverts to
     * the right-side background and the divider between them returns.
     */
    fun setSingleButton(show: Boolean): TipDialogBuilder{
        if(show) {
            cancelButton?.visibility = View.GONE
            dividerView?.visibility = View.GONE
            commitButton?.setBackgroundResource(R.drawable.button_dialog_bottom_selector)
        }else{
            cancelButton?.visibility = View.VISIBLE
            dividerView?.visibility = View.VISIBLE
            commitButton?.setBackgroundResource(R.drawable.button_dialog_right_selector)
        }
        return this
    }

    fun setTitleVisible(show: Boolean): TipDialogBuilder{
        titleView?.visibility = if (show) View.VISIBLE else View.GONE
        return this
    }

}
