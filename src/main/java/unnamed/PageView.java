package unnamed;

import android.widget.FrameLayout;

/**
 * A page shown over a screen in the screen's own layout (BaseActivity.addPreviewView), covering
 * it: touches do not reach the screen below.
 */
public class PageView extends FrameLayout {
    private final BaseActivity host;

    public PageView(BaseActivity host) {
        super(host);
        this.host = host;
        setClickable(true);
        setBackgroundColor(0x99000000);
    }

    public void show() {
        if (getParent() == null) {
            host.addPreviewView(this);
        }
        setVisibility(VISIBLE);
    }

    public void close() {
        host.removePreviewView(this);
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }
}
