/*
 * Shows the shares a user has sent, grouped by device: SendSharePresenter loads a flat list,
 * dataCallback groups it by sn into one parent MySendSharedBean per device with the shares as
 * childList, and SendShareAdapter renders the groups. The view and its wiring are built once per
 * fragment instance and reused. Expand state lives in expandMap, so regrouping after a reload
 * keeps open groups open. Reloads come from creation, refresh() and the "updateSendShareList"
 * broadcast.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldevo.user.model.bean.MySendSharedBean
import com.comelitgroup.tvtappandroid.R
import java.util.concurrent.ConcurrentHashMap

class CloudShareFragment : BaseFragment() {
    private var rootView: View? = null
    private  lateinit var recyclerView: RecyclerView
    /**
     * Remembers each device sn's expanded flag across reloads; written by onExpandChanged and read
     * when onLoaded rebuilds the groups.
     */
    private val expandMap = ConcurrentHashMap<String, Boolean>()
    private lateinit var adapter: SendShareAdapter<MySendSharedBean>
    private  lateinit var presenter: SendSharePresenter

    companion object Factory {
        fun newInstance(): CloudShareFragment {
            return CloudShareFragment()
        }
    }

    /**
     * Needs onCreateView to have run first, because loadData uses the lateinit presenter.
     */
    override fun refresh() {
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The view is cached, so setup and the first load happen once per fragment instance.
        // initViews must precede initAdapter because it assigns the lateinit adapter and
        // presenter.
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.mine_my_send_shared_fragment,
                container,
                false
            )
            initViews()
            initAdapter()
            loadData()
        }
        return rootView
    }

    private var updateReceiver: CloudShareFragment.UpdateReceiver? = null
    /**
     * The receiver lives as long as the cached view, so it is unregistered here rather than in
     * onDestroyView.
     */
    override fun onDestroy() {
        BroadcastUtil.unregister(updateReceiver)
        super.onDestroy()
    }

    private fun initAdapter() {
        adapter.setListener(object : SendShareListener<MySendSharedBean>{
            override fun onItemClick(bean: MySendSharedBean) {
                com.alibaba.android.arouter.launcher.ARouter
                    .getInstance()
                    .build("/mine/SendShareDetailActivity")
                    .withString("shareDevInfo", JsonUtils.toJson(bean))
                    .navigation()
            }

            override fun onExpandChanged(sn: String, expand: Boolean) {
                expandMap[sn] = expand
            }

            override fun onCancelShare(
                position: Int,
                shareId: String,
                block: (Int, String) -> Unit,
            ) {
                // context!! throws if the fragment is detached when a cancel is requested. The
                // loading indicator shown on commit is hidden in onDeleted, and block is handed to
                // the presenter unchanged.
                TipDialogBuilder(context!!)
                    .setTip(getString(R.string.Cancle_Share_Sure))
                    .setCallback(object : TipDialogBuilder.Callback {
                        override fun onCommit() {
                            showLoading()
                            presenter.cancelShare(position, shareId, block)
                        }

                        override fun onCancel() {

                        }

                    }).show()
            }

        })
    }

    private fun initViews() {
        BroadcastUtil.register(UpdateReceiver().also { updateReceiver = it }, "updateSendShareList")
        rootView?.run {
            recyclerView = findViewById(R.id.rvSendShared)

            //设置显示为垂直线性排列
            recyclerView.layoutManager = LinearLayoutManager(activity)

            //创建适配器
            adapter = SendShareAdapter()
            //添加分割线
            recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

            //把适配器加入列表
            recyclerView.adapter = adapter
            // 初始化 Presenter（传入回调）
            presenter = SendSharePresenter(dataCallback)
        }
    }

    private fun loadData() {
        showLoading()
        presenter.loadList()
    }

    /**
     * Initialized during construction, so it already exists when initViews passes it to the
     * presenter, even though it is declared later.
     */
    private val dataCallback = object : ShareListListener {
        override fun onDeleted(
            position: Int,
            msg: String?,
        ) {
            hideLoading()
            // Removes the first group whose childList is null or empty. If that group was not the
            // last one, rows from position onward are redrawn. E.g. with three groups and index 1
            // emptied, itemCount becomes 2, so 1 != 2 and the rows are notified; emptying index 2
            // gives 2 == 2 and no extra notification.
            adapter.itemList?.firstOrNull { (it.childList?.size ?: 0) <= 0 }?.let {
               val indexOf =  adapter.itemList.indexOf(it)
                adapter.removeItem(indexOf)

                if(indexOf != adapter.itemCount){
                    adapter.notifyItemRangeChanged(position,adapter.itemCount - position)
                }
            }

        }

        override fun onLoaded(list: List<MySendSharedBean>?) {
            hideLoading()
            // hideLoading runs first, so the indicator clears even when the fragment is no longer
            // attached and the result is dropped.
            if(!isAdded){
                return
            }
            //根据sn对数据进行分组
            val map = list?.groupBy { it.sn }
            //adapter的结果
            val groupList = ArrayList<MySendSharedBean>()
            // groupBy keeps keys in first-seen order, so device groups follow the order of their
            // first share. devName falls back to an empty string when DeviceManager returns no
            // device.
            map?.forEach { (sn, list) ->
                //这里的是一级，就是所谓的设备(带子级，要有标识)
                val bean = MySendSharedBean()
                bean.sn = sn
                val deviceInfo = DeviceManager.getDeviceInfo(sn, true)
                bean.devName = deviceInfo?.getServerName() ?: ""
                bean.childList = list.toMutableList()
                bean.expand = expandMap[bean.sn] ?: false

                groupList.add(bean)
            }

            adapter.itemList = groupList
        }

        override fun onLoadFailed(
            errorCode: Int,
            errorType: Int,
            message: String?,
        ) {
            hideLoading()
            ToastUtils.show(message)
        }
    }


    inner class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only the "updateSendShareList" action reloads; other actions and a null intent are
            // ignored.
            when (intent?.action) {
                "updateSendShareList" -> {
                    loadData()
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
