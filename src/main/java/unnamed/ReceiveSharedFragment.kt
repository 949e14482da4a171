/*
 * Lists the shares this account has received, grouped by device SN, and lets the user accept one,
 * accept all, open one or delete one. ReceiveSharedPresenter loads and changes the data, and its
 * results come back through presenterCallback. That callback regroups the flat beans into one
 * parent per SN and hands them to ReceiveSharedAdapter. Before accepting, a connection count is
 * compared with GlobalUnit.colorBitDepth. When the count is over it and automatic connect is on, a
 * dialog defers the accept to ConnectManualCallback or ConnectAllCallback.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beldevo.user.model.bean.MyReceiveSharedBean
import com.comelitgroup.tvtappandroid.R
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import com.comelitgroup.tvtappandroid.R.string as StringRes
import java.util.concurrent.ConcurrentHashMap

/**
 * @description: 我接收的分享
 */
class ReceiveSharedFragment : BaseFragment() {
    /**
     * 接收分享后广播
     */
    private var receiver: ShareUpdateReceiver? = null
    private var rootView: View? = null
    private var isLoading = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvReceiveAll: TextView   // 全部接收

    /**
     * Internal so the connect callbacks in this package can reach it through fragment.run; it is
     * assigned only in initViews, so every use depends on onCreateView having run.
     */
    internal lateinit var presenter: ReceiveSharedPresenter
    private lateinit var adapter: ReceiveSharedAdapter

    /* 记录每个SN的展开状态：<sn, isExpand> */
    private var expandStates: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()

    companion object {
        fun newInstance(): ReceiveSharedFragment {
            val fragment = ReceiveSharedFragment()
            return fragment
        }
    }

    private fun initViews() {
        rootView?.let {
            recyclerView = it.findViewById(R.id.rvSendShared)
            tvReceiveAll = it.findViewById(R.id.tvReceiveAll)
            tvReceiveAll.visibility = View.VISIBLE
            recyclerView.setLayoutManager(LinearLayoutManager(activity))
            adapter = ReceiveSharedAdapter()
            recyclerView.addItemDecoration(DividerItemDecoration(activity, RecyclerView.VERTICAL))
            recyclerView.adapter = adapter

            presenter = ReceiveSharedPresenter(presenterCallback)
        }
    }

