/*
 * Builds rows of a defense detail list. RecycleAdapter asks generateLayoutId for a layout and
 * createViewHolder for a holder per view type, so the branches of both must change together.
 */
package unnamed

import android.view.View
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes

class DefenseDetailAdapter : RecycleAdapter<DefenseItem, BaseViewHolder<DefenseItemDetailBean>>() {

    // type 1 uses the base item layout, every other type the text item layout
    override fun createViewHolder(type: Int, itemView: View, adapter: RecycleAdapter<*, *>?): BaseViewHolder<DefenseItemDetailBean> {
        return when (type) {
            1 -> {
                // Both holder kinds receive the adapter's shared item click listener,
                // unchecked-cast to the DefenseItemDetailBean listener type.
                DefenseBaseItemHolder(itemView, mOnClickItemListener as OnClickItemListener<DefenseItemDetailBean>)
            }

            else -> {
                DefenseTextItemHolder(itemView, mOnClickItemListener as OnClickItemListener<DefenseItemDetailBean>)
            }
        }
    }

    override fun generateLayoutId(type: Int): Int {
        return when (type) {
            1 -> {
                LayoutRes.item_defense_base_item
            }

            else -> {
                LayoutRes.defense_detail_text_item_view
            }
        }
    }
}
