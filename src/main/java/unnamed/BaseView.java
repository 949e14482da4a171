package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldevo.facedetection.FaceDialogSpinner;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.UIImageView;

/**
 * A screen or control laid out with absolute positions: helpers that create a child at (x, y)
 * with a size and add it to a parent, a loading indicator, toasts, and the hooks a screen of the
 * main view overrides (release, onOptionSelected).
 */
public class BaseView extends AbsoluteLayout {
    /** The main screen that hosts this view; null for a control inside another view. */
    public MainViewActivity mainActivity;
    public View loadingView;
    /** The panel a dialog of this view lays out again when it closes: the view itself. */
    public final BaseView mainPanel = this;
    /** Consumes every touch, so a panel does not pass taps to the views under it. */
    public final View.OnTouchListener interceptTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, MainViewActivity activity) {
        super(context);
        this.mainActivity = activity;
    }

    public TextView addTextView(Context context, ViewGroup parent, String text, int width, int height, int x, int y,
            int maxLines) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setMaxLines(maxLines);
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(view);
        return view;
    }


    /** Adds view to parent at (x, y) with the size w x h (-2: wrap content). */
    public static void place(ViewGroup parent, View view, int w, int h, int x, int y) {
        if (parent instanceof AbsoluteLayout) {
            parent.addView(view, new AbsoluteLayout.LayoutParams(w, h, x, y));
        } else {
            view.setTranslationX(x);
            view.setTranslationY(y);
            parent.addView(view, new ViewGroup.LayoutParams(w, h));
        }
    }

    /** A text view; it is added to parent when add is 1. */
    public TextView createTextView(Context context, ViewGroup parent, String text, int w, int h, int x, int y, int add) {
        TextView view = new TextView(context);
        view.setText(text);
        if (add == 1 && parent != null) {
            place(parent, view, w, h, x, y);
        } else {
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        }
        return view;
    }

    /** A small arrow of w x h at (x, y): the sign that a row opens more. */
    public TextView createArrowView(Context context, ViewGroup parent, String text, int w, int h, int x, int y, int add) {
        TextView arrow = createTextView(context, parent, text, w, h, x, y, add);
        arrow.setBackgroundResource(com.comelitgroup.tvtappandroid.R.drawable.icon_right_arrow_selector);
        return arrow;
    }

    /** A text view with its colour, size in pixels and gravity. */
    public TextView createLabel(Context context, ViewGroup parent, String text, int color, int textSizePx, int gravity, int w,
            int h, int x, int y, int add) {
        TextView view = createTextView(context, parent, text, w, h, x, y, add);
        view.setTextColor(color);
        view.setTextSize(0, textSizePx);
        view.setGravity(gravity);
        return view;
    }

    /** A single-line edit box; numeric 1 accepts digits only. */
    public EditText createEditText(Context context, ViewGroup parent, String text, int w, int h, int x, int y, int add, int numeric) {
        EditText edit = new EditText(context);
        edit.setText(text);
        edit.setSingleLine();
        edit.setEllipsize(TextUtils.TruncateAt.END);
        edit.setGravity(Gravity.CENTER_VERTICAL);
        if (numeric == 1) {
            edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        }
        if (add == 1 && parent != null) {
            place(parent, edit, w, h, x, y);
        }
        return edit;
    }

    /** An absolute layout of w x h at (x, y) in parent. */
    public AbsoluteLayout createLayout(Context context, ViewGroup parent, int w, int h, int x, int y) {
        AbsoluteLayout layout = new AbsoluteLayout(context);
        if (parent != null) {
            place(parent, layout, w, h, x, y);
        }
        return layout;
    }

    /**
     * An image button that shows normalRes, and pressedRes while pressed; a click goes to
     * getActionListener() with the button's id.
     */
    public UIImageView createImageButton(Context context, ViewGroup parent, int normalRes, int pressedRes, int backgroundRes,
            boolean selected, Object owner, View.OnClickListener listener, int w, int h, int paddingX, int paddingY, int x, int y) {
        UIImageView button = new UIImageView(context);
        button.setImages(normalRes, pressedRes);
        if (backgroundRes != -1) {
            button.setBackgroundResource(backgroundRes);
        }
        button.setSelected(selected);
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewActionListener actions = getActionListener();
                if (actions != null) {
                    actions.onViewAction(view, view.isSelected());
                }
            }
        });
        if (parent != null) {
            place(parent, button, w, h, x, y);
        }
        return button;
    }

    /** A spinner row of w x h at (x, y): title and current choice, a tap opens its list. */
    public FaceDialogSpinner createSpinner(Context context, ViewGroup parent, int w, int h, int x, int y, int mode, String baseTitle,
            String title, int arrowArea, boolean highlight, int itemCount) {
        FaceDialogSpinner spinner = new FaceDialogSpinner(context);
        spinner.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        if (parent != null) {
            parent.addView(spinner);
        }
        spinner.setData(baseTitle, title, highlight, mode);
        spinner.init();
        return spinner;
    }

    /** Where the buttons of this view report their clicks; none by default. */
    public ViewActionListener getActionListener() {
        return null;
    }

    /** Covers w x h at (x, y) of parent with a busy indicator that takes the touches. */
    public void showLoading(Context context, ViewGroup parent, int w, int h, int x, int y) {
        hideLoading(parent);
        AbsoluteLayout cover = new AbsoluteLayout(context);
        cover.setOnTouchListener(interceptTouchListener);
        ProgressBar progress = new ProgressBar(context);
        int size = Math.max(1, Math.min(w, h) / 8);
        cover.addView(progress, new AbsoluteLayout.LayoutParams(size, size, (w - size) / 2, (h - size) / 2));
        place(parent, cover, w, h, x, y);
        loadingView = cover;
    }

    public void hideLoading(ViewGroup parent) {
        if (loadingView != null) {
            ViewGroup owner = (ViewGroup) loadingView.getParent();
            if (owner != null) {
                owner.removeView(loadingView);
            }
            loadingView = null;
        }
    }

    /** Whether a loading indicator is showing. */
    public boolean isBusy() {
        return loadingView != null;
    }

    public void showToast(Context context, String text) {
        ToastUtils.show(context, text);
    }

    /** Lays the panel out and draws it again. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** Frees what the view holds when it closes. */
    public void release() {
    }

    /** An option of a dialog this view opened was chosen. */
    public void onOptionSelected(int option) {
    }

    /** Gives view the size width x height at x, y of its parent (by its absolute position or its margins). */
    public static void placeView(View view, int width, int height, int x, int y) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        if (params instanceof AbsoluteLayout.LayoutParams) {
            ((AbsoluteLayout.LayoutParams) params).x = x;
            ((AbsoluteLayout.LayoutParams) params).y = y;
        } else if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = x;
            ((ViewGroup.MarginLayoutParams) params).topMargin = y;
        }
        view.setLayoutParams(params);
    }
}
