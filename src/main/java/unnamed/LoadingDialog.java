/*
 * A dialog holding an indicator image and a tip text. The constructor inflates the layout and
 * calls reset(), so a new dialog shows the animated default spinner with the tip hidden. The
 * setters change the image, background and tip while it is open.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.comelitgroup.tvtappandroid.R;

/**
 * A modal spinner with an optional tip text.
 */
public class LoadingDialog extends AppCompatDialog {
    private final ImageView indicatorView;
    private final TextView tipView;
    private final View contentView;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // Only a touch outside is kept from closing the dialog. Other ways of cancelling are not
        // changed here.
        setCanceledOnTouchOutside(false);
        contentView = findViewById(R.id.ll_loading);
        indicatorView = findViewById(R.id.iv_loading);
        tipView = findViewById(R.id.tv_loading_tip);
        reset();
    }

    /**
     * Back to the plain spinner without a tip.
     */
    public void reset() {
        // The default drawable is loaded again and restarted on every reset.
        setIndicatorDrawable(getContext().getResources().getDrawable(R.anim.progress_amin_blue));
        tipView.setText("");
        setTipVisible(false);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicatorView.setImageDrawable(drawable);
        // Only an AnimationDrawable is started. Any other drawable is shown still.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void setBackgroundRes(int resId) {
        contentView.setBackgroundResource(resId);
    }

    public void setTipVisible(boolean visible) {
        tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        // Does not show the tip; the text appears only after setTipVisible(true).
        tipView.setText(message);
    }

    /** Shows the spinner over a screen area (parent, width, top offset); the dialog centres itself. */
    public void show(View parent, int width, int topOffset, int x, int y) {
        // The arguments are not used, and a call while the dialog is already shown does nothing.
        if (!isShowing()) {
            show();
        }
    }

    public void hide(View parent) {
        if (isShowing()) {
            dismiss();
        }
    }
}
