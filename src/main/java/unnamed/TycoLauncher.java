package unnamed;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

/** Opens the alarm-panel (Tyco) module: its panel list, or its quick panel. */
public class TycoLauncher {
    public static final String PANEL_PAGE = "/tyco/MainActivity";

    public static void launch(Context context, boolean panelList) {
        ARouter.getInstance().build(PANEL_PAGE).withBoolean("skipInterceptor", true)
                .withBoolean("showPanelList", panelList).navigation(context);
    }
}
