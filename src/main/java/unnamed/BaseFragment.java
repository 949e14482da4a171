package unnamed;

import androidx.fragment.app.Fragment;

/** A page of a tab host: reloads when shown again, with a loading dialog while it waits. */
public abstract class BaseFragment extends Fragment {
    private LoadingDialog loading;

    /** Reloads the page's data. */
    public void refresh() {
    }

    /** Called when the page is shown again after being hidden. */
    public void onVisibleRefresh() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisibleRefresh();
        }
    }

    public void showLoading() {
        if (getContext() == null) {
            return;
        }
        if (loading == null) {
            loading = new LoadingDialog(requireContext());
        }
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }
}
