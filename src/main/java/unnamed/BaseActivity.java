package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The app's base screen with the hooks its screens use: a screen built from a layout gives it in
 * getLayoutId (onCreate sets it, then initView finds the views and initListener wires them);
 * the local-file screens get window and screen-size set-up, an orientation lock, overlay pages,
 * and configuration changes reported as landscape or not.
 */
public class BaseActivity extends com.beldevo.network.BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            initView();
            initListener();
        }
    }

    /** The screen's layout; 0 for a screen that sets its content itself. */
    public int getLayoutId() {
        return 0;
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void closePage() {
        finish();
    }

    /** Called before setContentView: these screens draw their own title bar. */
    public void initWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Reads the display size again into GlobalUnit. These screens turn with the device, so
     * screenWidth/screenHeight follow the current orientation; in portrait the status bar is left
     * out of the height.
     */
    public void refreshScreenState() {
        GlobalUnit.statusBarHeight = ScreenUtils.getStatusBarHeight();
        GlobalUnit.initScreen(this);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        GlobalUnit.screenWidth = GlobalUnit.displayWidth;
        GlobalUnit.screenHeight = GlobalUnit.displayHeight - (landscape ? 0 : GlobalUnit.statusBarHeight);
    }

    /** One of the ActivityInfo.SCREEN_ORIENTATION_* values. */
    public void applyOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    /** Closes the loading dialog the screen may still show, before its window goes. */
    public void releaseResources() {
        dismissLoadingDialog();
    }

    /** Shows an overlay page over the screen; screens with their own root layout put it there. */
    public void addPreviewView(PageView view) {
        ((ViewGroup) findViewById(android.R.id.content)).addView(view);
    }

    public void removePreviewView(PageView view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /** The screen turned; isLandscape tells the new orientation. */
    public void onConfigChanged(boolean isLandscape, Configuration newConfig) {
    }

    /** The screen entered or left multi-window mode; its size has been read again. */
    public void onMultiWindowChanged(boolean isInMultiWindowMode, Configuration newConfig) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshScreenState();
        onConfigChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        refreshScreenState();
        onMultiWindowChanged(isInMultiWindowMode, newConfig);
    }
}
