/*
 * A pull-to-refresh list (XListView) that is its own data holder: items keeps either search
 * results or persons, and the inner Rows adapter draws each row by the item's type. Callers fill
 * items with setData or appendData, then fill in details per index with the setters, which look
 * the entry up through resultAt. A result row without a thumbnail asks infoListener.onLoadImage
 * for one while it is drawn. The loaded bytes come back through setImageData with the same index,
 * which redraws the list. A tap on a result row goes to infoListener; a tap on a person row
 * toggles its check and then goes to imageListener.
 */
package com.beldevo.search.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PullMode;
import unnamed.ServerMessage;

/**
 * The result list of a search: rows of search results (picture, time, channel; a tap opens the
 * result) or of persons (picture and name with a check, a tap checks it). Pictures not loaded yet
 * are asked for as their rows show.
 */
public class FaceSearchAdapter extends XListView {
    /**
     * Callbacks for rows of search results; T is the item type, which is SearchResult in this
     * list.
     */
    public interface FaceInfoClickListener<T> {
        void onItemClick(List<T> list, int position);

        boolean isSelectMode();

        boolean isEditMode();

        /**
         * index is the item's position in items, the same index that setImageData and the other
         * setters expect back.
         */
        void onLoadImage(T item, int index);
    }

    public interface FaceImageClickListener {
        void onFaceImageClick(ArrayList<FaceSearchView.FaceData> faceList);
    }

    public final PullMode mode;
    /**
     * Holds only SearchResult or FaceSearchView.FaceData objects. The row click handlers cast
     * every item to the tapped row's type, so one list must not mix the two.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public int deviceType;
    public int searchType;
    public int searchType2;
    public boolean fromSearchList;
    private FaceInfoClickListener<ServerMessage.SearchData.SearchResult> infoListener;
    private FaceImageClickListener imageListener;
    private final Rows rows = new Rows();

    public FaceSearchAdapter(Context context, PullMode mode) {
        super(context);
        this.mode = mode;
        setAdapter(rows);
    }

    /** Only a list that pulls from its end loads more. */
    @Override
    public void startLoadMore() {
        // In other pull modes, load-more is never started, whatever the view detects.
        if (mode == PullMode.PULL_FROM_END) {
            super.startLoadMore();
        }
    }

    /**
     * Replaces all items. A null list leaves the list empty, which is what resetData relies on.
     */
    public void setData(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        rows.notifyDataSetChanged();
    }

    /**
     * Keeps the search's device and type values and the flag on this view, then replaces the
     * items.
     */
    public void setData(List<ServerMessage.SearchData.SearchResult> list, int deviceType, int searchType, int searchType2, boolean fromSearchList) {
        this.deviceType = deviceType;
        this.searchType = searchType;
        this.searchType2 = searchType2;
        this.fromSearchList = fromSearchList;
        setData(list);
    }

    public void resetData() {
        setData(null);
    }

    public void addResults(List<ServerMessage.SearchData.SearchResult> list) {
        appendData(list);
    }

    /**
     * Adds after the existing items, so indexes already handed to onLoadImage stay valid.
     */
    public void appendData(List<?> list) {
        if (list != null) {
            items.addAll(list);
        }
        rows.notifyDataSetChanged();
    }

    public void setFaceInfoClickListener(FaceInfoClickListener<ServerMessage.SearchData.SearchResult> listener) {
        infoListener = listener;
    }

    public void setOnFaceImageClickListenre(FaceImageClickListener listener) {
        imageListener = listener;
    }

    /** The checked persons. */
    public ArrayList<FaceSearchView.FaceData> getSelectedList() {
        ArrayList<FaceSearchView.FaceData> selected = new ArrayList<>();
        for (Object item : items) {
            // Counts persons only; search results in the list are never included.
            if (item instanceof FaceSearchView.FaceData && ((FaceSearchView.FaceData) item).selected) {
                selected.add((FaceSearchView.FaceData) item);
            }
        }
        return selected;
    }

    private ServerMessage.SearchData.SearchResult resultAt(int index) {
        // Returns null when the index is out of range or holds a person, so each setter below does
        // nothing in those cases.
        return index >= 0 && index < items.size() && items.get(index) instanceof ServerMessage.SearchData.SearchResult
                ? (ServerMessage.SearchData.SearchResult) items.get(index) : null;
    }

