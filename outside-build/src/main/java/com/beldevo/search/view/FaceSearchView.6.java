package com.beldevo.search.view;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.expandablegridview.ExpandableGridView;
import com.beldevo.skin.UIImageView;
import com.beldevo.view.CommonTitleBarView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import unnamed.BaseView;
import unnamed.ColorIds;
import unnamed.ConditionItem;
import unnamed.DateUtil;
import unnamed.DeviceConfig;
import unnamed.DeviceInfo2;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.GridItemClickListener;
import unnamed.GroupGridAdapter;
import unnamed.GuidUtil;
import unnamed.SearchConditionManager;
import unnamed.SearchListAdapter;
import unnamed.ServerMessage;
import unnamed.StringRes;
import unnamed.l20;

public class FaceSearchView extends BaseView {
    public TextView eventValueText;
    public int searchIndex;
    public MyScrollView scrollView;
    public int buttonMargin;
    public int viewMode;
    public UIImageView groupBackToTopButton;
    public UIImageView recordBackToTopButton;
    public AbsoluteLayout groupLayout;
    public AbsoluteLayout recordLayout;
    public int contentWidth;
    public int contentHeight;
    public int margin;
    public ConstraintLayout detailLayout2;
    public int rowHeight;
    public ActionCallback callback;
    public CommonTitleBarView titleBar;
    public final int maxCount;
    public String address;
    public String lastSearchText;
    public final int cellSize;
    public final int iconSize;
    public final int defaultMode;
    public final int searchTypePerson;
    public final int itemCount;
    public SearchListAdapter nameAdapter2;
    public EditText searchInput;
    public FaceImageCallback faceInfoCallback;
    public List<ServerMessage.SearchData.SearchResult> personRecords;
    public String currentFilter;
    public ExpandableGridView expandableGrid;
    public GroupGridAdapter<String> nameAdapter;
    public List<FaceGroupItem> groupList;
    public boolean expanded;
    public GridView gridView;
    public ResultAdapter listAdapter;
    public SearchResultView faceSearchView;
    public boolean faceLocked;
    public boolean hasAudio;
    public boolean playbackEnabled;
    public boolean autoOpen;
    public DeviceConfig deviceInfo;
    public int itemIndex;
    public int groupIndex;
    public ArrayList<String> nameList;
    public Context context;

    /**
     * Sorts results by their startTime strings. The strings are in "yyyy-MM-dd HH:mm:ss" form,
     * zero-padded and fixed-width, so text order is time order: "2023-01-02 09:00:00" sorts before
     * "2023-01-10 08:00:00". Both arguments must be SearchResult, or the casts throw
     * ClassCastException.
     */
    public class ResultComparator implements Comparator {

        @Override
        public int compare(Object searchResult1, Object searchResult2) {
            return ((ServerMessage.SearchData.SearchResult) searchResult1).startTime.compareTo(((ServerMessage.SearchData.SearchResult) searchResult2).startTime);
        }
    }

    public class FaceGroupItem {
        public String name = "";
        public String id = "";
        public boolean selected = false;
        public List<ServerMessage.SearchData.SearchResult> items = new ArrayList<>();
    }

    public class FaceData {
        public String name;
        public String path;
        public byte[] imageData;
        public boolean selected = false;
    }

    /**
     * Handles the two timeout messages. onTimerTick runs first for every message, including
     * unknown ones. Both known codes hide the waiting view and show the timeout toast.
     */
    public class TimeoutHandler extends Handler {

