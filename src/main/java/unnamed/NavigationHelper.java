package unnamed;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

/** Opens the alarm-panel module: its panel list, or its main page. */
public class NavigationHelper {
    public static final String PANEL_LIST = "/tyco/PanelListActivity";
    public static final String PANEL_MAIN = "/tyco/PanelMainActivity";

    public static void navigate(Context context, boolean panelList) {
        ARouter.getInstance().build(panelList ? PANEL_LIST : PANEL_MAIN).navigation(context);
    }
}
