/*
 * Each holder is an empty full-size FrameLayout. On bind, the page view for that position is
 * removed from any parent it has, which may be another holder, and added to this holder. The same
 * View objects therefore move between containers as the pager recycles holders.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Pages of a ViewPager2 made of ready views: the list is shared with its owner, who notifies changes. */
public class PageViewAdapter extends RecyclerView.Adapter<PageViewAdapter.PageHolder> {
    private final Context context;
    private final List<View> pages;

    public static class PageHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        PageHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    public PageViewAdapter(Context context, List<View> pages) {
        this.context = context;
        this.pages = pages;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(context);
        // ViewPager2 requires every page to fill it, so the container is given MATCH_PARENT in
        // both directions.
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        View page = pages.get(position);
        // Clearing first drops the page this holder showed before, so a container never holds two
        // pages.
        holder.container.removeAllViews();
        // A View can have only one parent, and addView throws if it already has one. This detaches
        // the page from the holder it was last bound to.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        holder.container.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