        public TimeoutHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            onTimerTick(FaceSearchView.this);
            switch (message.what) {
                // Code 0 also hides the search task view, but only while the hint panel exists and
                // is showing.
                case 0: {
                    if (getHintPanel(FaceSearchView.this) != null && getHintPanel(FaceSearchView.this).getVisibility() == View.VISIBLE) {
                        getSearchTaskView(FaceSearchView.this).hide();
                    }
                    hideWaitingView(FaceSearchView.this);
                    showToast(getContext2(FaceSearchView.this), getResources().getString(StringRes.Application_UI_Operation_Timeout));
                    break;
                }
                case 1: {
                    hideWaitingView(FaceSearchView.this);
                    showToast(getContext2(FaceSearchView.this), getResources().getString(StringRes.Application_UI_Operation_Timeout));
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }

    public interface ActionCallback {
        void execute();
    }

    /**
     * Hides the time-group page and builds the record page for one group. groupLayout is hidden,
     * not removed, so initResultGrid can later show it again unchanged. A new recordLayout is
     * built on every call.
     */
    public final void showRecordPage(int groupPosition) {
        groupLayout.setVisibility(View.INVISIBLE);
        FaceGroupItem group = groupList.get(groupPosition);
        setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));
        titleBar.setTitle(getResources().getString(StringRes.Configure_Record_RB_Record));
        titleBar.getRightView().setVisibility(View.GONE);

