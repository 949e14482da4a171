/*
 * Supplies a ViewPager with one page per search result, building each page in code: a picture
 * filling the free height, then the start time, the channel name, the describe text and a play
 * button. The results list, set through setData or patched by updateItem, is the only source the
 * pages read, and every change goes through notifyDataSetChanged. Because getItemPosition answers
 * POSITION_NONE, each notify makes the pager destroy and rebuild all its live pages, so a changed
 * picture or list shows at once. A play tap reaches the registered listener with the page's
 * position.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail pages of search results, one a result: its picture, time, channel and what the
 * search kind adds (describe); the play button of a page reports its position.
 */
public class FaceDetailAdapter extends PagerAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final boolean fromSearchList;
    public final boolean isLoading;
    public final boolean isPending;
    public final int searchType2;
    public List<ServerMessage.SearchData.SearchResult> results = new ArrayList<>();
    public String keyword = "";
    public String filter = "";
    private OnItemClickListener listener;

    public FaceDetailAdapter(boolean fromSearchList, boolean isLoading, boolean isPending, int searchType2) {
        this.fromSearchList = fromSearchList;
        this.isLoading = isLoading;
        this.isPending = isPending;
        this.searchType2 = searchType2;
    }

    public void setData(List<ServerMessage.SearchData.SearchResult> results) {
        // A null list becomes an empty one, so getCount and instantiateItem never see null; a
        // non-null list is kept as given, so changes the caller makes to it show after the next
        // notify.
        this.results = results == null ? new ArrayList<ServerMessage.SearchData.SearchResult>() : results;
    }

    public void setSearchInfo(String keyword, String filter) {
        this.keyword = keyword;
        this.filter = filter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** A result got its picture. */
    public void updateItem(int position, ServerMessage.SearchData.SearchResult result) {
        // Positions outside the list are ignored, so a picture arriving for a list since replaced
        // by a shorter one cannot throw.
        if (position >= 0 && position < results.size()) {
            results.set(position, result);
            notifyDataSetChanged();
        }
    }

    /** The line a kind of search shows under time and channel. */
    public String describe(ServerMessage.SearchData.SearchResult result) {
        return result.eventType;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged makes the pager drop and recreate
        // them instead of keeping stale pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        ServerMessage.SearchData.SearchResult result = results.get(position);
        ImageView picture = new ImageView(container.getContext());
        // The full image wins over the thumbnail; with neither, the no_image drawable is shown.
        // Bytes that do not decode give a null bitmap and an empty picture.
        byte[] image = result.imageData != null ? result.imageData : result.thumbnailData;
        if (image != null) {
            picture.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            picture.setImageResource(R.drawable.no_image);
        }
        // Height 0 with weight 1 gives the picture all the height that the text rows and the
        // button leave.
        page.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView time = new TextView(container.getContext());
        time.setId(R.id.tvFaceDetailTime);
        time.setText(result.startTime);
        page.addView(time);
        TextView channel = new TextView(container.getContext());
        channel.setId(R.id.tvFaceDetailChannel);
        channel.setText(result.channelName == null ? "" : result.channelName);
        page.addView(channel);
        TextView detail = new TextView(container.getContext());
        detail.setId(R.id.tvFaceDetailInfo);
        detail.setText(describe(result));
        page.addView(detail);
        Button play = new Button(container.getContext());
        play.setId(R.id.btnFaceDetailPlay);
        play.setText(R.string.Playback_Play);
        // position is the one this page was built for; since pages are rebuilt on each notify, it
        // follows the current list.
        play.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
        page.addView(play);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
