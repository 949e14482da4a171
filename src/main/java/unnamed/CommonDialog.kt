/*
 * Wraps an AppCompatDialog whose content is a layout inflated by customView, which also sets
 * whether the dialog can be cancelled. getCustomView returns that view and throws
 * IllegalStateException when customView has not been called first.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog

/** A dialog showing one inflated layout. */
class CommonDialog(context: Context) : AppCompatDialog(context) {
    private var customView: View? = null

    fun customView(layoutId: Int, cancelable: Boolean): CommonDialog {
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        customView = view
        setContentView(view)
        setCancelable(cancelable)
        return this
    }

    fun cancelOnTouchOutside(cancel: Boolean): CommonDialog {
        setCanceledOnTouchOutside(cancel)
        return this
    }

    fun getCustomView(): View = customView ?: throw IllegalStateException("customView was not set")
}
