package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.beldevo.network.ZoomImageView;

import java.util.ArrayList;

/**
 * The full-screen viewer's pages, one ZoomImageView a file. A recording shows its first frame
 * with a play mark (unless imageOnly, which shows every file as a picture); tapping the mark
 * opens it. A tap on a picture shows or hides the bars, zooming hides them.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public interface PagerListener {
        void onHideChrome(MediaItem mediaItem);

        void onShowChrome(MediaItem mediaItem);

        void onItemOpen(MediaItem item);
    }

    private final Context context;
    private final boolean imageOnly;
    private final PagerListener listener;
    private final ArrayList<MediaItem> items;
    private ZoomImageView currentView;

    public ImagePagerAdapter(Context context, boolean imageOnly, PagerListener listener, ArrayList<MediaItem> items) {
        this.context = context;
        this.imageOnly = imageOnly;
        this.listener = listener;
        this.items = items != null ? items : new ArrayList<>();
    }

    public MediaItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void insertItem(int index, MediaItem item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    /** Builds the pages again, e.g. for a new screen size. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** The page the pager shows now. */
    public ZoomImageView getCurrentView() {
        return currentView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MediaItem item = items.get(position);
        boolean isImage = imageOnly || !StringUtils.isVideo(item.path);
        ZoomImageView view = new ZoomImageView(context, 0, isImage);
        int side = Math.max(GlobalUnit.screenWidth, GlobalUnit.screenHeight);
        Bitmap bitmap = StorageUtil.decodeBitmap(item.path, side);
        if (bitmap == null) {
            // an unreadable file still gets a dark 16:9 page, so a recording's play mark can be tapped
            bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
        }
        view.setImageBitmap(bitmap);
        view.setCustomOnClickListener(new ZoomImageView.OnZoomImageListener() {
            @Override
            public void onPlayClick() {
                listener.onItemOpen(item);
            }

            @Override
            public void onZoomChanged() {
                listener.onHideChrome(item);
            }

            @Override
            public void onImageClick() {
                listener.onShowChrome(item);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (ZoomImageView) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ZoomImageView view = (ZoomImageView) object;
        container.removeView(view);
        view.recycleBitmap();
        if (view == currentView) {
            currentView = null;
        }
    }
}