    public void setImageData(int index, byte[] data) {
        ServerMessage.SearchData.SearchResult result = resultAt(index);
        if (result != null) {
            result.thumbnailData = data;
            // Only the picture and the match name appear in a row, so only their setters redraw;
            // time, target type and feature data are just stored on the result.
            rows.notifyDataSetChanged();
        }
    }

    public void setImageTime(int index, String time) {
        ServerMessage.SearchData.SearchResult result = resultAt(index);
        if (result != null) {
            result.imageTime = time;
        }
    }

    public void setTargetType(int index, String type) {
        ServerMessage.SearchData.SearchResult result = resultAt(index);
        if (result != null) {
            result.targetType = type;
        }
    }

    public void setFeatureData(int index, byte[] data) {
        ServerMessage.SearchData.SearchResult result = resultAt(index);
        if (result != null) {
            result.featureData = data;
        }
    }

    public void setMatchInfo(int index, String name, String group, int similarity) {
        ServerMessage.SearchData.SearchResult result = resultAt(index);
        if (result != null) {
            // Only the name is stored; a row shows it when the result's plate is empty.
            result.name = name;
            rows.notifyDataSetChanged();
        }
    }

    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(final int position, View view, ViewGroup parent) {
            Context context = parent.getContext();
            // Each call builds a new row rather than reusing the recycled view, so no state from
            // an earlier item can carry into it.
            LinearLayout row = new LinearLayout(context);
            ImageView picture = new ImageView(context);
            // The picture is a square, screen_size_88px on each side.
            row.addView(picture, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.screen_size_88px),
                    getResources().getDimensionPixelSize(R.dimen.screen_size_88px)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Object item = items.get(position);
            byte[] image;
            if (item instanceof FaceSearchView.FaceData) {
                final FaceSearchView.FaceData face = (FaceSearchView.FaceData) item;
                image = face.imageData;
                TextView name = new TextView(context);
                name.setText(face.name);
                texts.addView(name);
                CheckBox check = new CheckBox(context);
                check.setChecked(face.selected);
                // The box only shows the state. The whole row's click toggles it, so the box
                // itself must not take the tap.
                check.setClickable(false);
                row.addView(check);
                row.setOnClickListener(v -> {
                    face.selected = !face.selected;
                    // Redraws the rows so the box shows the new state before the listener gets the
                    // list.
                    notifyDataSetChanged();
                    if (imageListener != null) {
                        ArrayList<FaceSearchView.FaceData> faces = new ArrayList<>();
                        for (Object each : items) {
                            // Every item is cast to FaceData here, so this list must hold persons
                            // only.
                            faces.add((FaceSearchView.FaceData) each);
                        }
                        imageListener.onFaceImageClick(faces);
                    }
                });
            } else {
                ServerMessage.SearchData.SearchResult result = (ServerMessage.SearchData.SearchResult) item;
                image = result.thumbnailData;
                TextView time = new TextView(context);
                time.setText(result.startTime);
                texts.addView(time);
                TextView channel = new TextView(context);
                channel.setText(result.channelName == null ? "" : result.channelName);
                texts.addView(channel);
                // plate and name must both be non-null. Plate wins: plate "AB123" with name "Ann"
                // shows "AB123", an empty plate shows "Ann", and both empty add no line.
                if (!result.plate.isEmpty() || !result.name.isEmpty()) {
                    TextView what = new TextView(context);
                    what.setText(result.plate.isEmpty() ? result.name : result.plate);
                    texts.addView(what);
                }
                // Asks for the thumbnail each time an imageless row is drawn. Once setImageData
                // stores non-null bytes, the row stops asking.
                if (image == null && infoListener != null) {
                    infoListener.onLoadImage(result, position);
                }
                row.setOnClickListener(v -> {
                    if (infoListener != null) {
                        List<ServerMessage.SearchData.SearchResult> results = new ArrayList<>();
                        for (Object each : items) {
                            results.add((ServerMessage.SearchData.SearchResult) each);
                        }
                        // position is the same index in results, since results copies items in
                        // order.
                        infoListener.onItemClick(results, position);
                    }
                });
            }
            if (image != null) {
                // decodeByteArray returns null for bytes it cannot decode, which leaves the
                // picture empty rather than showing no_image.
                picture.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            } else {
                picture.setImageResource(R.drawable.no_image);
            }
            return row;
        }
    }
}
