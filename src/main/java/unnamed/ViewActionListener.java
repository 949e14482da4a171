package unnamed;

import android.view.View;

/** Hears the buttons of a view: the button (its id tells which) and whether it is selected. */
public interface ViewActionListener {
    void onViewAction(View view, boolean checked);
}
