package com.beldevo.search.view;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.beldevo.configure.ComboBaseItem;
import com.beldevo.configure.ComboItem;
import com.beldevo.skin.UIImageView;
import com.beldevo.view.CommonTitleBarView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.PersonDetailAdapter;
import unnamed.StringRes;
import unnamed.GlobalUnit;
import unnamed.FaceNameAdapter;
import unnamed.PlateColorHelper;
import unnamed.h;
import unnamed.DrawableIds;
import unnamed.Channel;
import unnamed.ControlDetailAdapter;
import unnamed.LayoutRes;
import unnamed.l20;
import unnamed.ColorIds;
import unnamed.CompareDetailAdapter;
import unnamed.BaseView;
import unnamed.DeviceConfig;
import unnamed.ServerMessage;
import unnamed.IdRes;
import unnamed.p15;
import unnamed.DeviceInfo2;
import unnamed.SnapDetailAdapter;
import unnamed.DimenIds;
import unnamed.ServerDetailAdapter;
import unnamed.FaceDetailAdapter;
import unnamed.FaceGroupAdapter;

public class FaceSearchView extends BaseView {

    public TextView tipText;
    public Timer refreshTimer;
    public TimerTask refreshTask;
    public TextView endTimeArrow;
    public TextView eventValueText;
    public AbsoluteLayout listLayout;
    public TextView hintText;
    public PlaybackOverlay faceResultView;
    public AbsoluteLayout bottomLayout;
    public MyScrollView scrollView;
    public ConstraintLayout bodyLayout;
    public ConstraintLayout bottomPanel;
    public ConstraintLayout rootLayout;
    public FaceDialogSpinner attributeSpinner;
    public FaceDialogSpinner temperatureSpinner;
    public int buttonMargin;
    public int viewMode;
    public UIImageView backToTopButton2;
    public UIImageView faceImageView;
    public int enabledMode;
    public int contentWidth;
    public int contentHeight;
    public UIImageView backToTopButton3;
    public int margin;
    public ConstraintLayout detailLayout2;
    public int rowHeight;
    public int bottomMargin;
    public ActionCallback actionCallback;
    public int imageAreaHeight;
    public AbsoluteLayout absLayout;
    public CommonTitleBarView titleBar;
    public TextView countText;
    public final int maxCount;
    public String address;
    public final int searchTypePerson;
    public boolean noMorePages;
    public final int defaultMode;
    public final int cellSize;
    public final int itemHeight;
    public final int pageSize;
    public TimeoutHandler uiHandler;
    public ArrayList<ServerMessage.NameData.NameResult> nameDataList;
    public ListView faceList;
    public FaceNameAdapter nameAdapter;
    public EditText searchInput;
    public ViewPager detailPager;
    public FaceDetailAdapter controller;
    public ArrayList<ComboItem> comboItems;
    public ListView groupListView;
    public FaceGroupAdapter groupAdapter;
    public TextView groupTitleText;
    public String searchKeyword;
    public String currentFilter;
    public int searchType;
    public int searchType2;
    public boolean fromSearchList;
    public boolean isLoading;
    public boolean isPending;
    public GridView gridView;
    public boolean faceLocked;
    public boolean autoOpen;
    public String facePath;
    public ArrayList<ComboItem> attributeItems;
    public int autoClickIndex;
    public DeviceConfig deviceInfo;
    public int columnCount;
    public int iconSize;
    public ArrayList<String> nameList;
    public int counter;
    public Context context;

