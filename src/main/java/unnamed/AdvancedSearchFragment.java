package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.comelitgroup.tvtappandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The file search's advanced panel: a first and a last day (yyyy-MM-dd, today by default) and
 * the kind of file (all, pictures, recordings). Search hands the matching files, as result rows,
 * to the callback; Cancel or a tap beside the panel asks to close it. A start after the end, or a
 * day that is not a date, is refused with a message.
 */
public class AdvancedSearchFragment extends Fragment {
    public interface SearchCallback {
        void onDismiss();

        void onSearchResult(ArrayList<SearchResultItem> list);
    }

    private SearchCallback callback;
    private View panel;

    public static AdvancedSearchFragment newInstance() {
        return new AdvancedSearchFragment();
    }

    public void setSearchCallback(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.advanced_search_layout, container, false);
        panel = root.findViewById(R.id.ll_adv_panel);
        final EditText startDay = root.findViewById(R.id.et_adv_start);
        final EditText endDay = root.findViewById(R.id.et_adv_end);
        final RadioGroup type = root.findViewById(R.id.rg_adv_type);
        String today = DateUtils.currentTime("yyyy-MM-dd");
        startDay.setText(today);
        endDay.setText(today);
        root.setOnClickListener(v -> dismiss());
        root.findViewById(R.id.btn_adv_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.btn_adv_search).setOnClickListener(v -> {
            String from = startDay.getText().toString().trim();
            String to = endDay.getText().toString().trim();
            if (!isDay(from) || !isDay(to) || from.compareTo(to) > 0) {
                ToastUtils.showResId(R.string.FileManager_Selected_Time_Error);
                return;
            }
            int checked = type.getCheckedRadioButtonId();
            int kind = checked == R.id.rb_adv_image ? 1 : checked == R.id.rb_adv_video ? 2 : 0;
            if (callback != null) {
                callback.onSearchResult(StorageUtil.toResultItems(StorageUtil.filterByDate(StorageUtil.getAllFiles(), from, to, kind)));
            }
        });
        fitPanel(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        return root;
    }

    /** The panel takes the whole width in portrait and half of it in landscape. */
    public void onConfigChanged(boolean isLandscape, Configuration newConfig) {
        fitPanel(isLandscape);
    }

    private void fitPanel(boolean landscape) {
        if (panel == null) {
            return;
        }
        int width = landscape ? GlobalUnit.screenWidth / 2 : FrameLayout.LayoutParams.MATCH_PARENT;
        panel.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private void dismiss() {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /** yyyy-MM-dd that names a real day (2026-02-30 does not). */
    private static boolean isDay(String text) {
        if (!text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
