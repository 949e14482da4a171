/*
 * Wraps a grid RecyclerView of channels in a ConstraintLayout and passes item clicks (a string id
 * and a position) to a listener set by the caller. The init block runs in a fixed order: it
 * inflates the layout, creates the empty backing list, then builds the adapter and grid.
 * setChannelList picks the column count, gives the list to the adapter and schedules a refresh 200
 * ms later. When the list holds exactly one channel, the grid has one column and
 * CenterItemDecoration centres that item vertically.
 */
package com.beldevo.live.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.ChannelAdapter
import unnamed.ChannelItem
import com.comelitgroup.tvtappandroid.R.id as IdRes
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import unnamed.ScreenUtils

@SuppressLint("NotifyDataSetChanged")
class ChannelsView(
    context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
    ) : this(context, attrs, defStyle, 0)

    lateinit var channels: ArrayList<ChannelItem>
    private var recyclerView: RecyclerView? = null
    private var clickListener: ((String, Int) -> Unit)? = null
    private var adapter: ChannelAdapter? = null
    private var useInPlayback = false
    private var spanCount = 6

    private var rootLayout: ConstraintLayout? = null
    private val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    init {
        // Landscape gives 4 columns and portrait gives 6; setupRecycler reads this value a few
        // lines later.
        spanCount = if(ScreenUtils.isLandscape()) 4 else 6
        // inflateLayout has to run first because recyclerView stays null until it is found there.
        // initData has to run before setupRecycler because the lateinit channels list is handed to
        // the adapter.
        inflateLayout(context)
        initData()
        setupRecycler()
    }


    private fun initData() {
        channels = ArrayList()
    }

    private fun setupRecycler() {
        // The adapter gets useInPlayback as it is at construction, which is false here; later
        // values reach it through setUseInPlayback. The lambda reads clickListener when a click
        // happens, so a listener set after construction still gets clicks.
        adapter = ChannelAdapter(
            context, useInPlayback, ScreenUtils.isLandscape(), channels
        ) { deviceId, position ->
            clickListener?.let {
                this.clickListener?.invoke(deviceId, position)
            }
        }
        val decoration = CenterItemDecoration()
        recyclerView?.apply {
            layoutManager = GridLayoutManager(this@ChannelsView.context, spanCount)
            adapter = this@ChannelsView.adapter
            addItemDecoration(decoration)
        }
    }

    private fun inflateLayout(context: Context) {
        val inflateView = LayoutInflater.from(context).inflate(LayoutRes.view_channel_list, null)
        rootLayout = inflateView as ConstraintLayout
        addView(rootLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerView = rootLayout!!.findViewById(IdRes.rv_channel)
    }

    /**
     * Posts notifyDataSetChanged on the root layout 200 ms later instead of calling it now.
     * Nothing is posted while the adapter or the root is null.
     */
    private fun postNotifyAdapter(){
        if (adapter!=null && rootLayout != null){
            rootLayout?.postDelayed({
                adapter?.notifyDataSetChanged()
            }, 200)
        }
    }

    /**
     * Returns this so the setters can be chained.
     */
    fun setClickListener(block: (String, Int) -> Unit): ChannelsView {
        clickListener = block
        return this
    }

    fun setUseInPlayback(m_bUseInPlayback: Boolean): ChannelsView {
        this.useInPlayback = m_bUseInPlayback
        adapter?.setUseInPlayback(m_bUseInPlayback)
        return this
    }

    fun setChannelList(list: ArrayList<ChannelItem>?, scrollToTop: Boolean) {
        spanCount = if(ScreenUtils.isLandscape()) 4 else 6
        // Exactly one item gives a 1-column grid. A null, empty or longer list gives spanCount
        // columns, for example 6 in portrait.
        if (list != null && list.size == 1) {
            recyclerView?.layoutManager = GridLayoutManager(context, 1)
        } else {
            recyclerView?.layoutManager = GridLayoutManager(context, spanCount)
        }
        // With no adapter the list is dropped and no refresh is scheduled.
        adapter?.let { adapter ->
            adapter.setData(list)
            postNotifyAdapter()
        }
        if (scrollToTop){
            recyclerView?.scrollToPosition(0)
        }
    }


    /**
     * Acts only when the grid has a single column. It pushes the item down by half the space left
     * over in the parent. For example, a parent 900 px high and an item 300 px high give a top
     * offset of (900 - 300) / 2 = 300.
     */
    class CenterItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val layoutManager = parent.layoutManager as GridLayoutManager?
            if (layoutManager!!.spanCount == 1) {
                val totalHeight = parent.height
                val itemHeight = view.height
                val topMargin = (totalHeight - itemHeight) / 2
                outRect.top = topMargin
            }
        }
    }
}