        // The page sits one title-bar row down, so it is contentHeight - rowHeight tall.
        recordLayout = createAbsoluteLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
        recordLayout.setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));
        recordLayout.setOnTouchListener(touchListener);

        // The placeholder text is replaced by the group id two lines below.
        TextView groupTitleText = createTextView(context, recordLayout, "08:00:00-09:00:00 1", contentWidth - margin * 2, rowHeight, margin, 0, 1);
        groupTitleText.setTextSize(0, (float) getResources().getDimensionPixelSize(DimenIds.text_common_text));
        groupTitleText.setTextColor(getResources().getColor(ColorIds.common_text_black));
        groupTitleText.getPaint().setFakeBoldText(true);
        // 16 is Gravity.CENTER_VERTICAL.
        groupTitleText.setGravity(16);
        groupTitleText.setText(group.id);
        // One-pixel divider placed directly under the title row.
        createTextView(context, recordLayout, "", contentWidth - margin * 2, 1, margin, rowHeight, 1).setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));

        gridView = new GridView(context);
        // The grid fills what is left below the title row and the 1px divider. For example, with
        // contentHeight 1000 and rowHeight 100, recordLayout is 900 tall and the grid is 799 tall
        // at y=101, so it ends exactly at 900.
        gridView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight * 2 - 1, 0, rowHeight + 1));
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setSelector(DrawableIds.info_listview_shape);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        gridView.setPadding(margin, margin, margin, margin);
        recordLayout.addView(gridView);
        listAdapter = new ResultAdapter(getContext(), groupPosition, group.items);
        gridView.setAdapter(listAdapter);

        // Back-to-top button anchored near the bottom-right corner of recordLayout, offset by
        // margin plus buttonMargin. It starts hidden because the grid opens at the top.
        recordBackToTopButton = createImageButton(context, recordLayout, DrawableIds.common_icon_backtothetop_nor, DrawableIds.common_icon_backtothetop_nor, -1, false, deviceInfo, null, buttonMargin, buttonMargin, buttonMargin, buttonMargin, contentWidth - (buttonMargin + margin), contentHeight - rowHeight - (margin + buttonMargin));
        recordBackToTopButton.setId(1);
        recordBackToTopButton.setVisibility(View.INVISIBLE);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shown as soon as the first row scrolls out of view.
                getRecordBackToTopButton(FaceSearchView.this).setVisibility(firstVisibleItem != 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the button is shown at the end of the list and hidden at
                // the top. The top check runs last, so a list that fits on one screen leaves the
                // button hidden.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        getRecordBackToTopButton(FaceSearchView.this).setVisibility(View.VISIBLE);
                    }
                    if (view.getFirstVisiblePosition() == 0) {
                        getRecordBackToTopButton(FaceSearchView.this).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        FaceImageCallback imageCallback = faceInfoCallback;
        if (imageCallback != null) {
            imageCallback.onSearch("");
        }

        // first result of the group that has no image yet
        int firstIndex = -1;
        // Image loading starts from the first result in the group that has no image yet. If every
        // result already has one, or the group is empty, nothing is loaded.
        for (int index = 0; index < group.items.size(); index++) {
            if (group.items.get(index).image == null) {
                firstIndex = index;
                break;
            }
        }
        if (firstIndex != -1) {
            playPictureGroup(groupPosition, firstIndex);
        }
    }

    /**
     * Back is handled only when no refresh is pending. Otherwise the call does nothing.
     */
    public void refreshIfNeeded() {
        if (isRefreshPending()) {
            return;
        }
        handleBack();
    }

    /**
     * Clears the overlay and drops the reference. A second call does nothing.
     */
    public void removeOverlay() {
        ViewGroup ll = detailLayout2;
        if (ll != null) {
            ll.removeAllViews();
            detailLayout2 = null;
        }
    }

    /**
     * Builds the time-group grid on the first call only. Later calls just show the existing
     * groupLayout again and restore the title bar, without rebuilding the groups.
     */
    public final void initResultGrid() {
        if (groupLayout == null) {
            setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));
            titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Time));
            titleBar.getRightView().setVisibility(View.VISIBLE);
            titleBar.setRightIcon(l20.f(context, DrawableIds.button_playback_play_all_selector));
            viewMode = 1;

            groupLayout = createAbsoluteLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
            groupLayout.setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));

            expandableGrid = new ExpandableGridView(getContext());
            expandableGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight, 0, 0));
            expandableGrid.setCacheColorHint(Color.TRANSPARENT);
            expandableGrid.setGroupIndicator(null);
            expandableGrid.setScrollingCacheEnabled(false);
            expandableGrid.setDividerHeight(0);
            groupLayout.addView(expandableGrid);

            // groupList must be filled before the adapter below is created from it.
            this.buildTimeGroups();

            nameAdapter = new FaceResultAdapter(groupList);
            expandableGrid.setExpandableGridAdapter(nameAdapter);
            // Groups are expanded only after the adapter is set, so every group has its items to
            // show.
            expandableGrid.expandAllGroups();

            groupBackToTopButton = createImageButton(context, groupLayout, DrawableIds.common_icon_backtothetop_nor, DrawableIds.common_icon_backtothetop_nor, -1, false, deviceInfo, null, buttonMargin, buttonMargin, buttonMargin, buttonMargin, contentWidth - (buttonMargin + margin), contentHeight - rowHeight - (margin + buttonMargin));
            groupBackToTopButton.setId(1);
            groupBackToTopButton.setVisibility(View.INVISIBLE);
            expandableGrid.setOnGridItemClickListener(new GridItemClickListener() {
                @Override
                public void onGridItemClick(View parent, int position) {
                    setSearchMode(FaceSearchView.this, position);
                }

                @Override
                public void onGridItemSelected(View parent, int unused1, int unused2) {
                }
            });
            expandableGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The adapter is refreshed on every scroll-state change, not only when
                    // scrolling stops.
                    getNameAdapter(FaceSearchView.this).notifyDataSetChanged();
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            getGroupBackToTopButton(FaceSearchView.this).setVisibility(View.VISIBLE);
                        }
                        if (view.getFirstVisiblePosition() == 0) {
                            getGroupBackToTopButton(FaceSearchView.this).setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    getGroupBackToTopButton(FaceSearchView.this).setVisibility(firstVisibleItem != 0 ? View.VISIBLE : View.INVISIBLE);
                }
            });
            expanded = true;

            // Starts image loading from the first item of the first group.
            playPictureGroup(0, 0);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
            titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_Result));
            titleBar.getRightView().setVisibility(View.VISIBLE);
            titleBar.setRightIcon(l20.f(context, DrawableIds.button_playback_play_all_selector));
            viewMode = 1;
        }
    }

    /**
     * The address, text and index are stored even when no device is found. The capability flags
     * are updated only when the device and its session both exist; otherwise they keep their
     * previous values.
     */
    public void setSearchParams(String address, String lastSearchText, int value) {
        this.address = address;
        this.lastSearchText = lastSearchText;
        this.searchIndex = value;
        DeviceInfo2 info = getPlayerHandle(address, false);
        if (info == null) {
            return;
        }
        if (info.getSession() != null) {
            faceLocked = info.getSession().isFaceLocked(-1);
            hasAudio = info.getSession().hasAudio();
            // Playback is enabled if either the playback right or the playback-allowed flag is
            // set.
            if (info.getSession().hasPlaybackRight(-1) || info.getSession().isPlaybackAllowed()) {
                playbackEnabled = true;
            } else {
                playbackEnabled = false;
            }
            this.autoOpen = info.getSession().isAutoOpen(-1);
        }
    }

    /**
     * Writes a summary of the current search conditions into eventValueText. Search types other
     * than 2, 3 and 4 leave the text unchanged.
     */
    public void updateConditionText() {

        TextView eventValueText = this.eventValueText;
        if (eventValueText == null) {
            return;
        }

        int mcondition = SearchConditionManager.INSTANCE.getSearchType();
        StringBuilder sbCondition = new StringBuilder();
        switch (mcondition) {
            case 2:
                List<ConditionItem> mListPerson = SearchConditionManager.INSTANCE.getPersonList();
                // Any unchecked person shows "part". An empty person list counts as "all".
                for (ConditionItem info : mListPerson) {

                    if (info.isUnchecked()) {
                        eventValueText.setText(getContext().getString(StringRes.Face_Person) + ":" + getContext().getString(StringRes.Face_Search_Part));
                        return;
                    }
                }
                eventValueText.setText(getContext().getString(StringRes.Face_Person) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL));
                return;
            case 3:
                List<String> selectedList = SearchConditionManager.INSTANCE.getTargetTypes();
                for (String key : selectedList) {
                    // A partial plate selection marks cars as "part" without looking at the car
                    // list.
                    if (key.equals("car")) {
                        if (SearchConditionManager.INSTANCE.getSelectedPlateCount() != SearchConditionManager.INSTANCE.getPlateCount()) {
                            sbCondition.append(getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Face_Search_Part) + ";");
                            continue;
                        }
                        List<ConditionItem> mListCar;
                        mListCar = SearchConditionManager.INSTANCE.getCarList();
                        int count = 0;
                        for (ConditionItem info : mListCar) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        // count reaches the list size only when the loop found no unchecked item.
                        // This keeps "part" and "all" from both being added.
                        if (count == SearchConditionManager.INSTANCE.getCarList().size()) {
                            sbCondition.append(getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";");
                        }

                    } else if (key.equals("motor")) {
                        List<ConditionItem> mListMotor;
                        mListMotor = SearchConditionManager.INSTANCE.getMotorList();
                        int count = 0;
                        for (ConditionItem info : mListMotor) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(StringRes.Motorcycle_Or_Bicycle) + ":" + getContext().getString(StringRes.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        if (count == SearchConditionManager.INSTANCE.getMotorList().size()) {
                            sbCondition.append(getContext().getString(StringRes.Motorcycle_Or_Bicycle) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";");
                        }
                    }
                }

                String strCondition = sbCondition.toString();


                // Drops the trailing separator, so "A;B;" becomes "A;B". An empty summary is shown
                // as empty text.
                if (!TextUtils.isEmpty(strCondition)) {
                    strCondition = strCondition.substring(0, strCondition.lastIndexOf(";"));
                }
                eventValueText.setText(strCondition);
                break;
            case 4:
                List<String> mListCondition = SearchConditionManager.INSTANCE.getTargetTypes();
                int count = 0;
                // Keys that match none of the branches add nothing to the summary.
                for (String key : mListCondition) {
                    if (key.equals("male,female")) {
                        List<ConditionItem> personList;
                        personList = SearchConditionManager.INSTANCE.getPersonList();
                        // count is reset for each key because it is shared across the branches of
                        // this loop.
                        count = 0;
                        for (ConditionItem info : personList) {
                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(StringRes.Face_Person) + ":" + getContext().getString(StringRes.Face_Search_Part) + ";");
                                break;
                            }
                            count++;
                        }
                        if (count == SearchConditionManager.INSTANCE.getPersonList().size()) {
                            sbCondition.append(getContext().getString(StringRes.Face_Person) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";");

                        }

                    } else if (key.equals("car")) {
                        if (SearchConditionManager.INSTANCE.getSelectedPlateCount() != SearchConditionManager.INSTANCE.getPlateCount()) {
                            sbCondition.append(getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Face_Search_Part) + ";");
                            continue;
                        }
                        List<ConditionItem> mListCar;
                        mListCar = SearchConditionManager.INSTANCE.getCarList();
                        count = 0;
                        for (ConditionItem info : mListCar) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        if (count == SearchConditionManager.INSTANCE.getCarList().size()) {
                            sbCondition.append(getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";");
                        }

                    } else if (key.equals("motor")) {
                        List<ConditionItem> mListMotor;
                        mListMotor = SearchConditionManager.INSTANCE.getMotorList();
                        count = 0;
                        for (ConditionItem info : mListMotor) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(StringRes.Motorcycle_Or_Bicycle) + ":" + getContext().getString(StringRes.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        if (count == SearchConditionManager.INSTANCE.getMotorList().size()) {
                            sbCondition.append(getContext().getString(StringRes.Motorcycle_Or_Bicycle) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";");
                        }
                    }
                }
                String stringCondition = sbCondition.toString();
                if (!TextUtils.isEmpty(stringCondition)) {
                    stringCondition = stringCondition.substring(0, stringCondition.lastIndexOf(";"));
                }
                eventValueText.setText(stringCondition);
        }


    }

    /**
     * Opens the playback view for one result. Only one playback view exists at a time: the call
     * returns while faceSearchView is set. The item and group indexes are stored before the view
     * is created so that next, previous and complete move on from this result.
     */
    public final void startPlayback(int itemIndex, int groupIndex, ServerMessage.SearchData.SearchResult result) {
        if (result == null || faceSearchView != null) {
            return;
        }
        DeviceInfo2 info = getPlayerHandle(address, false);
        if (info == null || info.getSession() == null) {
            return;
        }
        this.itemIndex = itemIndex;
        this.groupIndex = groupIndex;
        // Braces are stripped before parsing, so "{abc}" is parsed as "abc". The channel passed on
        // is one less than the index the session returns.
        int channel = info.getSession().getChannelIndex(GuidUtil.parse(result.channelGuid.replace("{", "").replace("}", ""))) - 1;
        SimpleDateFormat format = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss");
        long startTime = 0L;
        long endTime;
        // If the end time fails to parse, endTime becomes 0 while startTime keeps its parsed
        // value. If the start time fails, both are 0.
        try {
            startTime = format.parse(result.startTime).getTime();
            endTime = format.parse(result.endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            endTime = 0L;
        }
        faceSearchView = new SearchResultView(getContext(), null);
        // -1 is opaque white (0xFFFFFFFF).
        faceSearchView.setBackgroundColor(-1);
        faceSearchView.setPlaybackInfo(address, channel, startTime, endTime);
        faceSearchView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
        faceSearchView.initView();
        faceSearchView.setCallback(new SearchResultView.PlaybackCallback() {
            @Override
            public void onPlayComplete() {
                List<FaceGroupItem> groups = FaceSearchView.this.groupList;
                if (groups == null) {
                    return;
                }
                final List<ServerMessage.SearchData.SearchResult> items = groups.get(getGroupIndex(FaceSearchView.this)).items;
                // At the last item of a group, playback moves to the next group. Past the last
                // item of the last group, it stops instead of advancing.
                if (getItemIndex(FaceSearchView.this) >= items.size() - 1) {
                    if (getGroupIndex(FaceSearchView.this) >= FaceSearchView.this.groupList.size() - 1) {
                        // last result of the last group: stop and show the end state
                        getTimeoutHandler(FaceSearchView.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getPlayLock(FaceSearchView.this).lock();
                                if (getSearchResultView(FaceSearchView.this) != null) {
                                    getSearchResultView(FaceSearchView.this).setEndFlag(true);
                                    getSearchResultView(FaceSearchView.this).stopPlay();
                                    getSearchResultView(FaceSearchView.this).resetControls();
                                    updatePlayPosition(FaceSearchView.this, getItemIndex(FaceSearchView.this), items.size(), getGroupIndex(FaceSearchView.this), FaceSearchView.this.groupList.size());
                                    getSearchResultView(FaceSearchView.this).setPlayState(true);
                                }
                                getPlayLock(FaceSearchView.this).unlock();
                            }
                        });
                        return;
                    }
                    incrementGroupIndex(FaceSearchView.this);
                    // -1 so that the increment in onNext lands on the first item of the new group.
                    setItemIndex(FaceSearchView.this, -1);
                }
                onNext();
            }

            @Override
            public void onReplay() {
                // Replay only starts when the first group has at least one result. It always
                // restarts at group 0, item 0.
                if (FaceSearchView.this.groupList.size() != 0 && FaceSearchView.this.groupList.get(0).items.size() != 0) {
                    setItemIndex(FaceSearchView.this, 0);
                    setGroupIndex(FaceSearchView.this, 0);
                    List<ServerMessage.SearchData.SearchResult> items = FaceSearchView.this.groupList.get(getGroupIndex(FaceSearchView.this)).items;
                    playResult(FaceSearchView.this, FaceSearchView.this.groupList.get(0).items.get(0));
                    updatePlayPosition(FaceSearchView.this, getItemIndex(FaceSearchView.this), items.size(), getGroupIndex(FaceSearchView.this), FaceSearchView.this.groupList.size());
                }
            }

            @Override
            public void onClose() {
                // The view is released before it is detached. Clearing the reference lets
                // startPlayback open a new view.
                getPlayLock(FaceSearchView.this).lock();
                if (getSearchResultView(FaceSearchView.this) != null) {
                    getSearchResultView(FaceSearchView.this).release();
                    getSearchResultView(FaceSearchView.this).removeAllViews();
                    FaceSearchView.this.removeView(getSearchResultView(FaceSearchView.this));
                    setSearchResultView(FaceSearchView.this, null);
                }
                getPlayLock(FaceSearchView.this).unlock();
            }

            @Override
            public void onNext() {
                List<FaceGroupItem> groups = FaceSearchView.this.groupList;
                if (groups == null) {
                    return;
                }
                List<ServerMessage.SearchData.SearchResult> items = groups.get(getGroupIndex(FaceSearchView.this)).items;
                // At the very last result, next does nothing.
                if (getItemIndex(FaceSearchView.this) >= items.size() - 1 && getGroupIndex(FaceSearchView.this) >= FaceSearchView.this.groupList.size() - 1) {
                    return;
                }
                if (getItemIndex(FaceSearchView.this) >= items.size() - 1) {
                    incrementGroupIndex(FaceSearchView.this);
                    items = FaceSearchView.this.groupList.get(getGroupIndex(FaceSearchView.this)).items;
                    setItemIndex(FaceSearchView.this, -1);
                }
                playResult(FaceSearchView.this, items.get(incrementItemIndex(FaceSearchView.this)));
                updatePlayPosition(FaceSearchView.this, getItemIndex(FaceSearchView.this), items.size(), getGroupIndex(FaceSearchView.this), FaceSearchView.this.groupList.size());
            }

            @Override
            public void onPrevious() {
                if (FaceSearchView.this.groupList == null) {
                    return;
                }
                // At the very first result, previous does nothing.
                if (getItemIndex(FaceSearchView.this) == 0 && getGroupIndex(FaceSearchView.this) == 0) {
                    return;
                }
                List<ServerMessage.SearchData.SearchResult> items = FaceSearchView.this.groupList.get(getGroupIndex(FaceSearchView.this)).items;
                if (getItemIndex(FaceSearchView.this) == 0) {
                    decrementGroupIndex(FaceSearchView.this);
                    items = FaceSearchView.this.groupList.get(getGroupIndex(FaceSearchView.this)).items;
                    // Set to the group size so the decrement below selects that group's last item.
                    setItemIndex(FaceSearchView.this, items.size());
                }
                playResult(FaceSearchView.this, items.get(decrementItemIndex(FaceSearchView.this)));
                updatePlayPosition(FaceSearchView.this, getItemIndex(FaceSearchView.this), items.size(), getGroupIndex(FaceSearchView.this), FaceSearchView.this.groupList.size());
            }
        });
        addView(faceSearchView);
        List<FaceGroupItem> groups = this.groupList;
        // The position display is laid out only when the stored group index is inside groupList.
        if (groups != null && groups.size() > groupIndex) {
            layoutFaceGroup(itemIndex, this.groupList.get(groupIndex).items.size(), groupIndex, this.groupList.size());
        }
    }
}
