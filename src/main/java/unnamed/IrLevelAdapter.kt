package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * The items of a setting's drop-down (levels, modes): the chosen one shown selected; textColor,
 * when given, colours each item's text (for example grey while the setting is off).
 */
class IrLevelAdapter @JvmOverloads constructor(
    context: Context,
    layout: Int,
    items: Array<String>,
    private var selectedPosition: Int,
    private val textColor: ((TextView?) -> Unit)? = null
) : ArrayAdapter<String>(context, layout, items) {

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        style(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        style(super.getDropDownView(position, convertView, parent), position)

    private fun style(view: View, position: Int): View {
        view.isSelected = position == selectedPosition
        textColor?.invoke(view as? TextView)
        return view
    }
}
