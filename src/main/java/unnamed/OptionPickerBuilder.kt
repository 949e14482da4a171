package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A single-choice list dialog: the items (shown by toString), a title and the selected index; a
 * tap closes it and passes the item and its index to the listener.
 */
class OptionPickerBuilder(private val context: Context) {
    private var items: List<Any> = emptyList()
    private var title = ""
    private var selectedIndex = -1
    private var listener: ((Any, Int) -> Unit)? = null

    fun setItems(items: List<Any>) = apply { this.items = items }

    fun setTitle(title: String) = apply { this.title = title }

    fun setSelectedIndex(index: Int) = apply { selectedIndex = index }

    fun setOnItemClickListener(listener: (Any, Int) -> Unit) = apply { this.listener = listener }

    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setSingleChoiceItems(items.map { it.toString() }.toTypedArray(), selectedIndex) { dialog, which ->
            dialog.dismiss()
            listener?.invoke(items[which], which)
        }
        .show()
}
