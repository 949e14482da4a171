package unnamed;

import android.view.View;

/** Hears a tap on a ToggleImageView, with the state the tap switched it to. */
public interface CustomClickListener {
    void onCustomClick(View view, boolean isChecked);
}
