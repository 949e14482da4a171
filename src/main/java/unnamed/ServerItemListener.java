package unnamed;

import android.widget.TextView;

/** Hears the device bar's title: a tap opens the device list. */
public interface ServerItemListener {
    void onTitleClick(TextView view);
}