    /**
     * 接收分享后广播
     */
    private inner class ShareUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                when (action) {
                    "updateReceiveShareList" -> {
                        loadData()
                    }
                }
            }
        }
    }

    /**
     * Shows the spinner and requests the list; the result arrives in
     * presenterCallback.onListLoaded, which hides the spinner again.
     */
    private fun loadData() {
        showLoading()
        presenter.getReceiveShareList()
    }

    /**
     * 注册连接状态监听
     */
    internal fun registerConnectListener() {
        // Registered under the same (0, 0) pair that onDestroy removes; a connection change only
        // refreshes the device list, and the reported position is ignored.
        ConnectHelper.getInstance().addListener(0, 0) {
            onConnectChanged(it)
        }
    }

    private fun onConnectChanged(pos: Int) {
        DeviceManager.refreshDeviceList()
    }

    /**
     * 是否超限制
     */
    private fun showAddLimitDialog(isOverLimit: Boolean, confirmBlock: () -> Unit): Boolean {
        // Returns true when it showed the dialog, so the caller stops and the dialog's commit path
        // does the accept instead; cancel leaves everything unchanged.
        if (isOverLimit) {
            val tipDialog = AutoConnectTipDialog(requireContext())
            tipDialog.setTip(getString(StringRes.Add_Device_Too_More))
                .setCallback(AddLimitCallback(confirmBlock)).show()
            return true
        } else {
            return false
        }
    }

    override fun onVisibleRefresh() {
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and reused if onCreateView runs again, so view setup, adapter
        // listeners, the receiver and the first load happen once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.mine_my_send_shared_fragment, container, false)
            initViews()
            setupAdapter()
            loadData()
        }
        return rootView
    }

    override fun onDestroy() {
        // The receiver pairs with the single registration in setupAdapter, which runs only on the
        // first onCreateView; the connect listener with registerConnectListener.
        BroadcastUtil.unregister(receiver)
        ConnectHelper.getInstance().removeListener(0, 0)
        super.onDestroy()
    }

    // 获取未接受分享个数
    private fun getUnacceptedCount(): Int {
        var count = 0
        // Counts child shares with status 0 across all groups; a null item list or child list adds
        // nothing.
        adapter.getItemList()?.forEach { sharedBean ->
            sharedBean.childList?.forEach {devChild ->
                if (devChild.status == 0) {
                    count++
                }
            }
        }
        return count
    }

    // 获取未接受分享个数ID
    internal fun getUnacceptedIdList(): List<String> {
        // Collects the ids of status-0 children in list order; accept-all sends this same list
        // whether it goes straight through or through ConnectAllCallback.
        val onCountList = ArrayList<String>()
        adapter.getItemList()?.forEach { sharedBean ->
            sharedBean.childList?.forEach {devChild ->
                if (devChild.status == 0) {
                    onCountList.add(devChild.id)
                }
            }
        }
        return onCountList
    }

    /**
     * 获取未接受分享SN数
     */
    private fun getUnacceptedSnCount():Int{
        // Counts distinct SNs with at least one status-0 child: for A with two pending children
        // and B with one, the id count is 3 but this returns 2.
        val tempSnList = HashSet<String>()
        adapter.getItemList()?.forEach { sharedBean ->
            sharedBean.childList?.forEach {devChild ->
                if (devChild.status == 0) {
                    tempSnList.add(sharedBean.sn)
                }
            }
        }
        return tempSnList.size
    }


    private fun setupAdapter() {
        adapter.setItemListener(object : ShareItemListener<MyReceiveSharedBean> {

            /* 子项设备点击接收
            *  @param sn   主设备SN
            *  @param shareId  子项设备ShareId
            *  @param position  子项位置
            */
            override fun onItemConnect(sn: String, shareId: String, position: Int, block: (Int, String) -> Unit) {
                // One is added only when the SN is a new device; for example, 4 connected plus a
                // new SN gives 5, which exceeds a limit of 4 only while automatic connect is on.
                val isOverLimit = DeviceManager.getConnectedCount() + (if (DeviceManager.isNewDevice(sn)) 1 else 0) > GlobalUnit.colorBitDepth && ConnectConfig.isConnectAutomatic()

                // Over the limit, the accept waits for the dialog's commit, which changes the
                // connect mode first.
                if (showAddLimitDialog(isOverLimit, ConnectManualCallback(this@ReceiveSharedFragment,position, shareId))) {
                    return
                }

                // Under the limit the share is accepted at once, without changing the mode or
                // registering the connect listener.
                showLoading()
                presenter.acceptShare(position, shareId)
            }

            override fun onExpandChanged(sn: String, isExpand: Boolean) {
                expandStates[sn] = isExpand
            }

            /**
             * @param position 子项位置
             * @param shareId  子项设备ShareId
             * @param block    子项删除回调
             */
            override fun onItemDelete(position: Int, shareId: String, block: (Int, String) -> Unit) {
                // Nothing is deleted here; DeleteConfirmCallback starts the deletion only after
                // the user confirms, and block passes through to the presenter unchanged.
                val tipDialog = TipDialogBuilder(context!!)
                tipDialog.setTip(getString(StringRes.Delete_Share_Sure))
                    .setCallback(DeleteConfirmCallback(this@ReceiveSharedFragment,position, shareId, block)).show()
            }

            override fun onItemClick(bean: MyReceiveSharedBean) {
                // 未接受分享不相应点击事件
                if(bean.status == 0){
                    return
                }

                // The whole parent bean is sent to the detail screen as JSON under the
                // shareDevInfo key.
                ARouter.getInstance().build("/mine/ReceiveShareDetailActivity")
                    .withString("shareDevInfo", JsonUtils.toJson(bean))
                    .navigation(activity)
            }
        })

        /*** 全部接受 ***/
        tvReceiveAll.setOnClickListener {onReceiveAllClick(it) }

        // 广播
        receiver = ShareUpdateReceiver()
        // Paired with the unregister in onDestroy, so that a broadcast with this action reloads
        // the list while the fragment lives.
        BroadcastUtil.register(receiver, "updateReceiveShareList")
    }

    private fun onReceiveAllClick(v: View){
        val count = getUnacceptedCount()
        // When no child has status 0, a toast is shown and nothing is sent.
        if (count <= 0) {
            ToastUtils.show(getString(StringRes.Accept_ShareDevice_None))
            return
        }

        //当前已连接摄像机number + 本次申请到的摄像机number
        val isAddLimit = DeviceManager.getConnectedCount() + getUnacceptedSnCount() > GlobalUnit.colorBitDepth && ConnectConfig.isConnectAutomatic()
        if (showAddLimitDialog(isAddLimit, ConnectAllCallback(this@ReceiveSharedFragment))) {
            return
        }

        showLoading()
        presenter.acceptAllShares(getUnacceptedIdList())
    }

    private val presenterCallback = object : ReceiveSharedContract.Callback {
        override fun onListLoaded(snds: List<MyReceiveSharedBean>?) {
            if (!isLoading) {
                hideLoading()
            }

            // The pending count is taken over the raw, ungrouped beans and posted before the
            // isAdded check, so it goes out even when the fragment is detached.
            snds?.run {
                var unAcceptSharedCount  = 0
                forEach {
                    if(it.status == 0){
                        unAcceptSharedCount++
                    }
                }
                val event = RxBusEvent().setType(65594)
                event.setUnAcceptSharedCount(unAcceptSharedCount)
                RxBus.getInstance().post(event)
            }

            if (!isAdded) {
                return
            }

            // 父层分组
            val parentDev = snds?.groupBy {
                it.sn
            }

            // 数据重新组装
            val childDevList = ArrayList<MyReceiveSharedBean>()
            parentDev?.forEach { parent ->
                // 父层对象
                val parentBaseDev = MyReceiveSharedBean().apply {
                    sn = parent.key
                    devName = parent.value[0].devName

                    // 子层设备
                    childList = parent.value.toMutableList()
                    /* 设置父层展开状态为已记录的状态 */
                    expand = expandStates[sn] ?: false
                }
                childDevList.add(parentBaseDev)
            }

            adapter.setItemList(childDevList)
        }

        override fun onFailed(code: Int, errorMsg: String) {
            hideLoading()
            // Every code other than TD200 is shown as a toast, and the list is reloaded whatever
            // the code was.
            if (code != ErrorCode.TD200.code()) {
                ToastUtils.show(ErrorCode.getStatusMsg(code))
            }
            presenter.getReceiveShareList()
            RxBus.getInstance().post(RxBusEvent().setType(65599))
        }

        override fun onAcceptFailed(index: Int, code: Int, msg: String) {
            hideLoading()
            // Code 7096 gets a fixed localized hint instead of the message from the presenter.
            if (code == 7096) {
                ToastUtils.show(getString(StringRes.Accept_Sharing_Device_Tips))
            } else {
                ToastUtils.show(msg)
            }
        }


        override fun onRefreshFailed(error: Int, msg: String) {
            hideLoading()
            presenter.getReceiveShareList()
            RxBus.getInstance().post(RxBusEvent().setType(65599))
        }

        override fun onItemDeleted(pos: Int, parentDevSn: String) {
            hideLoading()
            adapter.removeItem(pos)
            // Rows after pos shift up and are rebound; if the last row was removed, pos equals the
            // new count and nothing is rebound, as when removing pos 4 of 5 leaves 4 rows.
            if (pos != adapter.itemCount) {
                adapter.notifyItemRangeChanged(pos, adapter.itemCount - pos)
            }
            presenter.getReceiveShareList()
            RxBus.getInstance().post(RxBusEvent().setType(65599))
        }
    }
}
