/*
 * Binds each ChannelItem to a TextView tile showing its channel number and, when it has one, its
 * name: channel 3 named "Door" reads "3 Door". A tile is selected by isCurrChannelPlay in playback
 * use and by m_bPlayStatus otherwise, and a tap passes the item's server address and channel
 * number to onClick.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.comelitgroup.tvtappandroid.R

/**
 * The channels of the selected device as tiles; a playing channel is selected, and a tap hands
 * the channel's device address and number to onClick.
 */
class ChannelAdapter(
    private val context: Context,
    private var useInPlayback: Boolean,
    private val landscape: Boolean,
    private val items: ArrayList<ChannelItem>,
    private val onClick: (String, Int) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setData(list: ArrayList<ChannelItem>?) {
        /**
         * Copying before clearing matters when list is the adapter's own items: clearing first
         * would empty it and leave no channels.
         */
        val copy = ArrayList(list ?: emptyList())
        items.clear()
        items.addAll(copy)
    }

    fun setUseInPlayback(use: Boolean) {
        useInPlayback = use
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = if (item.m_strChannelName.isNullOrEmpty()) "${item.m_iChannel}" else "${item.m_iChannel} ${item.m_strChannelName}"
        // Landscape tiles use 11 sp text, portrait ones 12 sp.
        holder.text.textSize = if (landscape) 11f else 12f
        // Reads useInPlayback at bind time, so a change from setUseInPlayback shows on tiles bound
        // afterwards.
        holder.text.isSelected = if (useInPlayback) item.isCurrChannelPlay else item.m_bPlayStatus
        holder.text.setOnClickListener { onClick(item.m_strServerAddress, item.m_iChannel) }
    }

    override fun getItemCount(): Int = items.size
}
