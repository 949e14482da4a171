package unnamed;

import com.beldevo.user.model.bean.MyReceiveSharedBean;

import java.util.List;

/** What ReceiveSharedPresenter reports, on the main thread. */
public interface ReceiveSharedContract {
    interface Callback {
        void onListLoaded(List<MyReceiveSharedBean> list);

        /** Accepting all the pending shares failed. */
        void onFailed(int code, String errorMsg);

        void onAcceptFailed(int index, int code, String msg);

        void onRefreshFailed(int error, String msg);

        void onItemDeleted(int pos, String parentDevSn);
    }
}