    /**
     * Orders results by comparing startTime as text. With the fixed-width "yyyy-MM-dd HH:mm:ss"
     * form parsed below, text order equals time order.
     */
    public class ResultComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            ServerMessage.SearchData.SearchResult data1 = (ServerMessage.SearchData.SearchResult) lhs;
            ServerMessage.SearchData.SearchResult data2 = (ServerMessage.SearchData.SearchResult) rhs;
            return data1.startTime.compareTo(data2.startTime);
        }
    }

    public class FaceData {
        public String path;
        public String name;
        public byte[] imageData;
        public boolean selected = false;
    }

    /**
     * The detail layout and its adapter are built only on the first call, and the adapter class is
     * chosen from searchType at that time. Later calls reuse that adapter and only reshow the
     * layout and replace its data.
     */
    public final void showDetailView(final List<ServerMessage.SearchData.SearchResult> resultList, final int index) {
        titleBar.setTitleText(getResources().getString(StringRes.Configure_UI_Detail));
        if (detailLayout2 == null) {
            detailLayout2 = (ConstraintLayout) LayoutInflater.from(context).inflate(LayoutRes.view_face_search_detail, this, false);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight, 0, rowHeight);
            detailLayout2.setLayoutParams(params);
            addView(detailLayout2);
            detailPager = (ViewPager) detailLayout2.findViewById(IdRes.vpFaceDetailPager);
            if (searchType == 258) {
                DeviceInfo2 device2 = getPlayerHandle(address, true);
                boolean isSnap = false;
                // Only the first result decides snap mode. An empty list leaves isSnap false.
                if (resultList.size() > 0) {
                    ServerMessage.SearchData.SearchResult result = resultList.get(0);
                    isSnap = result.isSnap;
                }
                // Server type 7 takes precedence over the snap flag.
                if (device2 != null && device2.getServerType() == 7) {
                    controller = new ServerDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
                } else if (isSnap) {
                    controller = new SnapDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
                } else {
                    controller = new CompareDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
                }
            } else if (searchType == 257) {
                controller = new ControlDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
                // Only the control adapter receives the keyword and filter.
                controller.setSearchInfo(searchKeyword, currentFilter);
            } else if (searchType == 256) {
                controller = new PersonDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
            }
            controller.setOnItemClickListener(new FaceDetailAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    setPageIndex(FaceSearchView.this, position);
                }
            });
            detailPager.setAdapter(controller);
        } else {
            detailLayout2.setVisibility(View.VISIBLE);
            detailLayout2.bringToFront();
        }
        // The data is set and refreshed before setCurrentItem, so the index refers to the new
        // list.
        controller.setData(resultList);
        controller.refresh();
        // false jumps straight to the page without the scroll animation.
        detailPager.setCurrentItem(index, false);
        detailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes made while the view is busy do not change the face mode.
                if (!isBusy()) {
                    setFaceMode(FaceSearchView.this, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        titleBar.getRightView().setVisibility(View.GONE);
    }

    public final void searchEventTime(final ServerMessage.SearchData.SearchResult result) {
        // Runs on the thread of uiHandler, not on the caller's thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss");
                // If parsing fails, the times keep whatever was parsed so far (0 otherwise), and
                // playback is still requested with those values.
                long beginDate = 0;
                long endDate = 0;
                try {
                    Date date1 = format.parse(result.startTime);
                    beginDate = date1.getTime();
                    date1 = format.parse(result.endTime);
                    endDate = date1.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String actualKeyword = getSearchText(FaceSearchView.this);
                DeviceInfo2 deviceInfo2 = queryFaceGroup(FaceSearchView.this, actualKeyword, false);
                if (deviceInfo2 != null && deviceInfo2.getSession() != null) {
                    // The braces are stripped from the GUID first, e.g. "{ABC}" becomes "ABC". The
                    // session's channel index is shifted down by one before it goes to playRecord.
                    int channelIndex = deviceInfo2.getSession().getChannelIndex
                            (Channel.fromGuid(result.channelGuid.replace("{", "").replace("}", ""))) - 1;
                    // Playback starts only when a device session and a group selector both exist.
                    // The search text is read again for the call.
                    if (getGroupSelector(FaceSearchView.this) != null) {
                        getGroupSelector(FaceSearchView.this).playRecord(getSearchText(FaceSearchView.this),
                                channelIndex, beginDate, endDate);
                    }
                }
            }
        });
    }

    /**
     * rowIndex is used as the row's y offset in pixels and is returned unchanged, so the caller
     * advances it.
     */
    public final int addEventAttributeRow(AbsoluteLayout parent, final int rowIndex, int startX, int arrowSize, int selectedType) {
        AbsoluteLayout rowLayout = new AbsoluteLayout(context);
        rowLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, rowHeight, 0, rowIndex));
        rowLayout.setBackgroundResource(DrawableIds.button_item_line_selector);
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h.d().b("/mine/EventAttributeActivity").withBoolean("skipInterceptor", true).navigation(getContext2(FaceSearchView.this));
            }
        });
        parent.addView(rowLayout);
        addTextView(context, rowLayout, context.getString(StringRes.Search_Event_Attribute),
                l20.d(context, ColorIds.common_text_black),
                context.getResources().getDimensionPixelSize(DimenIds.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.LEFT, ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, margin, 0, 1);
        String attribute = context.getString(StringRes.Configure_Alarm_Trigger_ALL);
        // 4 lists person, car and motorcycle/bicycle, 3 lists car and motorcycle/bicycle, and 2
        // lists person only. Any other value shows the plain ALL text.
        switch (selectedType) {
            case 4:
                attribute = getContext().getString(StringRes.Face_Person) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";"
                        + getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";"
                        + getContext().getString(StringRes.Motorcycle_Or_Bicycle) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL);
                break;
            case 3:
                attribute = getContext().getString(StringRes.Face_Car_New) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL) + ";"
                        + getContext().getString(StringRes.Motorcycle_Or_Bicycle) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL);
                break;
            case 2:
                attribute = getContext().getString(StringRes.Face_Person) + ":" + getContext().getString(StringRes.Configure_Alarm_Trigger_ALL);
                break;
            default:

                break;
        }
        // The value text runs from startX up to the arrow. Example: 1080 - 40 * 2 - 40 - 300 = 660
        // px for contentWidth 1080, margin 40, arrowSize 40 and startX 300.
        eventValueText = addTextView(context, rowLayout, attribute, l20.d(context, ColorIds.common_text_gray),
                context.getResources().getDimensionPixelSize(DimenIds.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, startX, rowHeight,
                contentWidth - margin * 2 - arrowSize - startX, 0, 1);
        eventValueText.setSingleLine();
        eventValueText.setEllipsize(TextUtils.TruncateAt.END);
        // The arrow is vertically centred, e.g. (120 - 40) / 2 = 40 for rowHeight 120.
        View arrow = addImageView
                (context, rowLayout, "", arrowSize, arrowSize, contentWidth - margin - arrowSize,
                        (rowHeight - arrowSize) / 2, 1);
        arrow.setBackgroundResource(DrawableIds.icon_right_arrow_selector);
        return rowIndex;
    }

    public final void showGroupSearch() {
        titleBar.setTitleText(getResources().getString(StringRes.Favorite_Group_Format));
        titleBar.getRightView().setVisibility(View.VISIBLE);
        titleBar.setRightImage(l20.f(context,
                DrawableIds.search_select_image_selector));
        viewMode = 2;
        buildCheckedIndexes();
        // The group panel is built once. Later calls only show it and refresh the adapter.
        if (bottomPanel == null) {
            bottomPanel = (ConstraintLayout) LayoutInflater.from(context).inflate(LayoutRes.view_face_search_by_name_group, this, false);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight, 0, rowHeight);
            addView(bottomPanel, params);
            bottomPanel.setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));
            groupListView = (ListView) bottomPanel.findViewById(IdRes.lvFaceGroupList);
            // The adapter exists only if comboItems was non-null when the panel was built. The
            // later notify is guarded by the same check.
            if (comboItems != null) {
                groupAdapter = new FaceGroupAdapter(comboItems);
                groupListView.setAdapter(groupAdapter);
                groupAdapter.setOnCheckChangeListener(new FaceGroupAdapter.OnCheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean allSelected) {
                        // The title bar's right view shows selected exactly when every group is
                        // checked.
                        getTitleBar(FaceSearchView.this).getRightView().setSelected(allSelected);
                        updateSelectedCount();
                    }
                });
            }
            groupTitleText = (TextView) bottomPanel.findViewById(IdRes.tvFaceGroupListTitle);
            groupTitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the list title returns to search by name. INVISIBLE keeps the
                    // panel's layout while it is hidden.
                    getTitleBar(FaceSearchView.this).setTitleText(getResources().getString(StringRes.FaceFeature_Search_By_Name));
                    getTitleBar(FaceSearchView.this).getRightView().setVisibility(View.GONE);
                    getBottomPanel(FaceSearchView.this).setVisibility(View.INVISIBLE);
                    updateSelectedGroupText();
                }
            });
        }

        bottomPanel.setVisibility(View.VISIBLE);
        if (comboItems != null) {
            groupAdapter.notifyDataSetChanged();
        }
        updateSelectedCount();
    }

    /**
     * Works when nothing is scheduled. The fields are nulled because a cancelled Timer cannot
     * schedule again, so startRefreshTimer always builds a new one.
     */
    public final void cancelRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * This is a single-choice spinner with three entries, and "all" (15) is preselected. Returns
     * rowIndex unchanged.
     */
    public final int addWearMaskRow(AbsoluteLayout parent, int rowIndex, int labelWidth) {
        ArrayList maskItems = new ArrayList();
        ComboBaseItem allItem = new ComboItem();
        allItem.iItemValue = 15;
        allItem.iStrOtherValue = "all";
        allItem.bchecked = true;
        allItem.iItemString = getResources().getString(StringRes.Configure_Alarm_Trigger_ALL);
        maskItems.add(allItem);
        ComboBaseItem wornItem = new ComboItem();
        wornItem.iItemValue = 16;
        wornItem.iStrOtherValue = "worn";
        wornItem.iItemString = getResources().getString(StringRes.ShowMessage_Yes);
        maskItems.add(wornItem);
        ComboBaseItem notWornItem = new ComboItem();
        notWornItem.iItemValue = 17;
        notWornItem.iStrOtherValue = "notWorn";
        notWornItem.iItemString = getResources().getString(StringRes.ShowMessage_No);
        maskItems.add(notWornItem);
        attributeSpinner = addSpinner
                (getContext(), parent, contentWidth, rowHeight, 0, rowIndex, 4, getContext().getString(StringRes.Wear_Mask), getContext().getString(StringRes.Wear_Mask), labelWidth * 2, false, 0);
        attributeSpinner.setMultipleChoiceWithOKBtn(false);
        attributeSpinner.setValues(maskItems);
        attributeSpinner.setMultipleChoice(false);
        attributeSpinner.setSelectedValue(15);
        return rowIndex;
    }

    public final void showFaceList(ArrayList<FaceData> faceList) {
        // A new list layout is built when none is visible, and a hidden one is replaced by a fresh
        // layout on top. Otherwise the call is treated as a further page and appended.
        if (listLayout == null || listLayout.getVisibility() != View.VISIBLE) {
            titleBar.setTitleText(searchKeyword);
            listLayout =
                    addAbsoluteLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
            listLayout.setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));
            faceResultView = new PlaybackOverlay(context, p15.PULL_FROM_END);
            // The list stops bottomMargin short of the layout's bottom so the OK bar fits
            // underneath.
            faceResultView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight - bottomMargin, 0, 0));
            faceResultView.setData(faceList);
            listLayout.addView(faceResultView);
            faceResultView.setIXListViewToTopListener(new XListView.d() {
                @Override
                public void a(boolean showTopBtn) {
                    if (showTopBtn) {
                        getPhotoView(FaceSearchView.this).setVisibility(View.VISIBLE);
                    } else {
                        getPhotoView(FaceSearchView.this).setVisibility(View.INVISIBLE);
                    }
                }
            });
            faceResultView.setXListViewListener(new XListView.c() {
                // lastMode starts at 1 and remembers the mode of the last page request. A
                // load-more callback for the same mode returns at once, so one mode is never
                // requested twice in a row.
                public int lastMode = 1;

                @Override
                public void a() {
                    // Without search text there is nothing to page. Loading stops and the name and
                    // mode are reset with -1.
                    if (getSearchText(FaceSearchView.this) == null) {
                        getSearchTaskView(FaceSearchView.this).stopLoadMore();
                        setNameAndMode(FaceSearchView.this, getSearchText(FaceSearchView.this), -1);
                        return;
                    }
                    // While a task is running, further pulls are refused and pull loading is
                    // switched off.
                    if (isRunningTask(FaceSearchView.this)) {
                        getSearchTaskView(FaceSearchView.this).stopLoadMore();
                        getSearchTaskView(FaceSearchView.this).setPullLoadEnable(false);
                        return;
                    }
                    DeviceInfo2 deviceInfo2 = queryFaceGroup
                            (FaceSearchView.this, getSearchText(FaceSearchView.this), false);
                    if (deviceInfo2 == null || deviceInfo2.getSession() == null) {
                        setNameAndMode(FaceSearchView.this, "", -1);
                    } else {
                        if (lastMode == getCurrentMode(FaceSearchView.this)) {
                            return;
                        }
                        // The request is followed by a 30 s timeout that sends message 0 if no
                        // answer cancels it.
                        deviceInfo2.getSession().requestFaceList
                                (getHistoryNames(FaceSearchView.this), getSearchKeyword(FaceSearchView.this),
                                        getCurrentMode(FaceSearchView.this), 9);
                        startRefreshTimer(0);
                        lastMode = getCurrentMode(FaceSearchView.this);
                    }
                }

                @Override
                public void b() {
                    Log.i("info", "~~~~~~~~~~~~~onRefresh;");
                }
            });

            backToTopButton3 = addImageButton
                    (context, listLayout, DrawableIds.common_icon_backtothetop_nor,
                            DrawableIds.common_icon_backtothetop_nor, -1, false, deviceInfo, null,
                            buttonMargin, buttonMargin, buttonMargin, buttonMargin,
                            contentWidth - (buttonMargin + margin),
                            contentHeight - rowHeight - bottomMargin - (margin + buttonMargin));
            backToTopButton3.setId(1);

            final TextView okButton = addTextView(context, listLayout, getResources().getString(StringRes.Configure_Alarm_Trigger_OK) + "(1)",
                    getResources().getColor(ColorIds.common_text_black),
                    getResources().getDimensionPixelSize(DimenIds.text_common_text),
                    Gravity.CENTER, contentWidth, bottomMargin, 0, contentHeight - rowHeight - bottomMargin, 1);
            backToTopButton3.setVisibility(View.INVISIBLE);
            okButton.setBackgroundResource(DrawableIds.button_item_line_selector);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFaceList(FaceSearchView.this, getSearchTaskView(FaceSearchView.this).getSelectedList());
                }
            });
            // A one-pixel divider sits just above the OK bar, at y = contentHeight - rowHeight -
            // bottomMargin - 1.
            addImageView(getContext(), listLayout, "", contentWidth, 1, 0, contentHeight - rowHeight - bottomMargin - 1, 1).
                    setBackgroundResource(DrawableIds.button_item_line_selector);
            faceResultView.setOnFaceImageClickListenre(new PlaybackOverlay.FaceImageClickListener() {
                @Override
                public void onFaceImageClick(ArrayList<FaceData> faceList) {
                    // The count is rebuilt from the whole list on each tap. Zero selected disables
                    // the OK button and greys it.
                    int selectedCount = 0;
                    for (FaceData data : faceList) {
                        if (data.selected) {
                            ++selectedCount;
                        }
                    }
                    okButton.setEnabled(selectedCount > 0);
                    okButton.setText(getResources().getString(StringRes.Configure_Alarm_Trigger_OK) + "(" + selectedCount + ")");
                    okButton.setTextColor(getResources().getColor(selectedCount > 0 ? ColorIds.common_text_black : ColorIds.common_text_gray));
                }
            });
            // With autoClickIndex 1, the selection is applied immediately without user input.
            if (autoClickIndex == 1) {
                okButton.performClick();
            }
        } else {
            // Later pages end the load-more indicator, and pulling stays enabled until noMorePages
            // is set.
            faceResultView.stopLoadMore();
            if (noMorePages) {
                faceResultView.setPullLoadEnable(false);
            } else {
                faceResultView.setPullLoadEnable(true);
            }
            faceResultView.appendData(faceList);
        }
    }

    /**
     * Cancelling first keeps at most one timeout pending. The task fires once after 30000 ms on
     * the Timer thread and hands off to the handler. Modes other than 0 and 1 send nothing.
     */
    public void startRefreshTimer(final int mode) {
        cancelRefreshTimer();
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {

                if (mode == 0) {
                    getTimeoutHandler(FaceSearchView.this).sendEmptyMessage(0);
                } else if (mode == 1) {
                    getTimeoutHandler(FaceSearchView.this).sendEmptyMessage(1);
                }
            }
        };
        refreshTimer.schedule(refreshTask, 30000);
    }

    public final int addPlateColorRow(AbsoluteLayout parent, DeviceInfo2 device, int rowIndex, int labelWidth, int spinnerWidth, int colorWidth, int paddingSpace) {
        // Replaces attributeItems with the plate colour list on every call.
        attributeItems = (ArrayList) PlateColorHelper.instance.getPlateColorItems();
        AbsoluteLayout rowLayout = new AbsoluteLayout(context);
        rowLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, rowHeight, 0, rowIndex));
        rowLayout.setBackgroundResource(DrawableIds.button_item_line_selector);
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearchInput(FaceSearchView.this);
            }
        });
        parent.addView(rowLayout);
        addTextView(context, rowLayout, context.getString(StringRes.License_Plate_Color),
                l20.d(context, ColorIds.common_text_black),
                context.getResources().getDimensionPixelSize(DimenIds.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.LEFT, ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, margin, 0, 1);
        // The hint starts at x = labelWidth and stops before the arrow and both margins.
        hintText = addTextView(context, rowLayout, context.getString(StringRes.UIPushConfigureView_Open_All),
                l20.d(context, ColorIds.common_text_gray),
                context.getResources().getDimensionPixelSize(DimenIds.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, labelWidth, rowHeight,
                contentWidth - margin * 2 - spinnerWidth - labelWidth, 0, 1);
        hintText.setSingleLine();
        hintText.setEllipsize(TextUtils.TruncateAt.END);
        View arrow = addImageView
                (context, rowLayout, "", spinnerWidth, spinnerWidth, contentWidth - margin - spinnerWidth, (rowHeight - spinnerWidth) / 2, 1);
        arrow.setBackgroundResource(DrawableIds.icon_right_arrow_selector);
        return rowIndex;
    }

    public final void showThumbnails(ArrayList<FaceData> faceList) {
        enabledMode = 6;
        if (nameList != null) {
            nameList.clear();
        }
        for (FaceData data : faceList) {
            nameList.add(data.path);
        }
        bottomLayout = addAbsoluteLayout
                (context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
        bottomLayout.setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));
        // Both listeners consume their events, so touches and long presses do not reach views
        // beneath this layout.
        bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bottomLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Height left for a single image under the title row, five rows, the bottom bar and the
        // margins. Example: 1800 - 120 * 5 - 120 - 20 - 60 = 1000 for contentHeight 1800,
        // rowHeight 120, bottomMargin 120 and margin 40.
        imageAreaHeight = contentHeight - rowHeight * 5 - bottomMargin - margin / 2 - margin * 3 / 2;
        if (faceList.size() == 1) {
            byte[] data = faceList.get(0).imageData;
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
            int oldW = image.getWidth();
            int oldH = image.getHeight();
            // The smaller of the two ratios fits the image inside both bounds while keeping its
            // aspect. Example: a 400x800 image in a 1080x1000 area gives min(2.7, 1.25) = 1.25, so
            // it is drawn at 500x1000, centred at x = (1080 - 500) / 2 = 290.
            float ratio2W = contentWidth / (float) oldW;
            float ratio2H = imageAreaHeight / (float) oldH;
            float ratio = ratio2W < ratio2H ? ratio2W : ratio2H;
            float newW = oldW * ratio;
            float newH = oldH * ratio;
            ImageView imageView1 = new ImageView(context);
            imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView1.setImageBitmap(image);
            imageView1.setLayoutParams(new AbsoluteLayout.LayoutParams
                    ((int) newW, (int) newH, (contentWidth - (int) newW) / 2, margin / 2));
            bottomLayout.addView(imageView1);
            // The face section sits below the image. The flags always include 1 and add bit 4 only
            // when faceLocked is false.
            buildFaceSection(bottomLayout, contentHeight - imageAreaHeight - rowHeight - margin * 3 / 2, imageAreaHeight + margin * 3 / 2, 4, 1 | (faceLocked ? 0 : 1 << 4));
        } else {
            int itemWidth = (contentWidth - margin * 4) / 3;
            imageAreaHeight = contentHeight - rowHeight * 5 - bottomMargin - margin / 2;
            int facePaddingX = margin / 2;
            int facePaddingY = margin / 2;
            // The grid has three columns with four horizontal gaps and two rows with three
            // vertical gaps. With contentWidth 1080 and margin 40, the padding is 20 and faceWidth
            // is (1080 - 80) / 3 = 333. With imageAreaHeight 1060, faceHeight is (1060 - 60) / 2 =
            // 500.
            int faceWidth = (contentWidth - facePaddingX * 4) / 3;
            int faceHeight = (imageAreaHeight - facePaddingY * 3) / 2;
            // Keep the thumbnails at an aspect ratio of at most 1.3 (height to width)
            double actualW = faceWidth * 1.3;
            // If the cell is taller than 1.3 times its width, the height is clamped and the spare
            // height goes into the vertical gaps. Otherwise the width shrinks and the spare width
            // goes into the horizontal gaps. Example: 333 * 1.3 = 432.9 and 500 >= 432.9, so
            // faceHeight becomes 432 and facePaddingY becomes (1060 - 864) / 3 = 65.
            if (faceHeight >= actualW) {
                faceHeight = (int) actualW;
                facePaddingY = (imageAreaHeight - faceHeight * 2) / 3;
            } else {
                faceWidth = (int) (faceHeight / 1.3);
                facePaddingX = (contentWidth - faceWidth * 3) / 4;
            }
            // The height is recomputed from the final cell sizes so the face section starts right
            // under the grid. Continuing the example: 432 * 2 + 65 * 3 = 1059.
            imageAreaHeight = faceHeight * 2 + facePaddingY * 3;
            buildFaceSection(bottomLayout, contentHeight - imageAreaHeight - rowHeight, imageAreaHeight, 4, 1 | (faceLocked ? 0 : 1 << 4));
            int xPos = facePaddingX;
            for (int i = 0; i < faceList.size(); i++) {
                if (i < 3) {
                    byte[] data = faceList.get(i).imageData;
                    Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                    ImageView imageView1 = new ImageView(context);
                    imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView1.setImageBitmap(image);
                    imageView1.setLayoutParams(new AbsoluteLayout.LayoutParams(faceWidth, faceHeight, xPos, facePaddingY));
                    bottomLayout.addView(imageView1);
                    xPos += faceWidth + facePaddingX;
                    if (i == 2) {
                        xPos = facePaddingX;
                    }
                } else if (i < 3 * 2) {
                    byte[] data = faceList.get(i).imageData;
                    Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                    ImageView imageView1 = new ImageView(context);
                    imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView1.setImageBitmap(image);
                    imageView1.setLayoutParams(new AbsoluteLayout.LayoutParams(faceWidth, faceHeight, xPos, facePaddingY * 2 + faceHeight));
                    bottomLayout.addView(imageView1);
                    xPos += faceWidth + facePaddingX;
                } else if (i == 3 * 2) {
                    TextView countView = addTextView
                            (getContext(), bottomLayout, GlobalUnit.formatString("...(%s%d%s)", getResources().getString(StringRes.FaceFeature_Total),
                                            faceList.size(), getResources().getString(StringRes.FaceFeature_Sheet)),
                                    getResources().getColor(ColorIds.common_content_white_bg),
                                    getResources().getDimensionPixelSize(DimenIds.text_common_text),
                                    Gravity.CENTER, faceWidth, faceHeight, faceWidth * 2 + facePaddingX * 3, facePaddingY * 2 + faceHeight, 1);
                    countView.setBackgroundColor(Color.WHITE);
                    countView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    // The alpha is 130 of 255, so the white background lets the thumbnail behind
                    // partly show through.
                    countView.getBackground().setAlpha(130);
                }
            }
        }

    }

}
