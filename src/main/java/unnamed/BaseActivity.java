package unnamed;

import android.os.Bundle;

/**
 * The app's base screen with the hooks of the screens built from a layout: onCreate sets the
 * layout getLayoutId gives, then initView finds the views and initListener wires them.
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
}
