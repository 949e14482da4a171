package unnamed;

import android.content.Context;

/** The alarm panels' list, opened from the live view's panel icon. */
public class PanelListHelper {
    public static void open(Context context, boolean panelList) {
        TycoLauncher.launch(context, panelList);
    }
}
