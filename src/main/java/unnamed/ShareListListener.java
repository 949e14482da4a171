package unnamed;

import com.beldevo.user.model.bean.MySendSharedBean;

import java.util.List;

/** What SendSharePresenter reports, on the main thread. */
public interface ShareListListener {
    void onDeleted(int position, String msg);

    void onLoaded(List<MySendSharedBean> list);

    void onLoadFailed(int errorCode, int errorType, String message);
}
