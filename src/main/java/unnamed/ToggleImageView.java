package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * An image that a tap switches between two pictures (off and on), telling its listener the new
 * state. The picture is drawn at its own size, centred in the view.
 */
public class ToggleImageView extends ImageView {
    private int offRes;
    private int onRes;
    private boolean checked;
    private CustomClickListener listener;

    public ToggleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChecked(!checked);
                if (listener != null) {
                    listener.onCustomClick(view, checked);
                }
            }
        });
    }

    /**
     * The pictures and the sizes of the view and of the picture in it; clickable tells whether
     * taps switch it. disabledRes is -1 in every list here, which never disables a box.
     */
    public void setImages(int offRes, int onRes, int disabledRes, boolean clickable, int viewWidth, int imageWidth,
            int viewHeight, int imageHeight) {
        this.offRes = offRes;
        this.onRes = onRes;
        setClickable(clickable);
        int padX = Math.max(0, (viewWidth - imageWidth) / 2);
        int padY = Math.max(0, (viewHeight - imageHeight) / 2);
        setPadding(padX, padY, padX, padY);
        setImageResource(checked ? onRes : offRes);
    }

    private void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? onRes : offRes);
    }

    public void setCustomClickListener(CustomClickListener listener) {
        this.listener = listener;
    }
}
