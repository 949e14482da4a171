/*
 * Drives the face, name and event searches of one device, found by address through DeviceManager.
 * It builds each page (condition rows, result list, detail pager, day-and-channel grid, person and
 * picture pages), sends requests through the device session and takes the session's replies as its
 * searchCallback. setSearchParams has to run before enterViewMode, enterSearchMode or
 * initEventSearchView, because requests and reply checks read address. searchType (256 picture,
 * 257 name, 258 event) and enabledMode (4 list, 5 persons, 6 picture page, 8 track) decide which
 * reply path applies. Requests arm a 30-second timer through startRefreshTimer, and its
 * TimeoutHandler message hides loading unless a reply cancels the timer first.
 */
package com.beldevo.search.view;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.beldevo.configure.ComboItem;
import com.beldevo.expandablegridview.ExpandableGridView;
import com.beldevo.network.MainViewActivity;
import com.beldevo.push.PushSliderList;
import com.beldevo.search.item.EventSearchSaveItem;
import com.beldevo.skin.UIImageView;
import com.beldevo.view.CommonTitleBarView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import unnamed.BaseView;
import com.beldevo.facedetection.FaceDialogSpinner;
import unnamed.NotifyCallback;
import android.widget.BaseAdapter;
import android.graphics.BitmapFactory;
import unnamed.GlobalUnit;
import com.comelitgroup.tvtappandroid.R;
import androidx.core.content.ContextCompat;
import com.alibaba.android.arouter.launcher.ARouter;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.FileUtils;
import unnamed.DateUtils;
import unnamed.PullMode;
import unnamed.NameSearchAdapter;
import unnamed.ServerMessage;
import unnamed.ViewActionListener;
import android.text.TextUtils;
import com.beldevo.configure.ComboBaseItem;
import com.beldevo.other.KeyboardUtils;
import java.util.Collections;
import java.util.Iterator;
import unnamed.MultiSelectDialog;
import unnamed.SearchSuggestionAdapter;
import unnamed.SearchConditionManager;
import unnamed.DeviceInfo2;
import unnamed.InputDialog;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import com.beldevo.playback.PlaybackActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import unnamed.Channel;
import unnamed.DeviceManager;
import unnamed.LayoutHelper;
import unnamed.PathUtil;
import unnamed.SearchConditionManager;
import unnamed.ServerBase;
import unnamed.SingleSelectDialog;
import unnamed.TimeSelectDialog;
import com.beldevo.network.bean.SearchYituSnapImageReq;
import unnamed.EventAttributeUtil;
import unnamed.ImageFileUtil;
import unnamed.ThreadUtils;
import unnamed.AppLog;
import unnamed.ServerIpCamera;
import android.util.Log;
import android.widget.AbsListView;
import com.beldevo.skin.SwipeMenuLayout;
import android.graphics.Color;
import unnamed.ConditionItem;
import unnamed.GridItemClickListener;
import android.text.InputFilter;
import java.util.Locale;
import unnamed.ChannelInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.Gravity;
import unnamed.PersonDetailAdapter;
import unnamed.PlateColorHelper;
import unnamed.ControlDetailAdapter;
import unnamed.CompareDetailAdapter;
import unnamed.SnapDetailAdapter;
import unnamed.ServerDetailAdapter;
import unnamed.FaceDetailAdapter;
import unnamed.FaceGroupAdapter;
import com.beldevo.push.bean.PushMessageInfo;
import unnamed.ExpandableGroupAdapter;
import unnamed.FaceImageLoader;

public class FaceSearchView extends BaseView implements NotifyCallback {

    public final int modeEvent = 7;

    // Shows a timeout message when a pending request does not answer in time.
    public class TimeoutHandler extends Handler {
        /**
         * The no-argument Handler constructor binds to the Looper of the thread that creates it.
         * The view's constructor creates this handler, so the view must be built on the UI thread
         * for timeout messages and the many posted Runnables to run on the thread that owns the
         * views.
         */
        public TimeoutHandler(){

        }
        @Override
        public void handleMessage(Message msg) {
            // what 0 comes from startRefreshTimer(0) and notifyEmptyResult (list, name and person
            // requests), and what 1 comes from startRefreshTimer(1) (picture requests). Both hide
            // the loading overlay and show the timeout text. For 0, the refresh state of the
            // person list is also ended when that list is showing. Any other value only reaches
            // super.
            int what = msg.what;
            // Cancelling first drops the timer that sent this message, so a later
            // startRefreshTimer starts clean and no second timeout follows for the same request.
            FaceSearchView.this.cancelRefreshTimer();

            if (what != 0) {
                if (what == 1) {
                    FaceSearchView.this.hideLoading(FaceSearchView.this);
                    FaceSearchView faceSearchView = FaceSearchView.this;
                    faceSearchView.showToast(faceSearchView.context,
                            FaceSearchView.this.getResources().getString(R.string.Application_UI_Operation_Timeout));
                }

            } else {
                if (FaceSearchView.this.listLayout != null && FaceSearchView.this.listLayout.getVisibility() == 0) {

                    faceResultView.stopRefresh();
                }

                FaceSearchView.this.hideLoading(FaceSearchView.this);
                FaceSearchView.this.showToast(FaceSearchView.this.context,
                        FaceSearchView.this.getResources().getString(R.string.Application_UI_Operation_Timeout));
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Lets the owner take the back action once handleBack finds no inner layer of this view to
     * close. setCallback stores it in callback, and handleBack calls execute without a null check,
     * so the owner must set it before the user can press back.
     */
    public interface ActionCallback {
        void execute();

    }

    public final int modeGroup = 6;

    /**
     * One person of a name search. name and path come from the device's personnel list in
     * onFaceInfoLoaded, and imageData is filled when that person's picture arrives in
     * onPersonImageLoaded. selected marks the persons the user ticks before showThumbnails, and
     * path is what searchFaces later sends as the face list.
     */
    public class FaceData{
        public byte[] imageData;
        public String name;
        public String path;
        public boolean selected = false;
    }

    /**
     * One group of the track grid, built by groupRecords. name is the date (the first ten
     * characters of the first start time), id is the "start-end channel" line, and items is a
     * subList view of searchResults. selected is true when the group begins a new day, which makes
     * FaceResultAdapter show the date header. getItemCount lets the expandable grid size the
     * group.
     */
    public class FaceGroupItem implements ExpandableGroupAdapter.Group {
        public String name = "";
        public String id = "";
        public List<ServerMessage.SearchData.SearchResult> items = new ArrayList<>();
        public boolean selected = false;

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * groupRecords sorts searchResults with this comparator before splitting them into groups.
     * Comparing the strings works because the "yyyy-MM-dd HH:mm:ss" form is zero-padded, so text
     * order equals time order; for example, "09:05:00" on a day sorts before "10:00:00" on the
     * same day.
     */
    public class ResultComparator implements Comparator<ServerMessage.SearchData.SearchResult> {
        @Override
        public int compare(ServerMessage.SearchData.SearchResult item1, ServerMessage.SearchData.SearchResult item2) {

            // Sorts results by start time, earliest first. A null start time on the first item throws here.
            return item1.startTime.compareTo(item2.startTime);
        }
    }

    public TextView startTimeText;
    /**
     * refreshTimer and refreshTask are the single pending timeout. startRefreshTimer cancels the
     * old pair before making a new one, and cancelRefreshTimer nulls both, so at most one timeout
     * is armed at a time.
     */
    public Timer refreshTimer;
    /**
     * Channel choices whose checked flags restoreChannelChecks and getCheckedChannels read.
     * iItemValue is the numeric channel id that getCheckedChannels compares with target channel
     * ids.
     */
    public ArrayList<ComboItem> channelItems;
    public TextView endTimeText;
    public TimerTask refreshTask;
    public ArrayList<ComboItem> similarityItems;
    public TextView channelText;
    /**
     * Channel tokens of person-picture requests still awaited. onFaceInfoLoaded adds one per
     * request, onPersonImageLoaded drops a reply whose token is not here and removes the token
     * otherwise, and handleBack clears the list. Each of these synchronizes on the list itself.
     */
    public List<Channel> eventItems;
    public TextView similarityText;
    public TextView eventTypeText;
    public TextView filterTimeText;
    public TextView groupText;
    public TextView filterChannelText;
    public AbsoluteLayout timeLayout;
    public TextView filterGroupText;
    public AbsoluteLayout channelLayout;
    /**
     * The person list page built by showFaceList. While it exists, person replies are let through
     * even after enabledMode has moved away from 5, and TimeoutHandler checks its visibility.
     */
    public AbsoluteLayout listLayout;
    public TextView filterSimilarityText;
    /**
     * The pull-to-load list inside listLayout. showFaceList creates it once and later only
     * replaces its data.
     */
    public FaceSearchAdapter faceResultView;
    public AbsoluteLayout resultLayout;
    public int itemHeight;
    public ConstraintLayout filterTimeLayout;
    public MyScrollView scrollView;
    public ConstraintLayout filterChannelLayout;
    public AbsoluteLayout conditionLayout;
    public ConstraintLayout nameSearchLayout;
    public ConstraintLayout filterGroupLayout;
    public FaceDialogSpinner channelSpinner;
    public EditText nameEdit;
    public ConstraintLayout filterSimilarityLayout;
    public FaceDialogSpinner groupSpinner;
    public ConstraintLayout filterBarLayout;
    public PushSliderList sliderList;
    public FaceDialogSpinner similaritySpinner;
    public boolean isExpanded;
    public int[] selectedChannels;
    public int screenWidth;
    public int spacing;
    public UIImageView prevImageView;
    public UIImageView nextImageView;
    public UIImageView deleteImageView;
    public int selectedIndex;
    public AbsoluteLayout imageLayout;
    public AbsoluteLayout groupLayout;
    public AbsoluteLayout eventLayout;
    public int contentWidth;
    public int contentHeight;
    public UIImageView addImageView;
    public int titleHeight;
    public ConstraintLayout imageSearchView;
    public int rowHeight;
    public ConstraintLayout nameSearchView;
    public int marginSize;
    public int textSize;
    public ActionCallback actionCallback;
    public int iconSize;
    public AbsoluteLayout headerLayout;
    public CommonTitleBarView titleBar;
    public AbsoluteLayout contentLayout;
    public TextView resultCountText;
    public EditText keywordEdit;
    public TextView emptyText;
    public final int searchTypeFace;
    public final int searchTypeName;
    public String startTime;
    public String endTime;
    public int requestIndex;
    public final int maxNameLength;
    public int searchPage;
    public final int maxFaceCount;
    public boolean isSearching;
    public final int modeAll;
    public final int modeTime;
    public final int modeChannel;
    public final int modeSimilarity;
    public final int modeName;
    public final int modeFace;
    public final int modeGroupIndex;
    public final int modeEventIndex;
    public final int modeAttribute;
    public final int modePlate;
    /**
     * Reply callbacks post their view changes here, so they run on the thread that built the view.
     */
    public TimeoutHandler uiHandler;
    public TextView cancelView;
    public ImageView clearIcon;
    /**
     * Groups of the track grid, also used for playback navigation. buildTimeGroups makes it the
     * very list resultGroups holds, so groupRecords clearing resultGroups also empties this one.
     * Playback callbacks index it by groupIndex and itemIndex.
     */
    public List<FaceGroupItem> groupList;
    public ListView faceList;
    public NameSearchAdapter nameAdapter2;
    public EditText searchInput;
    public ConstraintLayout bottomLayout3;
    public ImageView backIcon;
    public ViewPager resultPager;
    public FaceDetailAdapter pagerAdapter;
    /**
     * Results of the last track search (copied in by setMatchItems) or the detail list (set by
     * setPageIndex). groupRecords sorts it in place and hands out subList views of it, and
     * playRecord picks a result from it by position.
     */
    public List<ServerMessage.SearchData.SearchResult> searchResults;
    /**
     * allNamesLoaded and groupListLoaded both have to be true before the name search accepts input
     * or opens the group page. Each reply handler hides loading only when both are set, so the
     * overlay stays until the slower list arrives.
     */
    public boolean allNamesLoaded;
    public boolean groupListLoaded;
    /**
     * Face groups of the device, built by updateGroupList. refreshGroups makes comboItems the same
     * list, so checks made on the group page are what searchByName filters on.
     */
    public ArrayList<ComboItem> groupItems;
    public ArrayList<Integer> selectedGroupIndexes;
    public ListView groupListView;
    public FaceGroupAdapter groupAdapter;
    public TextView groupNameText;
    public ConstraintLayout defaultTitleLayout;
    public TextView groupHintText;
    public ArrayList<String> groupNames;
    public String selectedGroupId;
    public String selectedGroupName;
    public int selectedPosition;
    public int scrollOffset;
    public boolean isFirstLoad;
    public boolean isLoading;
    public boolean isEditMode;
    public boolean isSelectAll;
    public boolean isNameSearch;
    public List<ServerMessage.SearchData.SearchResult> resultItems;
    public GridView resultGridView;
    public ExpandableGroupAdapter<String> nameGridAdapter;
    public List<FaceGroupItem> faceGroups;
    public boolean isGrouped;
    public GridView faceGridView;
    public ResultAdapter faceGridAdapter;
    /**
     * Held while the end-of-results state is applied and while onClose releases the playback view,
     * so those two steps never interleave.
     */
    public ReentrantLock resultLock;
    public boolean isPaused;
    public boolean isStopped;
    public boolean isPlaying;
    public boolean isDownloading;
    public String facePhotoPath;
    public ArrayList<ComboItem> timeItems;
    public int pageSize;
    /**
     * Saved event-search conditions of this device. loadSavedSearches never leaves it null, the
     * save button allows saving only while fewer than ten exist, and saveSearches writes the whole
     * list as JSON after each change.
     */
    public ArrayList<EventSearchSaveItem> savedSearches;
    public int retryCount;
    public ReentrantLock imageLock;
    public ArrayList<FaceData> pendingImages;
    public ArrayList<FaceData> loadedImages;
    public int imageCount;
    public List<EventSearchSaveItem> records;
    public final int tabImage;
    public final int tabName;
    public final int tabGroup;
    public ViewActionListener actionListener;
    public int pendingCount;
    public int loadedCount;
    public ArrayList<String> selectedIds;
    public int requestCounter;
    public int currentPage;
    public int timeoutMs;
    public Context context;

    /**
     * The constructor only sets defaults and creates the handler. No view is built until one of
     * the enter methods or initEventSearchView runs.
     */
    public FaceSearchView(Context context, MainViewActivity popD){
        super(context,popD);
        searchTypeFace = 0;
        searchTypeName = 1;
        startTime = "";
        endTime = "";
        requestIndex = 1;
        maxNameLength = 32;
        searchPage = 1;
        maxFaceCount = 9;
        isSearching = false;
        modeAll = 0;
        modeTime = 1;
        modeChannel = 2;
        modeSimilarity = 3;
        modeName = 4;
        modeFace = 5;
        modeGroupIndex = 6;
        modeEventIndex = 7;
        modeAttribute = 8;
        modePlate = 9;
        uiHandler = null;
        cancelView = null;
        clearIcon = null;
        groupList = new ArrayList<>();
        faceList = null;
        nameAdapter2 = null;
        searchInput = null;
        bottomLayout3 = null;
        backIcon = null;
        resultPager = null;
        pagerAdapter = null;
        searchResults = null;
        allNamesLoaded = false;
        groupListLoaded = false;
        groupItems = null;
        selectedGroupIndexes = null;
        groupListView = null;
        groupAdapter = null;
        groupNameText = null;
        defaultTitleLayout = null;
        groupHintText = null;
        groupNames = null;
        selectedGroupId = "";
        selectedGroupName = "";
        selectedPosition = -1;
        scrollOffset = 0;
        isFirstLoad = true;
        isLoading = false;
        isEditMode = false;
        isSelectAll = false;
        isNameSearch = false;
        resultItems = null;
        resultGridView = null;
        nameGridAdapter = null;
        faceGroups = null;
        isGrouped = false;
        faceGridView = null;
        faceGridAdapter = null;
        resultLock = new ReentrantLock();
        isPaused = false;
        isStopped = false;
        isPlaying = false;
        isDownloading = false;
        facePhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"
                + GlobalUnit.appFolderName + "/face/face.jpg";
        timeItems = new ArrayList<>();
        pageSize = 50;
        savedSearches = null;
        retryCount = 3;
        imageLock = new ReentrantLock();
        pendingImages = new ArrayList<>();
        loadedImages = new ArrayList<>();
        imageCount = 0;
        records = new ArrayList<>();
        tabImage = 0;
        tabName = 1;
        tabGroup = 2;
        // Dispatches view actions by the id of the view that raised them.
        actionListener = new ViewActionListener() {
            @Override
            public void onViewAction(View view, boolean checked) {
                // Ids come from the views that raise the action. Every back-to-top button is given
                // id 1, so a tap there scrolls whichever list is showing. Id 0 runs the back
                // action, 8 starts a track search (searchFaces with true, enabledMode 8), 2 only
                // records selectedIndex, and 9 plays the first result of the first group in
                // faceGroups.
                int id = view.getId();
                if (id != 0) {
                    if (id != 1) {
                        if (id != 2) {
                            if (id != 8) {
                                if (id == 9) {
                                    ServerMessage.SearchData.SearchResult item = FaceSearchView.this.faceGroups.get(0).items.get(0);
                                    FaceSearchView.this.startPlayback(0, 0, item);
                                }
                            } else {
                                FaceSearchView.this.searchFaces(true);
                            }
                        } else {
                            FaceSearchView.this.selectedIndex = 2;
                        }
                    } else {
                        FaceSearchView.this.scrollToTop();
                    }
                } else {
                    FaceSearchView.this.handleBack();
                }
            }
        };
        pendingCount = 0;
        loadedCount = 0;
        selectedIds = new ArrayList<>();
        requestCounter = 0;
        currentPage = 1;
        timeoutMs = 10000;
        this.context=context;
        uiHandler = new TimeoutHandler();
        // The constants of the pieces of this view: grid and list sizes, the modes of the event
        // search page and the limits the texts name (9 names a page, 10 saved searches).
        itemSpacing = 10;
        itemPadding = 5;
        labelHeight = getResources().getDimensionPixelSize(R.dimen.screen_size_40px);
        cellCountX = 3;
        cellCountY = 2;
        maxPageCount = 9;
        maxCount = 4;
        maxCount2 = 10;
        pageLimit = 9;
        // 3 columns by 2 rows gives 6, the same grid that showThumbnails draws.
        maxImageCount = cellCountX * cellCountY;
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_line_button_height);
        modeHome = 0;
        modeSubSearch = 1;
        modeSearchResult = 2;
        modeHomeFromMulti = 3;
        searchTypePerson = 2;
        cellSize = 10;
        defaultMode = 0;
        itemCount = 2;
        cellGap = 10;
        maxSaveCount = 10;
        // The lists and counters the searches fill: names come 50 a page from page 1, persons 9 a page.
        nameDataList = new ArrayList<>();
        firstFaces = new ArrayList<>();
        pendingItems = new ArrayList<>();
        eventItems = new ArrayList<>();
        nameList = new ArrayList<>();
        listLock = new ReentrantLock();
        cellHeight = 1;
        cellPadding = 50;
        faceType = 1;
    }
    /**
     * Builds the name-search page under the title bar: a group selector, a search field, clear and
     * cancel controls, and the match list. Touches on the field are refused with a message until
     * both the names and the groups have loaded. Every text change runs searchByName and feeds
     * NameSearchAdapter. Picking a match hides the keyboard, fills in the name and starts
     * createFaceGroup for that person. The last step, resetSearch, requests the lists that the
     * gates wait for.
     */
    public final void createNameSearchView() {
        this.titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_By_Name));
        this.nameSearchView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_face_search_by_name, this, false);
        // The page fills the content area under the title bar: full width, content height less one
        // row, at y = rowHeight. initView must already have set these sizes, which is why
        // enterSearchMode calls it first.
        addView(this.nameSearchView, new AbsoluteLayout.LayoutParams(this.contentWidth, this.contentHeight - this.rowHeight, 0, this.rowHeight));
        ConstraintLayout constraintLayout = (ConstraintLayout) this.nameSearchView.findViewById(R.id.clFaceGroup);
        this.defaultTitleLayout = constraintLayout;
        constraintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The group page needs both lists, since it lists the device's groups and filters
                // the names loaded in pages.
                if (FaceSearchView.this.allNamesLoaded && FaceSearchView.this.groupListLoaded) {
                    FaceSearchView.this.showGroupSearch();
                } else {
                    FaceSearchView.this.showToast(FaceSearchView.this.context, FaceSearchView.this.getResources().getString(R.string.FaceFeature_Get_GroupOrName_Fail));
                }
            }
        });
        this.groupNameText = (TextView) this.nameSearchView.findViewById(R.id.tvFaceGroupSel);
        EditText editText = (EditText) this.nameSearchView.findViewById(R.id.etFaceNameEdit);
        this.searchInput = editText;
        editText.setFocusable(true);
        this.searchInput.setFocusableInTouchMode(true);
        this.searchInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN (0) is handled. Returning true while a list is still missing
                // consumes the touch, so the field gets no focus or keyboard. Returning false
                // after opening the bar lets the EditText take focus as usual.
                if (event.getAction() != 0) {
                    return false;
                }
                if (!FaceSearchView.this.allNamesLoaded || !FaceSearchView.this.groupListLoaded) {
                    FaceSearchView.this.showToast(FaceSearchView.this.context, FaceSearchView.this.getResources().getString(R.string.FaceFeature_Get_GroupOrName_Fail));
                    FaceSearchView.this.hideKeyboard();
                    return true;
                }
                FaceSearchView.this.showSearchBar();
                return false;
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // The clear icon is toggled only while the result bar is open, and is shown when
                // there is text.
                if (FaceSearchView.this.bottomLayout3.getVisibility() == 0) {
                    if (s.length() == 0) {
                        FaceSearchView.this.clearIcon.setVisibility(8);
                    } else {
                        FaceSearchView.this.clearIcon.setVisibility(0);
                    }
                }
                // This runs on every change, including the setText made when a match is picked, so
                // the list then narrows to that exact name.
                List<NameSearchAdapter.NameMatch> matches = FaceSearchView.this.searchByName(s.toString());
                // The adapter and its select listener are made on the first change and reused
                // afterwards, so later typing only swaps the data.
                if (FaceSearchView.this.nameAdapter2 == null) {
                    FaceSearchView.this.nameAdapter2 = new NameSearchAdapter(matches, s.toString());
                    NameSearchAdapter nameSearchAdapter = FaceSearchView.this.nameAdapter2;
                    nameSearchAdapter.setOnItemSelectListener(new NameSearchAdapter.OnItemSelectListener() {

                        @Override
                        public void onItemSelected(int position, NameSearchAdapter.NameMatch match) {
                            InputMethodManager imm = (InputMethodManager) FaceSearchView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(FaceSearchView.this.searchInput.getWindowToken(), 0);
                            }
                            FaceSearchView.this.searchInput.setText(match.name);
                            FaceSearchView.this.searchInput.setSelection(match.name.length());
                            // match.name, match.id and match.extra become the keyword, group text
                            // and requested name of createFaceGroup. searchByName fills id with
                            // the group label and extra with the person's name.
                            FaceSearchView.this.createFaceGroup(match.name, match.id, match.extra);
                        }
                    });
                    FaceSearchView.this.faceList.setAdapter(FaceSearchView.this.nameAdapter2);
                    return;
                }
                FaceSearchView.this.nameAdapter2.updateData(matches, s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ImageView imageView = (ImageView) this.nameSearchView.findViewById(R.id.tvFaceNameClear);
        this.clearIcon = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FaceSearchView.this.searchInput.setText("");
            }
        });
        TextView textView = (TextView) this.nameSearchView.findViewById(R.id.tvFaceNameCancel);
        // cancelText and cancelView point to the same view; showSearchBar and hideViews use
        // cancelText.
        this.cancelText = this.cancelView = textView;
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FaceSearchView.this.clearSearch();
            }
        });
        ConstraintLayout constraintLayout2 = (ConstraintLayout) this.nameSearchView.findViewById(R.id.clFaceResult);
        // searchBar and bottomLayout3 are the same layout: the match list area that showSearchBar
        // opens and hideViews closes.
        this.searchBar = this.bottomLayout3 = constraintLayout2;
        constraintLayout2.setOnTouchListener(interceptTouchListener);
        this.faceList = (ListView) this.nameSearchView.findViewById(R.id.lvFaceResultList);
        // Starts loading the names and groups that the touch and click gates above wait for.
        resetSearch();
    }

	public TextView startTimeLabel;
	public ArrayList<ComboItem> typeItems;
	public ArrayList<ComboItem> cameraItems;
	public TextView startTimeArrow;
	public ArrayList<ComboItem> targetItems;
	public TextView targetText;
	public AbsoluteLayout startTimeRow;
	public AbsoluteLayout endTimeRow;
	public AbsoluteLayout filterLayout;
	public FaceDialogSpinner eventTypeSpinner;
	public EditText plateNumberEdit;
	public ConstraintLayout bottomBar;
	public int goTopIconSize;
	public UIImageView goTopImage;
	public int screenHeight;
	public int margin;
	public int titleBarHeight;
	public int buttonHeight;
	public TextView simulatorText;
	public final int itemSpacing;
	public final int itemPadding;
	public TextView cancelText;
	public ArrayList<ServerMessage.NameList.Group> nameGroups;
	public ConstraintLayout searchBar;
	public List<ServerMessage.SearchData.SearchResult> displayResults;
	public ArrayList<Integer> checkedGroupIndexes;
	public int searchMode;
	public List<FaceGroupItem> resultGroups;
	public ArrayList<ComboItem> plateColorItems;
	public DeviceInfo2 deviceConfig;
	public ArrayList<String> historyNames;
	public int startIndex;
	public int endIndex;

	/**
	 * Builds the single event-type spinner used when an event search comes from the search list.
	 * Its four values map through FaceTextHelper.toFilterKey: 4096 to byAll (the preselected
	 * default), 4097 to byWhiteList, 4098 to byStrangerList and 4099 to byBlackList. searchFaces
	 * sends the key of getSelectedValue, and saveSearchCondition stores the value. The row is
	 * rowHeight tall at y, a 2-pixel line is drawn on its last two pixels, and the returned y +
	 * rowHeight is where the next row starts.
	 */
	public final int addEventTypeRow(AbsoluteLayout layout, DeviceInfo2 device, int y, int itemHeight) {
		ArrayList list = new ArrayList<>();
		ComboBaseItem item = new ComboItem();
		item.iItemValue = 4096;
		item.iItemString = getResources().getString(R.string.Help_Live_Select_All);
		list.add(item);
		ComboBaseItem item1 = new ComboItem();
		item1.iItemValue = 4097;
		item1.iItemString = getResources().getString(R.string.FaceFeature_Event_Type_General);
		list.add(item1);
		ComboBaseItem item2 = new ComboItem();
		item2.iItemValue = 4098;
		item2.iItemString = getResources().getString(R.string.Live_FaceFeature_Stranger);
		list.add(item2);
		ComboBaseItem item3 = new ComboItem();
		item3.iItemValue = 4099;
		item3.iItemString = getResources().getString(R.string.Live_FaceFeature_Reject);
		list.add(item3);
		Context viewContext = getContext();
		int width = screenWidth;
		int height = rowHeight;
		int titleRes = R.string.Configure_Alarm_Trigger_Ptz_Type;
		(eventTypeSpinner = createSpinner(viewContext, layout, width, height, 0, y, 4, getContext().getString(titleRes), getContext().getString(titleRes), itemHeight * 2, false, 0))
				.setValues(list);
		eventTypeSpinner.setSelectedValue(4096);
		int nextY = y + rowHeight;
		createTextView(context, layout, "", screenWidth, 2, 0, nextY - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line_ea));
		return nextY;
	}

	/**
	 * Plate number row: a label at the left margin and a single-line edit box starting one margin
	 * after the label. Returns y + rowHeight + margin/2; for example, y 300, rowHeight 88 and
	 * margin 30 give 403.
	 */
	public final int addPlateNumberRow(AbsoluteLayout layout, int y, int labelWidth, int editWidth) {
		AbsoluteLayout row = createLayout(context, layout, screenWidth, rowHeight, 0, y);
		row.setBackgroundResource(R.drawable.button_item_line_selector);
		TextView view = createTextView(context, row, getResources().getString(R.string.Face_Plate_Number), labelWidth, rowHeight, margin, 0, 1);
		view.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_common_text));
		view.setTextColor(getResources().getColor(R.color.common_text_black));
		view.setGravity(19);
		(plateNumberEdit = createEditText(getContext(), row, "", editWidth, rowHeight - margin, labelWidth + margin, margin / 2, 1, 0)).setSingleLine();
		return rowHeight + margin / 2 + y;
	}

	/**
	 * Adds the title bar at the top, at screen width and one row high, so initSize must have run.
	 * Back goes through handleBack, which closes the topmost layer. The right button goes through
	 * handleSelectAction, whose effect depends on viewMode. The right button starts INVISIBLE (4),
	 * and each page that needs it shows it with its own icon.
	 */
	public final void createTitleBar() {
		addView(titleBar = new CommonTitleBarView(context), screenWidth, rowHeight);
		titleBar.setButtonsVisible(true, true, false).setTitle(getResources().getString(R.string.FaceFeature_Face_Feature)).setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.onTitleBackClick(FaceSearchView.this);
			}
		}).setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.onTitleRightClick(FaceSearchView.this);
			}
		});
		titleBar.getRightView().setVisibility(4);
	}

	/**
	 * Sensitivity row: a tap opens showSensitivityDialog, which maps High, Normal and Low to a
	 * similarity of 75, 50 and 25. sensitivityText and simulatorText are the same label. The
	 * dialog reads its text to preselect an option and writes the chosen text back.
	 */
	public final int addSimulatorRow(AbsoluteLayout layout, int y, int valueWidth, int arrowSize, int flags) {
		AbsoluteLayout row = new AbsoluteLayout(context);
		row.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, rowHeight, 0, y));
		row.setBackgroundResource(R.drawable.button_item_line_selector);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.showSimulatorDialog(FaceSearchView.this);
			}
		});
		layout.addView(row);
		int textColor = ContextCompat.getColor(context, R.color.common_text_black);
		createLabel(context, row, context.getString(R.string.FaceFeature_Simulator), textColor, context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 19, -2, rowHeight, margin, 0, 1);
		(sensitivityText = simulatorText = createLabel(context, row, context.getString(R.string.male), ContextCompat.getColor(context, R.color.common_text_gray),
				context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 21, valueWidth, rowHeight, screenWidth - margin * 2 - arrowSize - valueWidth, 0, 1))
				.setText(context.getString(R.string.UI_IPC_Config_Sensitivity_Normal));
		// The value label ends one margin before the arrow. With screenWidth 720, margin 30,
		// arrowSize 40 and valueWidth 360, the label starts at 720 - 60 - 40 - 360 = 260 and ends
		// at 620, and the arrow sits at 720 - 30 - 40 = 650, centred in the row height.
		createTextView(context, row, "", arrowSize, arrowSize, screenWidth - margin - arrowSize, (rowHeight - arrowSize) / 2, 1).setBackgroundResource(R.drawable.icon_right_arrow_selector);
		// The row is shown only when bit 0 of the flags is set
		if ((flags & 1) != 1) {
			row.setVisibility(8);
		} else {
			// The shown label says Normal, which the sensitivity dialog maps to 50.
			similarity = 50;
			y += rowHeight;
			// The separator sits on the last two pixels of the row just added, that is, at the new
			// y minus 2.
			createTextView(context, layout, "", screenWidth, 2, 0, y - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line_ea));
		}
		return y;
	}

	/**
	 * Start-time row: a tap opens the time picker for the start (showTimePicker with true). The
	 * shown value is later parsed as "yyyy-MM-dd HH:mm:ss" by searchFaces and saveSearchCondition,
	 * so it must keep that form. time must be at least 11 characters long, since its first 11 (the
	 * date and the space) are kept. Returns y unchanged; buildFaceSection adds rowHeight itself.
	 */
	public final int addStartTimeRow(AbsoluteLayout layout, int y, int valueWidth, int arrowSize, int labelWidth, String time) {
		(startTimeRow = createLayout(context, layout, screenWidth, rowHeight, 0, y)).setBackgroundResource(R.drawable.button_item_line_selector);
		startTimeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.showTimePicker(FaceSearchView.this, true);
			}
		});
		startTimeLabel = createTextView(context, startTimeRow, getResources().getString(R.string.FileManager_StartTime), labelWidth, rowHeight, margin, 0, 1);
		startTimeLabel.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_common_text));
		startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_black));
		startTimeLabel.setGravity(19);
		(startTimeText = createTextView(getContext(), startTimeRow, "2018-03-21 15:51:00", valueWidth, rowHeight, screenWidth - margin * 2 - arrowSize - valueWidth, 0, 1)).setGravity(21);
		startTimeText.setTextColor(getResources().getColor(R.color.common_text_gray));
		startTimeText.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_common_text));
		startTimeText.setSingleLine();
		startTimeText.setEllipsize(TextUtils.TruncateAt.END);
		(startTimeArrow = createTextView(context, startTimeRow, "", arrowSize, arrowSize, screenWidth - margin - arrowSize, (rowHeight - arrowSize) / 2, 1)).setBackgroundResource(R.drawable.icon_right_arrow_selector);
		// Start of the given day
		startTimeText.setText(time.substring(0, 11) + "00:00:00");
		return y;
	}

	/**
	 * Collects one suggestion per member of every group whose name contains keyword, ignoring case
	 * through toUpperCase. Groups with a null name or no members add nothing. A null or empty
	 * keyword, or no groups, gives an empty list. For example, keyword "ab" with groups "Lab" (two
	 * members) and "Office" yields two items, both carrying "Lab".
	 */
	public final List<SearchSuggestionAdapter.Item> filterNameGroups(String keyword) {
		List<SearchSuggestionAdapter.Item> list = new ArrayList<>();
		ArrayList<ServerMessage.NameList.Group> groups = nameGroups;
		if (groups != null && groups.size() != 0 && keyword != null && !keyword.equals("")) {
			for (ServerMessage.NameList.Group group : nameGroups) {
				String groupName = group.name;
				List<ServerMessage.NameList.Member> members = getGroupMembers(group);
				if (!members.isEmpty() && groupName != null && groupName.toUpperCase().contains(keyword.toUpperCase())) {
					for (ServerMessage.NameList.Member member : members) {
						list.add(new SearchSuggestionAdapter.Item(groupName, member.memberId, member.memberName));
					}
				}
			}
		}
		return list;
	}

	/**
	 * Builds the target choices of a person, vehicle or combined search and registers each key in
	 * SearchConditionManager's target types, which updateConditionText reads. The list is cleared
	 * first so that switching search type leaves no stale key. eventSearchType 1 or 2 gives only
	 * person ("male,female"); 3 gives car and, unless isMotorTargetHidden, motor; 4 gives all
	 * three. Every choice starts checked and the value reads all. Returns y unchanged.
	 */
	public final int addTargetRow(AbsoluteLayout layout, DeviceInfo2 device, int y, int valueWidth, int arrowSize, int unused1, int unused2) {
		ArrayList list = new ArrayList<>();
		SearchConditionManager store = SearchConditionManager.INSTANCE;
		store.getTargetTypes().clear();
		if (eventSearchType != 3) {
			ComboBaseItem item = new ComboItem();
			item.iItemValue = 4097;
			item.iStrOtherValue = "male,female";
			item.iItemString = getResources().getString(R.string.Face_Person);
			item.bchecked = true;
			list.add(item);
			store.getTargetTypes().add(item.iStrOtherValue);
		}
		int mode = eventSearchType;
		if (mode != 1 && mode != 2) {
			ComboBaseItem item = new ComboItem();
			item.iItemValue = 4098;
			item.iStrOtherValue = "car";
			item.iItemString = getResources().getString(R.string.Face_Car_New);
			item.bchecked = true;
			list.add(item);
			store.getTargetTypes().add(item.iStrOtherValue);
			if (!isMotorTargetHidden(device)) {
				ComboBaseItem item1 = new ComboItem();
				item1.iItemValue = 4099;
				item1.iStrOtherValue = "motor";
				item1.iItemString = getResources().getString(R.string.Motorcycle_Or_Bicycle);
				item1.bchecked = true;
				list.add(item1);
				store.getTargetTypes().add(item1.iStrOtherValue);
			}
		}
		targetItems = list;
		AbsoluteLayout row = new AbsoluteLayout(context);
		row.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, rowHeight, 0, y));
		row.setBackgroundResource(R.drawable.button_item_line_selector);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.showTargetDialog(FaceSearchView.this);
			}
		});
		layout.addView(row);
		int textColor = ContextCompat.getColor(context, R.color.common_text_black);
		createLabel(context, row, context.getString(R.string.Face_Target), textColor, context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 19, -2, rowHeight, margin, 0, 1);
		(targetText = createLabel(context, row, context.getString(R.string.UIPushConfigureView_Open_All), ContextCompat.getColor(context, R.color.common_text_gray),
				context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 21, valueWidth, rowHeight, screenWidth - margin * 2 - arrowSize - valueWidth, 0, 1))
				.setSingleLine();
		targetText.setEllipsize(TextUtils.TruncateAt.END);
		createTextView(context, row, "", arrowSize, arrowSize, screenWidth - margin - arrowSize, (rowHeight - arrowSize) / 2, 1).setBackgroundResource(R.drawable.icon_right_arrow_selector);
		return y;
	}

	/**
	 * Emptying the text first makes the text watcher run with an empty string, which empties the
	 * match list, before the keyboard is hidden and the default title comes back.
	 */
	public void clearSearch() {
		searchInput.setText("");
		hideKeyboard();
		hideViews();
	}

	/**
	 * The dialog hands back the edited list, and its items are copied into cameraItems in place,
	 * so the list object stays the one other fields hold. The label then shows all when every
	 * camera is checked, and the checked names joined by commas otherwise; for example, A and C
	 * checked with B unchecked gives "A,C" once the trailing comma is cut.
	 */
	public final void showCameraDialog() {
		new MultiSelectDialog(context).setTitle(context.getString(R.string.Configure_Live_CamearName)).setItems(cameraItems).setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
			@Override
			public void onSelect(List<? extends ComboItem> list) {
				FaceSearchView.this.cameraItems.clear();
				FaceSearchView.this.cameraItems.addAll(list);
				StringBuffer buffer = new StringBuffer();
				Iterator<ComboItem> iterator = FaceSearchView.this.cameraItems.iterator();
				int allChecked = 1;
				int index;
				while (true) {
					boolean hasNext = iterator.hasNext();
					// index is reset to 0 on each pass, so after the loop it is 0 for the re-check
					// loop below. allChecked turns 0 as soon as one item is unchecked.
					index = 0;
					if (!hasNext) {
						break;
					}
					ComboBaseItem item = (ComboItem) iterator.next();
					if (item.bchecked) {
						buffer.append(item.iItemString);
						buffer.append(",");
						continue;
					}
					allChecked = 0;
				}
				if (allChecked != 0) {
					FaceSearchView.getCameraText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));
				} else if (buffer.length() <= 0) {
					// Nothing selected: fall back to all
					FaceSearchView.getCameraText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));
					for (; index < FaceSearchView.this.cameraItems.size(); index++) {
						FaceSearchView.this.cameraItems.get(index).bchecked = true;
					}
				} else {
					FaceSearchView.getCameraText(FaceSearchView.this).setText(buffer.substring(0, buffer.length() - 1));
				}
			}
		}).show();
	}

	/**
	 * Splits searchResults, sorted by start time, into runs of the same day and the same trimmed
	 * channel name. Markers "start--newDay" record where each run begins; a run after a day change
	 * gets true, so its group shows a date header. For example, results at day1 10:00 ch1, day1
	 * 10:05 ch1, day1 11:00 ch2 and day2 09:00 ch2 give markers 0--true, 2--false and 3--true, and
	 * groups [0,2), [2,3) and [3,4). resultGroups is cleared in place, so groupList, which is the
	 * same list, follows.
	 */
	public final void groupRecords() {
		List<FaceGroupItem> groups = this.resultGroups;
		if (groups != null) {
			groups.clear();
		} else {
			this.resultGroups = new ArrayList<>();
		}
		// An empty or null searchResults leaves resultGroups empty, so the grid shows no groups.
		List<ServerMessage.SearchData.SearchResult> results = searchResults;
		if (results != null && results.size() != 0) {
			Collections.sort(searchResults, new ResultComparator());
			// Entries are "startIndex--isNewDay" markers for each group
			ArrayList list = new ArrayList<>();
			list.add("0--true");
			int index = 0;
			while (index < searchResults.size() - 1) {
				ServerMessage.SearchData.SearchResult current = searchResults.get(index);
				// startTime must hold at least the date's ten characters. Comparing the dates and
				// then the trimmed channel names decides whether the next result starts a new
				// group.
				String day = current.startTime.substring(0, 10);
				List<ServerMessage.SearchData.SearchResult> results1 = searchResults;
				index++;
				ServerMessage.SearchData.SearchResult next = results1.get(index);
				if (day.equals(next.startTime.substring(0, 10))) {
					if (current.channelName.trim().equals(next.channelName.trim())) {
						continue;
					}
					list.add(index + "--false");
					continue;
				}
				list.add(index + "--true");
			}
			// Each marker gives a group from its own start to the next marker's start, and the
			// last one runs to the end of the list.
			for (int i = 0; i < list.size(); i++) {
				String newDay = "false";
				int start = 0;
				int end;
				try {
					String marker = (String) list.get(i);
					start = Integer.valueOf(marker.substring(0, marker.indexOf("--")));
					newDay = marker.substring(marker.indexOf("--") + 2, marker.length());
					if (i == list.size() - 1) {
						end = searchResults.size();
					} else {
						String nextMarker = (String) list.get(i + 1);
						end = Integer.valueOf(nextMarker.substring(0, nextMarker.indexOf("--")));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					end = 0;
				}
				ServerMessage.SearchData.SearchResult first = searchResults.get(start);
				ServerMessage.SearchData.SearchResult last = searchResults.get(end - 1);
				FaceGroupItem group = new FaceGroupItem();
				group.name = first.startTime.substring(0, 10);
				String startTime = first.startTime;
				// Characters from index 11 of "yyyy-MM-dd HH:mm:ss" are the clock, so the id reads
				// like "10:00:00-10:30:00 Front": the first result's start, the last result's end,
				// then the first result's channel.
				String startClock = startTime.substring(11, startTime.length());
				String endTime = last.endTime;
				group.id = startClock + "-" + endTime.substring(11, endTime.length()) + " " + first.channelName;
				// subList is a view of searchResults, so that list must not change size while
				// these groups are shown.
				group.items = searchResults.subList(start, end);
				group.selected = Boolean.valueOf(newDay);
				this.resultGroups.add(group);
			}
		}
	}

	public final void onSearchButtonClick() {
		searchFaces(false);
	}

	/**
	 * Rebuilds groupItems from the device's face groups, clearing the existing list when there is
	 * one. A group with index 9 is skipped. An allow group shows its name, or the allow text plus
	 * its index when unnamed (index 2 gives the allow text followed by "2"). A reject group shows
	 * its name or the reject text, and a limited or property-less group shows its trimmed name.
	 * Every group starts checked, refreshGroups writes their names into the group label, and the
	 * right button is marked selected to match.
	 */
	public void updateGroupList(ServerMessage.FaceListGroups groupList) {
		ArrayList<ComboItem> list = groupItems;
		if (list == null) {
			groupItems = new ArrayList<>();
		} else {
			list.clear();
		}
		int firstIndex = -1;
		for (ServerMessage.FaceListGroups.Group group : groupList.groups) {
			ComboBaseItem item = new ComboItem();
			int value = item.iItemValue = group.index;
			item.iStrOtherValue = group.guid;
			if (value == 9) {
				continue;
			}
			// group.property must not be null. Any other property value leaves the item's text as
			// ComboItem created it.
			if (group.property.equals("allow")) {
				item.iItemString = getResources().getString(R.string.Live_FaceFeature_Allow) + String.valueOf(group.index);
				if (!TextUtils.isEmpty(group.name)) {
					item.iItemString = group.name;
				}
			} else if (group.property.equals("reject")) {
				item.iItemString = getResources().getString(R.string.Live_FaceFeature_Reject);
				if (!TextUtils.isEmpty(group.name)) {
					item.iItemString = group.name;
				}
			} else if (group.property.equals("limited") || group.property.isEmpty()) {
				item.iItemString = group.name.trim();
			}
			item.bchecked = true;
			groupItems.add((ComboItem) item);
			if (firstIndex == -1) {
				firstIndex = group.index;
			}
		}
		refreshGroups();
		titleBar.getRightView().setSelected(true);
	}

	public final void onSearchAction() {
		searchFaces(false);
	}

	/**
	 * Asks for a name of up to 24 characters for the current conditions. If the name is already
	 * saved, the dialog is asked not to dismiss and the exists text is shown. Otherwise the dialog
	 * may close, and saveSearchCondition decides between the success and failure texts. An empty
	 * name does nothing here.
	 */
	public final void showSaveDialog() {
		InputDialog dialog = new InputDialog(context);
		int titleRes = R.string.Face_Search_New_Name;
		dialog.setTitle(context.getString(titleRes)).setHint(context.getString(titleRes)).setMaxLength(24).setTip(context.getString(R.string.Face_Search_View_Tip)).setListener(new InputDialog.OnInputListener() {
			@Override
			public void onCommit(String name) {
				if (name != null && name.length() > 0) {
					if (FaceSearchView.isRecordNameExist(FaceSearchView.this, name)) {
						dialog.setCanDismiss(false);
						ToastUtils.show(FaceSearchView.getViewContext(FaceSearchView.this), FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.Face_Search_Name_Exist));
					} else {
						FaceSearchView.this.mainPanel.refresh();
						dialog.setCanDismiss(true);
						if (FaceSearchView.saveSearchRecord(FaceSearchView.this, name)) {
							ToastUtils.show(FaceSearchView.getViewContext(FaceSearchView.this), FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.Face_Search_Save_Success));
						} else {
							ToastUtils.show(FaceSearchView.getViewContext(FaceSearchView.this), FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.Face_Search_Save_Fail));
						}
					}
				}
			}

			@Override
			public void onCancel() {}
		}).show();
	}

	/**
	 * Reads the screen size from GlobalUnit and the row, margin and icon sizes from dimens. Every
	 * layout method relies on these, so initView calls this before any page is built. rowHeight
	 * and buttonHeight come from the same dimen.
	 */
	public void initSize() {
		setBackgroundColor(getResources().getColor(R.color.common_content_gray_bg));
		// Consume touches so they do not reach views underneath
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
		screenWidth = GlobalUnit.screenWidth;
		screenHeight = GlobalUnit.screenHeight;
		margin = getResources().getDimensionPixelSize(R.dimen.common_margin_15);
		titleBarHeight = getResources().getDimensionPixelSize(R.dimen.common_custom_title_bar_height);
		rowHeight = getResources().getDimensionPixelSize(R.dimen.common_line_button_height);
		buttonHeight = getResources().getDimensionPixelSize(R.dimen.common_line_button_height);
		goTopIconSize = getResources().getDimensionPixelSize(R.dimen.face_go_top_icon_size);
	}

	/**
	 * Does nothing when the bar is already open. Otherwise it swaps the group title for the cancel
	 * text, opens the match list and shows the keyboard for searchInput.
	 */
	public final void showSearchBar() {
		if (searchBar.getVisibility() == 0) {
			return;
		}
		defaultTitleLayout.setVisibility(8);
		cancelText.setVisibility(0);
		searchBar.setVisibility(0);
		KeyboardUtils.showSoftInput(searchInput);
	}

	/**
	 * Same selection logic as the camera dialog, applied to plateColorItems with the result in
	 * hintText. resetSearchInput makes plateColorItems the same list as attributeItems before
	 * opening, so the checks land in the list that EventAttributeUtil turns into the attribute
	 * message of a search or saved item.
	 */
	public final void showPlateColorDialog() {
		new MultiSelectDialog(context).setTitle(context.getString(R.string.License_Plate_Color)).setItems(plateColorItems).setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
			@Override
			public void onSelect(List<? extends ComboItem> list) {
				FaceSearchView.this.plateColorItems.clear();
				FaceSearchView.this.plateColorItems.addAll(list);
				StringBuffer buffer = new StringBuffer();
				Iterator<ComboItem> iterator = FaceSearchView.this.plateColorItems.iterator();
				int allChecked = 1;
				int index;
				while (true) {
					boolean hasNext = iterator.hasNext();
					index = 0;
					if (!hasNext) {
						break;
					}
					ComboBaseItem item = (ComboItem) iterator.next();
					if (item.bchecked) {
						buffer.append(item.iItemString);
						buffer.append(",");
						continue;
					}
					allChecked = 0;
				}
				if (allChecked != 0) {
					FaceSearchView.getPlateColorText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));
				} else if (buffer.length() <= 0) {
					// Nothing selected: fall back to all
					FaceSearchView.getPlateColorText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));
					for (; index < FaceSearchView.this.plateColorItems.size(); index++) {
						FaceSearchView.this.plateColorItems.get(index).bchecked = true;
					}
				} else {
					FaceSearchView.getPlateColorText(FaceSearchView.this).setText(buffer.substring(0, buffer.length() - 1));
				}
			}
		}).show();
	}

	/**
	 * Same selection logic applied to typeItems, writing to eventTypeText. Every item checked
	 * shows all. None checked re-checks every item and shows all. A partial choice shows the names
	 * joined by commas.
	 */
	public final void showTypeDialog() {
		new MultiSelectDialog(context).setTitle(context.getString(R.string.Configure_Alarm_Trigger_Ptz_Type)).setItems(typeItems).setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
			@Override
			public void onSelect(List<? extends ComboItem> list) {
				FaceSearchView.this.typeItems.clear();
				FaceSearchView.this.typeItems.addAll(list);
				StringBuffer buffer = new StringBuffer();
				Iterator<ComboItem> iterator = FaceSearchView.this.typeItems.iterator();
				int allChecked = 1;
				int index;
				while (true) {
					boolean hasNext = iterator.hasNext();
					index = 0;
					if (!hasNext) {
						break;
					}
					ComboBaseItem item = (ComboItem) iterator.next();
					if (item.bchecked) {
						buffer.append(item.iItemString);
						buffer.append(",");
						continue;
					}
					allChecked = 0;
				}
				if (allChecked != 0) {
					FaceSearchView.getTypeText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));
				} else if (buffer.length() <= 0) {
					// Nothing selected: fall back to all
					FaceSearchView.getTypeText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));
					for (; index < FaceSearchView.this.typeItems.size(); index++) {
						FaceSearchView.this.typeItems.get(index).bchecked = true;
					}
				} else {
					FaceSearchView.getTypeText(FaceSearchView.this).setText(buffer.substring(0, buffer.length() - 1));
				}
			}
		}).show();
	}

	/**
	 * Stores the positions of the checked groups, reusing the list; with groups A, B and C and
	 * only B unchecked, it holds 0 and 2. Nothing happens before updateGroupList has built
	 * groupItems.
	 */
	public void updateCheckedIndexes() {
		if (groupItems == null) {
			return;
		}
		ArrayList<Integer> list = checkedGroupIndexes;
		if (list == null) {
			checkedGroupIndexes = new ArrayList<>();
		} else {
			list.clear();
		}
		for (int i = 0; i < groupItems.size(); i++) {
			if (groupItems.get(i).bchecked) {
				checkedGroupIndexes.add(Integer.valueOf(i));
			}
		}
	}

    /**
     * Event type choices of the condition page. Searches and saves send them, and the result
     * list's load-more reads the last checked value as its filter.
     */
    public ArrayList<ComboItem> eventTypeItems;
    /**
     * Target choices; once the target dialog has opened, this is the same list as targetItems.
     */
    public ArrayList<ComboItem> faceItems;
    public AbsoluteLayout absLayout;
    public AbsoluteLayout nameResultLayout;
    public AbsoluteLayout nameDetailLayout;
    public ConstraintLayout eventSearchLayout;
    public ConstraintLayout savedSearchLayout;
    public int[] pos;
    public int lastSelIndex;
    public int rightButtonMode;
    public UIImageView faceImageView;
    /**
     * The persons the device reported minus those filtered out by name. A value of 1 makes the
     * person list confirm its only person, and back resets it to 0.
     */
    public int autoClickIndex;
    public AbsoluteLayout detailLayout;
    public AbsoluteLayout groupDetailLayout;
    public ConstraintLayout resultMenuLayout;
    public ActionCallback callback;
    public TextView sensitivityText;
    public final int cellCountX;
    public final int cellCountY;
    public String address;
    public int picPageIndex;
    public int namePageIndex;
    public final int maxPageCount;
    public TextView tipText;
    public ImageView tipImage;
    /**
     * Every named target of the device. onNameSearchResult fills it page by page and merges
     * repeats once the last page arrives, and searchByName reads it.
     */
    public ArrayList<ServerMessage.TargetList.Target> nameDataList;
    public ConstraintLayout tipLayout;
    /**
     * The single picture callback. Its tag decides which picture reply still counts.
     */
    public FaceImageCallback faceInfoCallback;
    public ArrayList<Integer> checkedIndexes;
    public ListView channelListView;
    public TextView countText;
    public TextView hintText;
    public ArrayList<String> nameList;
    public String currentTitle;
    /**
     * Group text of the picked name, handed to the name-search detail adapter.
     */
    public String currentFilter;
    /**
     * Sub-type of the event search: 0 on the entry page, 1 face, 2 person, 3 vehicle, 4 combined.
     * setSubMode keeps it equal to searchType2, and handleBack uses 0 to tell the entry page from
     * a condition page.
     */
    public int eventSearchType;
    /**
     * When true, the event search offers only the single event-type spinner and searches by
     * picture. initEventSearchView sets it false for devices whose face version or smart analysis
     * allows the full condition pages.
     */
    public boolean fromSearchList;
    public boolean groupMode;
    /**
     * Playback view that updatePageButtons updates. layoutFaceGroup points it at faceSearchView,
     * and closing playback clears it.
     */
    public SearchResultView resultView;
    public LayoutHelper savedSearchAdapter;
    /**
     * Guards firstFaces and pendingItems between person-list replies, picture replies and back.
     */
    public ReentrantLock listLock;
    /**
     * All persons of the current name, in list order. Pictures fill them from index loadedCount
     * on.
     */
    public ArrayList<FaceData> firstFaces;
    /**
     * Persons whose picture has arrived, in the order the person list shows them.
     */
    public ArrayList<FaceData> pendingItems;
    public int backLevel;
    /**
     * The single name requested by createFaceGroup, resent with every person page. Its size also
     * decides whether back restores the track button.
     */
    public ArrayList<String> cameraNameList;

    /**
     * The preselected option follows the current label: index 0 when it reads High, 1 when it
     * reads Normal, otherwise 2, so an unknown text also preselects Low. Picking position 0, 1 or
     * any other sets similarity to 75, 50 or 25, which searchFaces passes with picture searches,
     * and the label takes the picked text.
     */
    public final void showSensitivityDialog() {
        List<String> data = new ArrayList<>();
        data.add(context.getString(R.string.UI_IPC_Config_Sensitivity_High));
        data.add(context.getString(R.string.UI_IPC_Config_Sensitivity_Normal));
        data.add(context.getString(R.string.Configure_Network_SB_Quality_Low));
        int checkIndex = !data.get(0).equals(sensitivityText.getText().toString())
                ? data.get(1).equals(sensitivityText.getText().toString()) ? 1 : 2 : 0;
        new SingleSelectDialog(context).setTitle(context.getString(R.string.FaceFeature_Simulator))
                .setSelectedIndex(checkIndex)
                .setItems(data)
                .setListener(new SingleSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelect(String selectValue, int position) {
                        if (position == 0) {
                            FaceSearchView.setSimilarity(FaceSearchView.this, 75);
                        } else if (position == 1) {
                            FaceSearchView.setSimilarity(FaceSearchView.this, 50);
                        } else {
                            FaceSearchView.setSimilarity(FaceSearchView.this, 25);
                        }
                        FaceSearchView.getSensitivityText(FaceSearchView.this).setText(selectValue);
                    }
                }).show();
    }

    /**
     * Exact, case-sensitive match against the saved names; null items and null names are skipped.
     * savedSearches must already be loaded, which loadSavedSearches ensures by never leaving it
     * null.
     */
    public final boolean isSearchNameExists(String name) {
        for (EventSearchSaveItem item : savedSearches) {
            if (item != null) {
                String searchName = item.mSearchName;
                if (searchName != null && searchName.compareTo(name) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Single-choice version of the event type. The preselected index is the last checked item.
     * After a choice, only items whose text equals the chosen text stay checked, so two items with
     * the same text would both be checked. The text goes to tipText.
     */
    public final void showPtzTypeDialog2() {
        List<String> data = new ArrayList<>();
        int checkIndex = 0;
        for (int i = 0; i < eventTypeItems.size(); i++) {
            data.add(eventTypeItems.get(i).iItemString);
            if (eventTypeItems.get(i).bchecked) {
                checkIndex = i;
            }
        }

        new SingleSelectDialog(context).setTitle(context.getString(R.string.Configure_Alarm_Trigger_Ptz_Type))
                .setItems(data)
                .setSelectedIndex(checkIndex)
                .setListener(new SingleSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelect(String selectValue, int position) {
                        FaceSearchView.getEventTypeText(FaceSearchView.this).setText(selectValue);
                        for (int i = 0; i < eventTypeItems.size(); i++) {
                            eventTypeItems.get(i).bchecked = selectValue.equals(eventTypeItems.get(i).iItemString);
                        }
                    }
                }).show();
    }

    // Loads the saved searches of this device; an old serialized file is converted to JSON once and deleted.
    public final void loadSavedSearches() {
        // Each device keeps its own file, named from its address by PathUtil.toFileName. A null or
        // empty address skips loading and leaves an empty list.
        String deviceAddress = address;
        if (deviceAddress != null && deviceAddress.length() > 0) {
            String savePath = GlobalUnit.fileConfig.getSearchSaveDir() + PathUtil.toFileName(address);
            File file = new File(savePath);
            if (file.exists()) {
                // The JSON file wins: the legacy file is read only when no JSON file exists.
                savedSearches = (ArrayList<EventSearchSaveItem>) JsonUtils.parseArray(FileUtils.readText(savePath), EventSearchSaveItem.class);
            } else {
                String legacyPath = GlobalUnit.fileConfig.getLegacySaveDir() + PathUtil.toFileName(address);
                File legacyFile = new File(legacyPath);
                if (legacyFile.exists()) {
                    try {
                        try (FileInputStream stream = new FileInputStream(legacyFile);
                             ObjectInputStream objectStream = new ObjectInputStream(stream)) {
                            savedSearches = (ArrayList<EventSearchSaveItem>) objectStream.readObject();
                        }
                        // The converted list is written as JSON right away, so the next load takes
                        // the JSON path.
                        FileUtils.writeText(savePath, JsonUtils.toJson(savedSearches));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The legacy file is deleted after the try, whether reading it succeeded or
                    // not.
                    legacyFile.delete();
                }
            }
        }
        // Absence or failure leaves an empty list, so callers can call size() without a null
        // check.
        if (savedSearches == null) {
            savedSearches = new ArrayList<>();
        }
    }

    /**
     * faceItems is the same list as targetItems, set by the static showTargetDialog helper. Its
     * items are replaced by the dialog's, and SearchConditionManager's target list is rebuilt from
     * the checked keys. When none are checked, all become checked and every key is added back. The
     * label then matches, and updateConditionText refreshes the attribute summary.
     */
    public final void showTargetDialog() {

        new MultiSelectDialog(context).setTitle(context.getString(R.string.Face_Target))
                .setItems(faceItems)
                .setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelect(List<? extends ComboItem> items) {
                        boolean isAllChecked = true;
                        faceItems.clear();
                        faceItems.addAll(items);
                        StringBuffer selectValue = new StringBuffer();
                        SearchConditionManager.INSTANCE.getTargetList().clear();
                        for (ComboItem item : faceItems) {
                            if (item.bchecked) {
                                selectValue.append(item.iItemString).append(",");
                                SearchConditionManager.INSTANCE.getTargetList().add(item.iStrOtherValue);
                            } else {
                                isAllChecked = false;
                            }
                        }
                        if (isAllChecked) {
                            FaceSearchView.getFaceCountText(FaceSearchView.this).setText(FaceSearchView.getContext2(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));
                        } else if (selectValue.length() <= 0) {
                            FaceSearchView.getFaceCountText(FaceSearchView.this).setText(FaceSearchView.getContext2(FaceSearchView.this).getString(R.string.UIPushConfigureView_Open_All));//默认全勾选
                            for (int i = 0; i < faceItems.size(); i++) {
                                faceItems.get(i).bchecked = true;
                                SearchConditionManager.INSTANCE.getTargetList().add(faceItems.get(i).iStrOtherValue);
                            }
                        } else {
                            FaceSearchView.getFaceCountText(FaceSearchView.this).setText(selectValue.substring(0, selectValue.length() - 1));
                        }
                        updateConditionText();
                    }
                }).show();
    }

    /**
     * Returns target's channels followed by each channel of other that equals none of target's, as
     * TargetChannel.equals decides. For example, target [1, 2] and other [2, 3] give [1, 2, 3].
     * Neither input list is changed.
     */
    public ArrayList<ServerMessage.TargetList.TargetChannel> mergeChannels(ServerMessage.TargetList.Target target,
            ServerMessage.TargetList.Target other) {
        ArrayList<ServerMessage.TargetList.TargetChannel> list = new ArrayList<>();
        list.addAll(target.channels);
        for (int i = 0; i < other.channels.size(); i++) {
            ServerMessage.TargetList.TargetChannel channel = other.channels.get(i);
            int j = 0;
            int found;
            while (true) {
                if (j >= target.channels.size()) {
                    found = 0;
                    break;
                }
                if (target.channels.get(j).equals(channel)) {
                    found = 1;
                    break;
                }
                j++;
            }
            if (found == 0) {
                list.add(channel);
            }
        }
        return list;
    }

    /**
     * Opens the picker at the current start or end text and writes the chosen text back. Only the
     * text is kept, so it has to stay in the "yyyy-MM-dd HH:mm:ss" form that searchFaces parses.
     */
    public final void showTimePicker(boolean isStart) {
        new TimeSelectDialog(context).setTime((isStart ? startTimeText : endTimeText).getText().toString())
                .setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(String time, long millis) {
                        if (isStart) {
                            FaceSearchView.getStartTimeText(FaceSearchView.this).setText(time);
                        } else {
                            FaceSearchView.getEndTimeText(FaceSearchView.this).setText(time);
                        }
                    }

                    @Override
                    public void onCancel() {}
                }).show();
    }

    /**
     * Opens PlaybackActivity for this device with the given channel indexes, a start in
     * milliseconds and direction 0, as request code 2. context must be an Activity for the cast to
     * hold.
     */
    public final void startPlayback(ArrayList<Integer> channels, long startTime) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.putExtra("playback_address", address);
        intent.putIntegerArrayListExtra("playback_channel_list", channels);
        intent.putExtra("playback_start_time", startTime);
        intent.putExtra("playback_direction", 0);
        ((Activity) context).startActivityForResult(intent, 2);
    }

    /**
     * For every checked channel item whose value equals a target channel's numeric id, adds a new
     * TargetChannel with the item's value and name. A null target gives an empty list. An id that
     * is not a number ends the loops at that point and returns what was found so far.
     */
    public List<ServerMessage.TargetList.TargetChannel> getCheckedChannels(ServerMessage.TargetList.Target target) {
        List<ServerMessage.TargetList.TargetChannel> list = new ArrayList<>();
        if (target == null) {
            return list;
        }
        try {
            ArrayList<ComboItem> items = channelItems;
            if (items != null) {
                Iterator<ComboItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ComboBaseItem item = iterator.next();
                    for (ServerMessage.TargetList.TargetChannel channel : target.channels) {
                        if (item.bchecked && item.iItemValue == Integer.valueOf(channel.id).intValue()) {
                            ServerMessage.TargetList.TargetChannel checked = new ServerMessage.TargetList.TargetChannel();
                            checked.id = String.valueOf(item.iItemValue);
                            checked.name = item.iItemString;
                            list.add(checked);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Forwards search frames to the playback result view when one is open; nothing happens
     * otherwise.
     */
    public void onSearchResult(int cmd, byte[] buffer, int length, long id, boolean finished, int start, int total,
            long uniqueId, ServerBase server, int page, int pageSize, int state, List<ServerMessage.FrameItem> frames) {
        SearchResultView view = resultView;
        if (view != null) {
            view.showResults(cmd, buffer, length, id, finished, start, total, uniqueId, server, page, pageSize, state,
                    frames);
        }
    }

    /**
     * Plays the result at itemPosition of searchResults. Server type 7 uses channel 0; other
     * devices take the session's index of the result's channel id, with braces stripped, minus 1.
     * The start drops its seconds (the text up to the last ':'), goes through DateUtils.convert,
     * is parsed with seconds, and is moved back by connectTimeout seconds; with 5, the video
     * starts 5000 ms before the result. A position past the end does nothing.
     */
    public final void playRecord(int itemPosition) {
        try {
            List<ServerMessage.SearchData.SearchResult> results = searchResults;
            if (results != null && results.size() > itemPosition) {
                ServerMessage.SearchData.SearchResult result = searchResults.get(itemPosition);
                ArrayList<Integer> spSelItemArray = new ArrayList<>();
                DeviceInfo2 info2 = getPlayerHandle(address, Boolean.FALSE);
                if (info2 == null || info2.getSession() == null) {
                    return;
                }
                if (info2.getServerType() == 7) {
                    spSelItemArray.add(0);
                } else {
                    spSelItemArray.add(info2.getSession().getChannelIndex(
                            Channel.parse(result.channelId.replace("{", "").replace("}", ""))) - 1);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String finalChooseTime = result.startTime.substring(0, result.startTime.lastIndexOf(":"));
                finalChooseTime = DateUtils.convert(finalChooseTime);
                Date date = sdf.parse(finalChooseTime);
                long currentMsec = date.getTime() - GlobalUnit.connectTimeout * 1000;
                startPlayback(spSelItemArray, currentMsec);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Removes repeated targets and merges their channels into the first occurrence.
    public ArrayList<ServerMessage.TargetList.Target> mergeDuplicateTargets() {
        // Two passes. The first keeps the first target of each kind (by Target.equals through
        // contains) and notes the positions of later repeats. The second merges each repeat's
        // channels into the kept target, so [A(ch1), B, A(ch2)] becomes [A(ch1, ch2), B]. The kept
        // targets are the same objects as in nameDataList. An empty list returns null, which
        // onNameSearchResult turns into an empty list.
        ArrayList<ServerMessage.TargetList.Target> data = nameDataList;
        if (data != null && data.size() != 0) {
            ArrayList<ServerMessage.TargetList.Target> list = new ArrayList<>();
            ArrayList<Integer> duplicateIndexes = new ArrayList<>();
            for (int i = 0; i < nameDataList.size(); i++) {
                ServerMessage.TargetList.Target target = nameDataList.get(i);
                if (!list.contains(target)) {
                    list.add(target);
                } else {
                    duplicateIndexes.add(i);
                }
            }
            for (int i = 0; i < duplicateIndexes.size(); i++) {
                ServerMessage.TargetList.Target duplicate = nameDataList.get(duplicateIndexes.get(i));
                for (int j = 0; j < list.size(); j++) {
                    ServerMessage.TargetList.Target target = list.get(j);
                    if (target.equals(duplicate)) {
                        target.channels = mergeChannels(target, duplicate);
                        break;
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Asks for the picture of searchResults[itemPosition] and shows loading until it comes. The
     * tag is set before the request so that onGetFaceImage can tell this reply from older ones
     * through isCurrentTag. frameTime is snapTime, or startTime when snapTime is empty. The
     * timeout uses mode 1, which hides loading and shows the timeout text.
     */
    public final void loadPicture(int itemPosition) {
        DeviceInfo2 info2 = getPlayerHandle(address, Boolean.FALSE);
        if (info2 != null && info2.getSession() != null) {
            hideLoading(this);
            showLoading(getContext(), this, contentWidth, contentHeight, 0, 0);
            if (faceInfoCallback == null) {
                faceInfoCallback = new FaceImageCallback();
            }
            ServerMessage.SearchData.SearchResult record = searchResults.get(itemPosition);
            faceInfoCallback.setTag(GlobalUnit.formatString("picId=%s,chlId=%s,frameTime=%s", record.snapId,
                    record.channelId, TextUtils.isEmpty(record.snapTime) ? record.startTime : record.snapTime));
            startRefreshTimer(1);
            // Event results not from the list choose by record. useSnapshot asks with false, and
            // an available picture asks with true. A record marked picUnavailable sends nothing
            // and only hides loading.
            if (searchType == 258 && !fromSearchList) {
                if (record.useSnapshot) {
                    info2.getSession().searchSnapFaceByKey(record, 0, false, faceInfoCallback);
                } else if (!record.picUnavailable) {
                    info2.getSession().searchSnapFaceByKey(record, 0, true, faceInfoCallback);
                } else {
                    hideLoading(this);
                }
            } else if (info2.getServerType() == 7 && eventSearchType == 3) {
                info2.getSession().searchVehicleByKey(String.valueOf(record.snapId), record.channelId,
                        TextUtils.isEmpty(record.snapTime) ? record.startTime : record.snapTime, faceInfoCallback);
            } else {
                info2.getSession().searchFaceByKey(String.valueOf(record.snapId), record.channelId,
                        TextUtils.isEmpty(record.snapTime) ? record.startTime : record.snapTime, faceInfoCallback);
            }
        }
    }

    /**
     * Enables previous and next, then disables next at the last item of the last group and
     * previous at the first item of the first group. For example, with 3 groups, at group 2 item 4
     * of 5, next turns off. The change is posted to uiHandler and made under listLock. Nothing
     * happens while no result view is set.
     */
    public final void updatePageButtons(int groupIndex, int groupCount, int itemIndex, int itemCount) {
        if (resultView == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FaceSearchView.getListLock(FaceSearchView.this).lock();
                FaceSearchView.getResultView(FaceSearchView.this).setPreviousEnable(true);
                FaceSearchView.getResultView(FaceSearchView.this).setNextEnable(true);
                if (groupIndex >= groupCount - 1 && itemIndex >= itemCount - 1) {
                    FaceSearchView.getResultView(FaceSearchView.this).setNextEnable(false);
                }
                if (groupIndex == 0 && itemIndex == 0) {
                    FaceSearchView.getResultView(FaceSearchView.this).setPreviousEnable(false);
                }
                FaceSearchView.getListLock(FaceSearchView.this).unlock();
            }
        });
    }

    /**
     * Requests one thumbnail of the track grid, only in group mode and for a valid group and
     * child. The tag names both positions, so the reply can be stored in that item and the next
     * picture requested. The thumbnails therefore load one after another. Timeout mode 1 applies.
     */
    public final void loadGroupPicture(int groupPosition, int childPosition) {
        if (groupMode) {
            List<FaceGroupItem> groups = this.groupList;
            if (groups != null && groupPosition < groups.size()
                    && childPosition < this.groupList.get(groupPosition).items.size()) {
                DeviceInfo2 info2 = getPlayerHandle(address, Boolean.FALSE);
                if (info2 != null && info2.getSession() != null) {
                    if (faceInfoCallback == null) {
                        faceInfoCallback = new FaceImageCallback();
                    }
                    ServerMessage.SearchData.SearchResult record = this.groupList.get(groupPosition).items.get(childPosition);
                    faceInfoCallback.setTag(GlobalUnit.formatString(
                            "picId=%s,chlId=%s,frameTime=%s,groupPosition=%s,childPosition=%s", record.snapId,
                            record.channelId, record.startTime, groupPosition, childPosition));
                    startRefreshTimer(1);
                    info2.getSession().requestGroupPicture(String.valueOf(record.snapId), record.channelId, record.startTime,
                            groupPosition, childPosition, faceInfoCallback);
                }
            }
        }
    }

    public void refreshResultView() {
        SearchResultView view = resultView;
        if (view != null) {
            view.refresh();
        }
    }

    // Resets the channel check states to the last confirmed selection.
    public void restoreChannelChecks() {
        // All checks are cleared before the stored indexes are re-applied; indexes past the end of
        // the list are skipped.
        if (channelItems != null && checkedIndexes != null) {
            int i = 0;
            for (int j = 0; j < channelItems.size(); j++) {
                channelItems.get(j).bchecked = false;
            }
            for (; i < checkedIndexes.size(); i++) {
                int index = checkedIndexes.get(i).intValue();
                if (channelItems.size() > index) {
                    channelItems.get(index).bchecked = true;
                }
            }
        }
    }

    // Returns the targets with the given name, or the whole list when none matches.
    public final ArrayList<ServerMessage.TargetList.Target> filterByName(List<ServerMessage.TargetList.Target> list,
            String name) {
        // Names are compared exactly and case-sensitively, and every target must have a non-null
        // name. When none matches, the same list object comes back, so onFaceInfoLoaded counts no
        // items as removed.
        ArrayList<ServerMessage.TargetList.Target> matches = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).name.equals(name)) {
                matches.add(list.get(i));
            }
        }
        return matches.size() <= 0 ? (ArrayList<ServerMessage.TargetList.Target>) list : matches;
    }

    // Closes the topmost visible layer, or hands the back action to the callback.
    public final void handleBack() {
        // autoClickIndex goes back to 0 so that a person list built later does not confirm by
        // itself.
        autoClickIndex = 0;
        hideKeyboard();
        AbsoluteLayout resultLayout = resultView;
        // Layers are checked from the topmost down: result view, group detail, time grid, detail
        // pager, result list, person detail, person list, channel picker, tip, condition page.
        // Only the first visible one is closed.
        if (resultLayout != null && resultLayout.getVisibility() == 0) {
            resultView.onBack();
        } else {
            AbsoluteLayout groupDetail = groupDetailLayout;
            if (groupDetail != null && groupDetail.getVisibility() == 0) {
                groupDetailLayout.setVisibility(4);
                removeView(groupDetailLayout);
                groupDetailLayout = null;
                // Closing the group detail shows the time grid again in its play-all state
                // (rightButtonMode 1).
                groupLayout.setVisibility(0);
                groupAdapter.notifyDataSetChanged();
                titleBar.setTitle(getResources().getString(R.string.FaceFeature_Time));
                rightButtonMode = 1;
                titleBar.getRightView().setVisibility(0);
            } else {
                AbsoluteLayout group = groupLayout;
                if (group != null && group.getVisibility() == 0) {
                    groupLayout.setVisibility(4);
                    removeView(groupLayout);
                    groupLayout = null;
                    // Turning groupMode off stops loadGroupPicture from requesting more grid
                    // thumbnails once the grid is gone.
                    groupMode = false;
                    titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_Result));
                    titleBar.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.button_track_selector));
                    rightButtonMode = 0;
                    titleBar.getRightView().setVisibility(0);
                } else {
                    ViewGroup menu = detailLayout2;
                    if (menu != null && menu.getVisibility() == 0) {
                        detailLayout2.setVisibility(4);
                        titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_Result));
                        // A name search with a single camera name returns to a result list whose
                        // right button starts a track search, so the track icon is restored.
                        if (searchType == 257) {
                            ArrayList<String> names = this.cameraNameList;
                            if (names != null && names.size() == 1) {
                                titleBar.getRightView().setVisibility(0);
                                titleBar.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.button_track_selector));
                                rightButtonMode = 0;
                                return;
                            }
                        }
                        titleBar.getRightView().setVisibility(8);
                    } else {
                        AbsoluteLayout detail = detailLayout;
                        if (detail != null && detail.getVisibility() == 0) {
                            removeView(detailLayout);
                            detailLayout = null;
                            titleBar.getRightView().setVisibility(8);
                            // picPageIndex goes back to 1, and the title follows the search that
                            // opened the list: the event sub-type title for 258, the picture title
                            // otherwise, or currentTitle on the name page.
                            picPageIndex = 1;
                            if (nameSearchView == null) {
                                if (searchType == 258) {
                                    int type = eventSearchType;
                                    if (type == 1) {
                                        titleBar.setTitle(getResources().getString(R.string.Face_Search));
                                    } else if (type == 2) {
                                        titleBar.setTitle(getResources().getString(R.string.Pepole_Search));
                                    } else if (type == 3) {
                                        titleBar.setTitle(getResources().getString(R.string.Vehicle_Search));
                                    } else if (type == 4) {
                                        titleBar.setTitle(getResources().getString(R.string.Comb_Search));
                                    } else {
                                        titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_By_Event));
                                    }
                                } else {
                                    titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_By_Pic));
                                }
                            } else {
                                titleBar.setTitle(currentTitle);
                            }
                        } else {
                            AbsoluteLayout layout = nameDetailLayout;
                            if (layout != null && layout.getVisibility() == 0) {
                                removeView(nameDetailLayout);
                                nameDetailLayout = null;
                                titleBar.setTitle(currentTitle);
                                if (backLevel == 1) {
                                    // A backLevel of 1 makes the same back press also close the
                                    // next layer down.
                                    handleBack();
                                }
                            } else {
                                AbsoluteLayout layout1 = nameResultLayout;
                                if (layout1 != null && layout1.getVisibility() == 0) {
                                    removeView(nameResultLayout);
                                    nameResultLayout = null;
                                    // Leaving the person list resets every person-search list and
                                    // counter and clears the awaited picture tokens under their
                                    // own lock. resetSearch then reloads the names and groups.
                                    listLock.lock();
                                    firstFaces.clear();
                                    listLock.unlock();
                                    this.cameraNameList.clear();
                                    pendingItems.clear();
                                    namePageIndex = 1;
                                    loadedCount = 0;
                                    backLevel = 0;
                                    synchronized (eventItems) {
                                        eventItems.clear();
                                    }
                                    resetSearch();
                                    titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_By_Name));
                                } else {
                                    ViewGroup channel = channelLayout;
                                    if (channel != null && channel.getVisibility() == 0) {
                                        titleBar.getRightView().setVisibility(8);
                                        channelLayout.setVisibility(4);
                                        restoreChannelChecks();
                                        updateChannelText();
                                        titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_By_Name));
                                    } else {
                                        ViewGroup tip = tipLayout;
                                        if (tip != null && tip.getVisibility() == 0) {
                                            resetSearch();
                                        } else {
                                            AbsoluteLayout condition = conditionLayout;
                                            // From a condition page of the event search
                                            // (eventSearchType not 0), the entry layout is swapped
                                            // back into the scroll view and the conditions are
                                            // reset. The saved-search list shows again when it has
                                            // items.
                                            if (condition != null && condition.getVisibility() == 0 && eventSearchType != 0) {
                                                eventSearchType = 0;
                                                scrollView.removeView(conditionLayout);
                                                scrollView.addView(bodyLayout);
                                                conditionLayout = null;
                                                SearchConditionManager.INSTANCE.resetConditions();
                                                titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_By_Event));
                                                if (savedSearches.size() > 0 && savedSearchAdapter != null) {
                                                    savedSearchLayout.setVisibility(0);
                                                    savedSearchAdapter.setData(savedSearches);
                                                }
                                            } else {
                                                // No layer of this view is open any more, so the
                                                // owner's callback decides what back means.
                                                callback.execute();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final DeviceInfo2 getPlayerHandle(String deviceAddress, Boolean flag) {
        return DeviceManager.INSTANCE.findDeviceByAddress(deviceAddress, flag);
    }

    /**
     * Deletes the file first and writes JSON only when the list has items. Deleting the last saved
     * search therefore leaves no file, and the next load gives an empty list. A null or empty
     * address writes nothing.
     */
    public final void saveSearches() {
        String deviceAddress = address;
        if (deviceAddress != null && deviceAddress.length() > 0) {
            String savePath = GlobalUnit.fileConfig.getSearchSaveDir() + PathUtil.toFileName(address);
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
            try {
                ArrayList<EventSearchSaveItem> list = savedSearches;
                if (list != null && list.size() > 0) {
                    FileUtils.writeText(savePath, JsonUtils.toJson(savedSearches));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void showListLayout() {
        listLayout.setVisibility(0);
        tipText.setVisibility(8);
        tipImage.setVisibility(8);
        tipLayout.setVisibility(8);
    }
    public TextView countView;
    public ConstraintLayout rootLayout;
    public FaceDialogSpinner attributeSpinner;
    public FaceDialogSpinner temperatureSpinner;
    public int[] imageSize;
    /**
     * What the right title button does: 0 starts a track search, 1 plays all, 2 selects or clears
     * all groups.
     */
    public int viewMode;
    public UIImageView backToTopButton;
    public UIImageView backToTopButton2;
    /**
     * Which reply path is open: 4 list search, 5 person search, 6 picture page, 8 track search.
     */
    public int enabledMode;
    public AbsoluteLayout bottomRightLayout;
    public FaceSearchAdapter eventListView;
    public int counter;
    /**
     * Result limit field. Its text is parsed for every search and save, and is taken as 0 when it
     * is not a number.
     */
    public EditText limitNumEdit;
    /**
     * Similarity sent with picture searches. The sensitivity dialog sets 75, 50 or 25, and showing
     * the sensitivity row sets 50.
     */
    public int similarity;
    /**
     * The next person page to request. It starts at 1, each person reply moves it on, and pages
     * hold 9 persons.
     */
    public int faceType;
    public final int maxCount;
    public final int maxCount2;
    public final int pageLimit;
    public final int maxImageCount;
    public ArrayList<ComboItem> comboItems;
    public TextView groupTitleText;
    /**
     * The picked name: the title of the person list and the exact key that filterByName keeps.
     */
    public String searchKeyword;
    /**
     * Which search this view runs: 256 picture (enterViewMode), 257 name (enterSearchMode) or 258
     * event (initEventSearchView). Detail adapters, titles and time conversion depend on it.
     */
    public int searchType;
    /**
     * Sub-type of the event search, with the same values as eventSearchType.
     */
    public int searchType2;
    public boolean isPending;
    public boolean isRefreshing;
    public boolean faceSelected;
    public ExpandableGridView expandableGrid;
    public GridView gridView;
    /**
     * The open playback view, or null. startPlayback does nothing while one is open.
     */
    public SearchResultView faceSearchView;
    /**
     * Picture file of picture searches. It is read again for every request and for the preview
     * size.
     */
    public String facePath;
    public ArrayList<ComboItem> attributeItems;
    public final int bottomMargin;
    public int cellHeight;
    public int cellPadding;

    /**
     * Saves the shown event conditions under mSearchName and returns whether it did. It returns
     * false for a null address, an empty name, an unknown device, a start not before the end, or
     * any search type other than 258. A limit that is not a number is saved as 0. The item is
     * appended to savedSearches and the file is rewritten.
     */
    public final boolean saveSearchCondition(String mSearchName) {
        int eventTypeValue = 0;
        if (address == null || mSearchName == null || mSearchName.length() <= 0)
            return false;

        DeviceInfo2 player = getPlayerHandle(address, false);
        if (player == null)
            return false;

        int limitNumber = 0;
        try {
            limitNumber = Integer.parseInt(limitNumEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String start_time = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = sdf.parse(start_time);
            Date date2 = sdf.parse(endTime);
            if ((date1.getTime() - date2.getTime()) >= 0) {
                showToast(context, getResources().getString(R.string.FileManager_Selected_Time_Error));
                return false;
            }
            // Event searches on devices other than server types 7, 12 and 13 store their times
            // converted from local time to UTC unless faceSelected is set; onSearch later sends
            // the stored times unchanged. If a time fails to parse, the check and the conversion
            // are skipped and the texts are saved as shown.
            if (player.getServerType() != 7 && player.getServerType() != 12 && player.getServerType() != 13) {
                if (searchType != 257 && searchType != 256 && !faceSelected) {
                    start_time = DateUtils.localToUtc(start_time, DateUtils.DEFAULT_PATTERN);
                    endTime = DateUtils.localToUtc(endTime, DateUtils.DEFAULT_PATTERN);
                }
            }
        } catch (Exception e) {
        }

        if (eventTypeSpinner != null)
            eventTypeValue = eventTypeSpinner.getSelectedValue();

        if (searchType == 258) {
            String licensePlate = "";
            if (nameEdit != null)
                licensePlate = nameEdit.getText().toString();

            EventSearchSaveItem item = new EventSearchSaveItem();
            item.mSearchEventDetailType = searchType2;
            item.mSearchName = mSearchName;
            item.startTime = start_time;
            item.endTime = endTime;
            item.resultCountLimit = limitNumber;
            item.searchEventType = eventTypeValue;
            // Saved event searches carry similarity 0, which the saved-search picture path sends
            // as it is.
            item.similarity = 0;

            // For server type 7, only the plate lists are stored, and only when searchType2 is 3.
            // Cameras, person types and attributes stay unset.
            if (player.getServerType() == 7) {
                if (searchType2 == 3) {
                    item.eventTypelist = plateMatchItems;
                }
            } else {
                if (fromSearchList == false) {
                    item.eventTypelist = eventTypeItems;
                    item.cameraList = cameraItems;
                    item.personTypeList = faceItems;
                    // The attribute message combines the plate text with the plate colour choices
                    // in attributeItems.
                    item.eventAttributeMessage = EventAttributeUtil.Companion.buildMessage(licensePlate, attributeItems);

                    if (player.getSession() != null) {
                        // For isYituDevice sessions the mask and temperature choices are stored
                        // too. A temperature type other than "include" stores the default range
                        // 36.0 to 37.5.
                        if (player.getSession().isYituDevice() == true) {
                            ComboBaseItem Item = attributeSpinner.getSelectedItem();
                            if (Item != null)
                                item.maskType = Item.iStrOtherValue;

                            ComboBaseItem Item2 = temperatureSpinner.getSelectedItem();
                            if (Item2 != null) {
                                item.temperatureType = Item2.iStrOtherValue;
                                if ("include".equals(item.temperatureType)) {
                                    item.minTemperature = Item2.minTemperature;
                                    item.maxTemperature = Item2.maxTemperature;
                                } else {
                                    item.minTemperature = "36.0";
                                    item.maxTemperature = "37.5";
                                }
                            }
                        }
                    }
                }

            }
            item.plate = licensePlate;
            savedSearches.add(item);
            saveSearches();

            return true;
        }

        return false;
    }

    public final void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public final boolean isFaceDeviceSupported(DeviceInfo2 player) {
        if (player != null && player.getSession() != null) {
            if (player.getSession().isFaceSupported(0) == true)
                return true;
        }

        return false;
    }

    @Override
    public void release() {
        // Tears down the playback view if one is open: release, remove its children, detach it and
        // drop the reference so that startPlayback can open a new one.
        if (faceSearchView != null) {
            faceSearchView.release();
            faceSearchView.removeAllViews();
            this.removeView(faceSearchView);
            faceSearchView = null;
        }
    }

    /**
     * Scrolls the first visible of these to the top: the grid under bottomRightLayout, the time
     * grid, the result list, the person list.
     */
    public final void scrollToTop() {
        if (bottomRightLayout != null && bottomRightLayout.getVisibility() == View.VISIBLE) {
            gridView.smoothScrollToPositionFromTop(0, 0);

        } else if (groupLayout != null && groupLayout.getVisibility() == View.VISIBLE) {
            expandableGrid.smoothScrollToPosition(0);
        } else if (detailLayout != null && detailLayout.getVisibility() == View.VISIBLE) {
            eventListAdapter.smoothScrollToPosition(0);
        } else if (listLayout != null && listLayout.getVisibility() == View.VISIBLE) {
            faceResultView.smoothScrollToPosition(0);
        }
    }

    /**
     * The right title button means different things per page, chosen by viewMode. 0 (the result
     * list of a one-person name search) starts a track search. 1 (the time grid) plays from the
     * first result of the first group. 2 (the group page) selects or clears all groups.
     */
    public final void handleSelectAction() {
        switch (viewMode) {

            case 0:
                searchFaces(true);
                break;
            case 1:
                startPlayback(0, 0, groupList.get(0).items.get(0));
                break;
            case 2:
                // Toggle "select all" on the title bar and apply it to every group item.
                titleBar.getRightView().setSelected(!titleBar.getRightView().isSelected());
                if (comboItems != null) {
                    for (int i = 0; i < comboItems.size(); i++) {
                        ComboItem myObject = comboItems.get(i);

                        myObject.bchecked = titleBar.getRightView().isSelected();
                    }
                }
                if (groupAdapter != null)
                    groupAdapter.notifyDataSetChanged();
                updateSelectedCount();
                break;

        }
    }

    /**
     * Starts loading the device's name list (page cellHeight of cellPadding names) and its face
     * groups, with loading shown and timeout mode 0. An empty address or an unknown device goes
     * straight to notifyEmptyResult, which hides loading and shows the timeout text. address must
     * not be null here.
     */
    public final void resetSearch() {
        nameDataList.clear();
        hideLoading(this);
        showLoading(context, this, contentWidth, contentHeight, 0, 0);

        if (address.equals("")) {
            notifyEmptyResult(address, -1);
            return;
        }

        DeviceInfo2 player = getPlayerHandle(address, false);
        if (player != null && player.getSession() != null) {
            player.getSession().requestFaceNames(cellHeight, cellPadding);
            player.getSession().requestFaceGroups();
            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }

    /**
     * groupListLoaded is set for any reply, failed ones included. The groups are applied only when
     * the reply's key equals this view's address and status is 0; otherwise the fetch-failed text
     * is shown.
     */
    public void loadFaceGroupList(String mKey, int status, ServerMessage.FaceListGroups groups) {
        groupListLoaded = true;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.info("SearchFaceViewLayout-->", "-------获取人脸特征组成功--------");
                if (isGroupEnabled(FaceSearchView.this) == true && isNameEnabled(FaceSearchView.this) == true) {
                    hideLoading(FaceSearchView.this);
                    onTimerTick(FaceSearchView.this);
                }

                if (mKey.equals(getSearchText(FaceSearchView.this)) == true && status == 0) {
                    updateGroupList(groups);
                } else {
                    showToast(getContext2(FaceSearchView.this), getResources().getString(R.string.FaceFeature_GetGroupList_Fail));
                }
            }
        });
    }

    /**
     * Starts the person search for a picked name. enabledMode 5 lets person-info and
     * person-picture replies through. cameraNameList holds the single requested name,
     * searchKeyword becomes the list title and the filterByName key, and currentFilter keeps the
     * group text for the detail page. The request asks for page faceType of 9 persons, with
     * timeout mode 0.
     */
    public final void createFaceGroup(String mKey, String groupName, String content) {
        enabledMode = 5;

        hideLoading(this);
        showLoading(context, this, contentWidth, contentHeight, 0, 0);

        if (address == null) {
            notifyEmptyResult(address, -1);
            return;
        }

        DeviceInfo2 player = getPlayerHandle(address, false);
        if (player != null && player.getSession() != null) {
            if (cameraNameList == null) {
                cameraNameList = new ArrayList<String>();
            } else {
                cameraNameList.clear();
            }
            cameraNameList.add(content);
            searchKeyword = mKey;
            currentFilter = groupName;

            player.getSession().requestFaceList(cameraNameList, searchKeyword, faceType, 9);
            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }


    /**
     * Handles picture, event and track search replies while enabledMode is 4 or 8 or a result list
     * exists. An empty reply with no list open, or any empty track reply, shows a status-specific
     * message and stops. Otherwise list mode moves the page counter on. With the key equal to
     * address and status 0, list mode appends to the open list or builds it, and track mode copies
     * the results and shows the time grid.
     */
    public void onFaceSearchResult(String mKey, int status, ServerMessage.SearchData searchData) {
        if (enabledMode == 4 || enabledMode == 8 || detailLayout != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (searchData.results.size() == 0
                            && (getLeftLayout(FaceSearchView.this) == null || getEnabledMode(FaceSearchView.this) == 8)) {

                        // Status 536870953 shows the no-authority text and 536871005 the
                        // maximum-count text; any other status shows the no-data text.
                        if (status == 536870953) {
                            showToast(getContext2(FaceSearchView.this), getResources().getString(R.string.Configure_No_Authority));
                        } else if (status == 536871005) {
                            showToast(getContext2(FaceSearchView.this), getResources().getString(R.string.Event_Search_Max_Count_Tip));
                        } else {
                            showToast(getContext2(FaceSearchView.this), getResources().getString(R.string.Playback_Search_NoData));
                        }

                        hideLoading(FaceSearchView.this);
                        onTimerTick(FaceSearchView.this);
                        return;
                    }

                    // The running flag follows searchData.isLast, then is forced back to true when
                    // isNewSearch is false.
                    if (getEnabledMode(FaceSearchView.this) == 4) {
                        setSearchRunning(FaceSearchView.this, searchData.isLast);
                        nextSearchId(FaceSearchView.this);

                        if (isNewSearch(FaceSearchView.this) == false) {
                            setSearchRunning(FaceSearchView.this, true);
                        }
                    }

                    // The reply cancels the pending timeout whatever it contains.
                    onTimerTick(FaceSearchView.this);
                    if (mKey.equals(getSearchText(FaceSearchView.this)) == true && status == 0) {
                        if (getEnabledMode(FaceSearchView.this) == 4) {
                            if (getLeftLayout(FaceSearchView.this) != null
                                    && getLeftLayout(FaceSearchView.this).getVisibility() == View.VISIBLE) {
                                getResultAdapter(FaceSearchView.this).stopLoadMore();
                                // isSearchRunning returns noMoreData, so pulling for more is
                                // switched off once the device has sent its last page.
                                if (isSearchRunning(FaceSearchView.this)) {
                                    getResultAdapter(FaceSearchView.this).setPullLoadEnable(false);
                                } else {
                                    getResultAdapter(FaceSearchView.this).setPullLoadEnable(true);
                                }
                                hideLoading(FaceSearchView.this);
                                getResultAdapter(FaceSearchView.this).addResults(searchData.results);
                            } else {
                                AppLog.info("SearchFaceViewLayout-->",
                                        "---1--faceSearchList.mFaceByFaceList.size = " + searchData.results.size());
                                hideLoading(FaceSearchView.this);
                                setFaceItems(FaceSearchView.this, searchData.results);
                            }

                        } else if (getEnabledMode(FaceSearchView.this) == 8) {
                            AppLog.info("SearchFaceViewLayout-->",
                                    "---2--faceSearchList.mFaceByFaceList.size = " + searchData.results.size());
                            setMatchItems(FaceSearchView.this, searchData.results);
                            hideLoading(FaceSearchView.this);
                            refreshGroupList(FaceSearchView.this);
                        }

                    } else {
                        // Known error statuses pick their own message (disk, match error, group
                        // limit, interruption); others keep the generic picture-failure text.
                        String errorMsg = getResources().getString(R.string.FaceFeature_Get_FeaturePic_Fail);
                        if (status == 536871035) {
                            errorMsg = getResources().getString(R.string.Information_Disk_RWError);
                        } else if (status == 536871036) {
                            errorMsg = getResources().getString(R.string.FaceFeature_FaceMatch_Error);
                        } else if (status == 536871037) {
                            errorMsg = getResources().getString(R.string.FaceFeature_Face_Group_Num_Limited);
                        } else if (status == 536871038) {
                            errorMsg = getResources().getString(R.string.FaceFeature_External_Interrution);
                        }

                        hideLoading(FaceSearchView.this);
                        showToast(getContext2(FaceSearchView.this), errorMsg);
                        if (getLeftLayout(FaceSearchView.this) != null
                                && getLeftLayout(FaceSearchView.this).getVisibility() == View.VISIBLE) {
                            if (getEnabledMode(FaceSearchView.this) == 4) {
                                getResultAdapter(FaceSearchView.this).stopLoadMore();
                            }
                        }
                    }
                }
            });
        }
    }

    public void onNameSearchResult(String m_Key, int success, ServerMessage.NameList nameList) {
        DeviceInfo2 player;

        // More names remain on the device: keep this page and request the next one.
        if (nameList.totalCount > cellPadding * cellHeight) {
            // The page number moves on before the request, so the next reply compares the total
            // against one more page. For example, with 50 names a page and a total of 120, page 1
            // asks for page 2 (120 > 50), page 2 asks for page 3 (120 > 100), and page 3 finishes
            // (120 ≤ 150).
            cellHeight = cellHeight + 1;

            if (address == null) {
                notifyEmptyResult(address, -1);
                return;
            }
            for (int i = 0; i < nameList.items.size(); i++) {
                if (nameList.items.get(i).name != null) {
                    nameDataList.add(nameList.items.get(i));
                }
            }
            player = getPlayerHandle(address, false);
            if (player != null && player.getSession() != null) {
                player.getSession().requestFaceNames(cellHeight, cellPadding);
            } else {
                notifyEmptyResult("", -1);
            }

            AppLog.info("SearchFaceViewLayout-->", "-------请求姓名下一页-----");
            // Restarting the timer gives each page its own 30 seconds.
            cancelRefreshTimer();
            startRefreshTimer(0);
        } else {
            allNamesLoaded = true;
            for (int i = 0; i < nameList.items.size(); i++) {
                if (nameList.items.get(i).name != null) {
                    nameDataList.add(nameList.items.get(i));
                }
            }

            if (nameDataList.size() > 0)
                AppLog.info("SearchFaceViewLayout-->", "---1----请求到所有姓名-----m_NameDataList.size = " + nameDataList.size() + "" + ",name 1 = " + nameDataList.get(0).name);
            else
                AppLog.info("SearchFaceViewLayout-->", "---2----请求到所有姓名-----m_NameDataList.size = 0");

            // Repeats of a target across pages are merged into one target carrying all their
            // channels before the search box uses the list.
            ArrayList<ServerMessage.TargetList.Target> merged = mergeDuplicateTargets();
            nameDataList = merged != null ? merged : new ArrayList<ServerMessage.TargetList.Target>();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isGroupEnabled(FaceSearchView.this) == true && isNameEnabled(FaceSearchView.this) == true) {
                        hideLoading(FaceSearchView.this);
                        onTimerTick(FaceSearchView.this);
                    }

                }
            });
        }
    }


    /**
     * Sends a search for the current conditions. removeDup true is a track search (enabledMode 8,
     * results grouped into the time grid), and false is a list search (enabledMode 4). The shown
     * times are checked first. The request is then chosen by what is set: a person list from
     * showThumbnails, a plate search, an event search, or a picture search with facePath.
     */
    public final void searchFaces(boolean removeDup) {
        enabledMode = 4;

        if (removeDup)
            enabledMode = 8;

        if (address == null) {
            notifyEmptyResult(address, -1);
            return;
        }

        DeviceInfo2 player = getPlayerHandle(address, false);
        if (player != null && player.getSession() != null) {

            int limitNumber = 0;
            try {
                // A limit that is not a number becomes 0.
                limitNumber = Integer.parseInt(limitNumEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String start_time = startTimeText.getText().toString();
            String endTime = endTimeText.getText().toString();

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf.parse(start_time);
                Date date2 = sdf.parse(endTime);

                // Conversion to UTC applies only to event searches on devices other than server
                // types 7, 12 and 13 without faceSelected. The range checks below use the parsed
                // local times either way.
                if (player.getServerType() != 7 && player.getServerType() != 12 && player.getServerType() != 13) {
                    if (searchType != 257 && searchType != 256 && !faceSelected) {
                        start_time = DateUtils.localToUtc(start_time, DateUtils.DEFAULT_PATTERN);
                        endTime = DateUtils.localToUtc(endTime, DateUtils.DEFAULT_PATTERN);
                    }
                }

                if ((date1.getTime() - date2.getTime()) >= 0) {
                    ToastUtils.show(context, getResources().getString(R.string.FileManager_Selected_Time_Error));
                    return;
                } else if ((date2.getTime() - date1.getTime()) > 31 * 24 * 3600 * 1000L) {
                    // This fires above 31 days: 31 × 24 × 3600 × 1000 = 2,678,400,000 ms. The
                    // 1000L makes the product a long, since it is above the int maximum of
                    // 2,147,483,647.
                    ToastUtils.show(context, getResources().getString(R.string.FileManager_Selected_Time_Over));
                    return;
                }
            } catch (Exception e) {
            }

            // A text that does not parse skips both checks, and the search goes on with the texts
            // as shown.
            hideLoading(FaceSearchView.this);
            showLoading(context, this, contentWidth, contentHeight, 0, 0);

            int eventType = 0;
            if (eventTypeSpinner != null)
                eventType = eventTypeSpinner.getSelectedValue();

            // A non-empty nameList holds the paths of the persons confirmed in showThumbnails, so
            // the search is by those faces. A track search passes 1 and 10000 where a list search
            // passes similarity and 32.
            if (nameList != null && nameList.size() > 0) {
                if (removeDup) {
                    player.getSession().searchFaceByImage(start_time, endTime, null, 0, 0, pageSize, limitNumber, 1, 10000, nameList, FaceTextHelper.toFilterKey(eventType));
                } else {
                    player.getSession().searchFaceByImage(start_time, endTime, null, 0, 0, pageSize, limitNumber, similarity, 32, nameList, FaceTextHelper.toFilterKey(eventType));
                }

            } else {
                // Without persons, the event search (258) chooses by device. Server type 7
                // searches plates for vehicles (searchType2 3) and searches by picture otherwise.
                // Other devices send the conditions, unless the search came from the list, in
                // which case it searches by picture.
                if (searchType == 258) {
                    if (player.getServerType() == 7) {
                        if (searchType2 == 3) {
                            String licensePlate = "";
                            if (nameEdit != null)
                                licensePlate = nameEdit.getText().toString();
                            player.getSession().searchByPlate(start_time, endTime, plateMatchItems, licensePlate);
                        } else {
                            byte[] imageData = ImageFileUtil.readBytes(facePath);
                            imageSize = ImageFileUtil.getImageSize(facePath);
                            player.getSession().searchFaceByImage(start_time, endTime, imageData, imageSize[0], imageSize[1], pageSize, limitNumber, similarity, 32, null, FaceTextHelper.toFilterKey(eventType));
                        }
                    } else {
                        if (fromSearchList == false) {
                            if (player.getSession().isYituDevice() == true) {
                                SearchYituSnapImageReq mParam = new SearchYituSnapImageReq();
                                mParam.startTime = start_time;
                                mParam.endTime = endTime;
                                mParam.resultCountLimit = limitNumber;
                                mParam.eventTypelist = eventTypeItems;
                                mParam.cameraList = cameraItems;
                                mParam.personTypeList = faceItems;
                                ComboBaseItem Item = attributeSpinner.getSelectedItem();
                                if (Item != null)
                                    mParam.maskType = Item.iStrOtherValue;

                                ComboBaseItem Item2 = temperatureSpinner.getSelectedItem();
                                if (Item2 != null) {
                                    mParam.temperatureType = Item2.iStrOtherValue;
                                    // For "include", the range is sent in Celsius: when the
                                    // device's unit symbol is not "℃", both bounds go through
                                    // celsiusFromFahrenheit. Any other choice sends 36.0 to 37.5.
                                    if ("include".equals(mParam.temperatureType)) {
                                        String temperatureUnit = "";
                                        if (player.getSession() != null)
                                            temperatureUnit = ServerIpCamera.temperatureUnitSymbol(player.getSession().getTemperatureUnit());

                                        if (temperatureUnit.equals("℃")) {
                                            mParam.minTemperature = Item2.minTemperature;
                                            mParam.maxTemperature = Item2.maxTemperature;

                                        } else {
                                            mParam.minTemperature = "" + ServerIpCamera.celsiusFromFahrenheit(Float.parseFloat(Item2.minTemperature));
                                            mParam.maxTemperature = "" + ServerIpCamera.celsiusFromFahrenheit(Float.parseFloat(Item2.maxTemperature));

                                        }
                                    } else {
                                        mParam.minTemperature = "36.0";
                                        mParam.maxTemperature = "37.5";
                                    }
                                }
                                player.getSession().searchYituSnapImage(mParam);
                            } else {
                                String licensePlate = "";
                                if (nameEdit != null)
                                    licensePlate = nameEdit.getText().toString();

                                player.getSession().searchEventRecords(start_time, endTime, limitNumber,
                                        cameraItems, eventTypeItems, faceItems, EventAttributeUtil.Companion.buildMessage(licensePlate, attributeItems));
                            }
                        } else {
                            byte[] imageData = ImageFileUtil.readBytes(facePath);
                            imageSize = ImageFileUtil.getImageSize(facePath);
                            player.getSession().searchFaceByImage(start_time, endTime, imageData, imageSize[0], imageSize[1], pageSize, limitNumber, similarity, 32, null, FaceTextHelper.toFilterKey(eventType));
                        }
                    }
                } else {
                    byte[] imageData = ImageFileUtil.readBytes(facePath);
                    imageSize = ImageFileUtil.getImageSize(facePath);
                    player.getSession().searchFaceByImage(start_time, endTime, imageData, imageSize[0], imageSize[1], pageSize, limitNumber, similarity, 32, null, FaceTextHelper.toFilterKey(eventType));
                }
            }

            // One timeout covers whichever request was sent above.
            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }


    public void forwardFaceSearchUpdate(String m_Key, int value, int status) {
        if (faceSearchView != null) {
            faceSearchView.onSearchUpdate(m_Key, value, status);
        }
    }

    public int getSearchType() {
        return searchType;
    }

    /**
     * Joins the checked group names with commas; for example, A and C checked out of A, B and C
     * gives "A,C". With none checked, the label is empty.
     */
    public void updateSelectedGroupText() {
        String name = "";
        if (comboItems != null && comboItems.size() > 0) {
            for (int i = 0; i < comboItems.size(); i++) {
                ComboBaseItem item = comboItems.get(i);
                if (item.bchecked == true) {
                    if (name.equals("")) {
                        name = name + item.iItemString;
                    } else {
                        name = name + "," + item.iItemString;
                    }
                }
            }
        }

        if (groupNameText != null) {
            groupNameText.setText(name);
        }
    }

    public void notifyNoCardInserted(String mSessionKey, String uuid, int status) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                hideLoading(FaceSearchView.this);
                showToast(getContext2(FaceSearchView.this), getResources().getString(R.string.No_Card_Inserted));
            }
        });
    }

    /**
     * Shows the number of checked groups in the title as the group text followed by "(n)". It
     * disables the confirm title when n is 0, so the choice cannot be confirmed with no group.
     * groupTitleText must exist, which showGroupSearch ensures before this runs.
     */
    public void updateSelectedCount() {
        if (comboItems == null)
            return;

        int checkedCount = 0;
        for (int i = 0; i < comboItems.size(); i++) {
            ComboItem myObject = comboItems.get(i);
            if (myObject.bchecked == true) {
                checkedCount++;
            }
        }
        String msg = getResources().getString(R.string.Favorite_Group_Format);
        titleBar.setTitle(msg + "(" + checkedCount + ")");

        if (checkedCount == 0)
            groupTitleText.setEnabled(false);
        else
            groupTitleText.setEnabled(true);

    }
    public TextView genderValueView;
    public TextView cameraValue;
    public TextView eventValueText;
    public ConstraintLayout faceSearchEntry;
    public ConstraintLayout groupContainer;
    public ConstraintLayout bodyLayout;
    public ConstraintLayout carSearchEntry;
    public ConstraintLayout bottomLayout2;
    /**
     * Set from the reply's isLast, and forced on when fromSearchList is false. While it is true,
     * the result list does not pull further pages.
     */
    public boolean noMoreData;
    public int buttonMargin;
    /**
     * The result list of showFaceResultList; list-mode replies append pages to it.
     */
    public FaceSearchAdapter eventListAdapter;
    public int faceType2;
    public int topOffset;
    public TextView titleText;
    /**
     * Set by onFaceInfoLoaded once the persons loaded reach the reported total. While it is true,
     * the person list does not pull further pages.
     */
    public boolean hasMorePages;
    public final int modeHome;
    public final int modeSubSearch;
    public final int modeSearchResult;
    public final int modeHomeFromMulti;
    public final int searchTypePerson;
    public List<ServerMessage.SearchData.SearchResult> faceResults;
    public ExpandableGroupAdapter<String> nameAdapter;
    public boolean hasAudio;
    public boolean autoOpen;
    public LayoutHelper faceLayoutHelper;
    public int layoutWidth;
    public DeviceInfo2 deviceInfo;

    /**
     * Person picture reply, accepted in person mode (5) or while the person list exists. On the UI
     * thread it cancels the timeout and drops a token not in eventItems (a stale or repeated
     * reply), removing the token otherwise. Each accepted picture goes to the next unfilled person
     * in list order (loadedCount), so pictures are paired with persons by arrival order. That
     * person joins pendingItems, and the list is shown again with every filled person.
     */
    public void onPersonImageLoaded(byte[] imageData, Channel channel) {
        if (enabledMode != 5 && listLayout == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FaceSearchView.onTimerTick(FaceSearchView.this);
                synchronized (FaceSearchView.getFaceList(FaceSearchView.this)) {
                    if (!FaceSearchView.getFaceList(FaceSearchView.this).contains(channel)) {
                        return;
                    }
                    FaceSearchView.getFaceList(FaceSearchView.this).remove(channel);
                }
                FaceSearchView.getListLock(FaceSearchView.this).lock();
                if (FaceSearchView.this.firstFaces.size() > 0) {
                    // On the first picture the first person is preselected, which matches the OK
                    // button's initial "(1)" and lets an auto-confirm pick that person.
                    if (FaceSearchView.getCurrentPage(FaceSearchView.this) == 0) {
                        FaceSearchView.this.firstFaces.get(0).selected = true;
                    }
                    // Pictures beyond the number of persons are ignored.
                    if (FaceSearchView.getCurrentPage(FaceSearchView.this) >= FaceSearchView.this.firstFaces.size()) {
                        FaceSearchView.getListLock(FaceSearchView.this).unlock();
                        return;
                    }
                    FaceSearchView.this.firstFaces.get(FaceSearchView.getCurrentPage(FaceSearchView.this)).imageData = imageData;
                    FaceSearchView.this.pendingItems.add(FaceSearchView.this.firstFaces.get(FaceSearchView.getCurrentPage(FaceSearchView.this)));
                    FaceSearchView.nextCurrentPage(FaceSearchView.this);
                    hideLoading(FaceSearchView.this);
                    FaceSearchView.applyFaceResults(FaceSearchView.this, FaceSearchView.this.pendingItems);
                } else {
                    hideLoading(FaceSearchView.this);
                }
                FaceSearchView.getListLock(FaceSearchView.this).unlock();
            }
        });
    }

    /**
     * Builds the event search entry page: searchType 258, flags from the device's face version and
     * abilities, the title, a scroll view holding the entry layout with four search entries, and
     * the saved-search list. Each entry sets the sub-type (1 face, 2 person, 3 vehicle, 4
     * combined), takes the entry layout out of the scroll view and lays out its condition page;
     * handleBack undoes this. Saved searches are loaded here, so address must be set first.
     */
    public void initEventSearchView() {
        searchType = 258;
        searchType2 = 0;
        DeviceInfo2 device = getPlayerHandle(address, Boolean.FALSE);
        // Search features depend on the device's version
        if (null != device && null != device.getSession() && GlobalUnit.compareVersions("1_4_2", device.getSession().getFaceVersion(device.getProductModel()), "_") <= 0) {
            // fromSearchList false makes the condition pages show the full camera, event, target
            // and attribute rows instead of the single event-type spinner.
            fromSearchList = false;
            layoutWidth = 7;
        }
        if (null != device && null != device.getSession() && GlobalUnit.compareVersions(device.getSession().getFaceVersion(device.getProductModel()), "1_4_3", "_") == 0) {
            // isLoading and isPending are handed to the detail adapters in showDetailView.
            isLoading = true;
        }
        if (null != device && null != device.getSession() && GlobalUnit.compareVersions(device.getSession().getFaceVersion(device.getProductModel()), "1_4_4", "_") >= 0) {
            isPending = true;
        }
        if (null != device && null != device.getSession() && device.getSession().isSmartAnalysisDevice() && GlobalUnit.compareVersions(device.getSession().getFaceVersion(device.getProductModel()), "1_4_0", "_") >= 0) {
            isPending = true;
            isRefreshing = true;
            fromSearchList = false;
        }
        if (null != device && null != device.getSession() && device.getDeviceType() != 7 && device.getDeviceType() != 12 && device.getDeviceType() != 13 && device.getSession().isAttributeSearchSupported()) {
            // When faceSelected is set, event times are sent without local-to-UTC conversion.
            faceSelected = true;
        }
        if (null != device && device.getDeviceType() == 7) {
            layoutWidth = 2;
        }
        this.initView();
        createTitleBar();
        titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_By_Event));
        scrollView = (MyScrollView) LayoutInflater.from(context).inflate(R.layout.view_face_search_by_event, this, false);
        bodyLayout = scrollView.findViewById(R.id.clSearchByEventMain);
        // The scroll view sits under the title bar; faceType2 is the title height set by initView.
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - faceType2, 0, faceType2));
        this.addView(scrollView);
        faceSearchEntry = (ConstraintLayout) bodyLayout.findViewById(R.id.clSearchByEventFace);
        faceSearchEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSearchView.setSubMode(FaceSearchView.this, 1);
                FaceSearchView.getTitleBar(FaceSearchView.this).setTitle(getResources().getString(R.string.Face_Search));

                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));
                // The condition page fills the content height below the title with flags 256: no
                // top line, no limit row, the filter rows, and a save button above the search
                // button.
                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        groupContainer = (ConstraintLayout) bodyLayout.findViewById(R.id.clSearchByEventBody);
        groupContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSearchView.setSubMode(FaceSearchView.this, 2);

                SearchConditionManager.INSTANCE.saveSearchType(2);

                FaceSearchView.getTitleBar(FaceSearchView.this).setTitle(getResources().getString(R.string.Pepole_Search));

                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));
                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        carSearchEntry = (ConstraintLayout) bodyLayout.findViewById(R.id.clSearchByEventCar);
        carSearchEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSearchView.setSubMode(FaceSearchView.this, 3);

                SearchConditionManager.INSTANCE.saveSearchType(3);

                FaceSearchView.getTitleBar(FaceSearchView.this).setTitle(getResources().getString(R.string.Vehicle_Search));

                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));

                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        bottomLayout2 = (ConstraintLayout) bodyLayout.findViewById(R.id.clSearchByEventComb);
        bottomLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSearchView.setSubMode(FaceSearchView.this, 4);

                SearchConditionManager.INSTANCE.saveSearchType(4);

                FaceSearchView.getTitleBar(FaceSearchView.this).setTitle(getResources().getString(R.string.Comb_Search));

                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));

                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        // fromSearchList or an isYituDevice session hides the person, vehicle and combined
        // entries. The face entry shows only when setSearchParams found face support (autoOpen).
        // isRefreshing brings the three entries back, and a type-7 device with audio input shows
        // the vehicle entry.
        if (fromSearchList || null != device && device.getSession().isYituDevice()) {
            groupContainer.setVisibility(GONE);
            carSearchEntry.setVisibility(GONE);
            bottomLayout2.setVisibility(GONE);
        }
        if (!autoOpen) {
            faceSearchEntry.setVisibility(GONE);
        }
        if (isRefreshing) {
            groupContainer.setVisibility(VISIBLE);
            carSearchEntry.setVisibility(VISIBLE);
            bottomLayout2.setVisibility(VISIBLE);
        } else if (null != device && device.getDeviceType() == 7 && hasAudio) {
            carSearchEntry.setVisibility(VISIBLE);
        }
        loadSavedSearches();
        savedSearchLayout = rootLayout = (ConstraintLayout) bodyLayout.findViewById(R.id.clSavedSearchCondition);
        sliderList = (PushSliderList) bodyLayout.findViewById(R.id.lvSavedSearchCondition);
        sliderList.setNeedResetHeight(true);
        // While empty, the saved list is invisible rather than gone, so the layout keeps its
        // place.
        if (savedSearches.size() <= 0) {
            rootLayout.setVisibility(View.INVISIBLE);
        }
        savedSearchAdapter = faceLayoutHelper = new LayoutHelper(savedSearches);
        sliderList.setAdapter(faceLayoutHelper);
        sliderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                FaceSearchView.getFaceDetector(FaceSearchView.this).notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
        faceLayoutHelper.setOnItemActionListener(new LayoutHelper.OnItemActionListener() {
            @Override
            public void onDelete(int paramInt, EventSearchSaveItem faceSearchSaveItem) {
                if (null != faceSearchSaveItem && null != device && null != device.getSession()) {
                    if (null != FaceSearchView.getSavedSearches(FaceSearchView.this)) {
                        // Close the swipe menu before removing the item
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) FaceSearchView.getSliderList(FaceSearchView.this).getChildAt(paramInt);
                        if (null != swipeMenuLayout) {
                            swipeMenuLayout.quickClose();
                        }
                        // Deletion rewrites the saved file right away through resetSearchResults
                        // and hides the section when the last item goes.
                        FaceSearchView.getSavedSearches(FaceSearchView.this).remove(faceSearchSaveItem);
                        FaceSearchView.getFaceDetector(FaceSearchView.this).setData(FaceSearchView.getSavedSearches(FaceSearchView.this));
                        FaceSearchView.resetSearchResults(FaceSearchView.this);

                        if (FaceSearchView.getSavedSearches(FaceSearchView.this).size() <= 0) {
                            FaceSearchView.getFaceGroupLayout(FaceSearchView.this).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onSearch(int paramInt, EventSearchSaveItem faceSearchSaveItem) {
                // Re-runs a saved search with its stored values. The times are used as saved,
                // since conversion happened at save time. The sub-type is set from the item, which
                // also resets SearchConditionManager. Type-7 devices search plates for vehicles or
                // by picture. Others send the stored conditions, unless the view came from the
                // search list, in which case they search by picture with facePath.
                if (null != faceSearchSaveItem && null != device && null != device.getSession()) {
                    FaceSearchView.setEnabledMode(FaceSearchView.this, 4);
                    hideLoading(FaceSearchView.this);
                    showLoading(FaceSearchView.getContext2(FaceSearchView.this), FaceSearchView.this,
                            FaceSearchView.getRowCount(FaceSearchView.this), FaceSearchView.getPageMode(FaceSearchView.this), 0, 0);
                    FaceSearchView.setSubMode(FaceSearchView.this, faceSearchSaveItem.mSearchEventDetailType);

                    if (device.getDeviceType() == 7) {
                        if (faceSearchSaveItem.mSearchEventDetailType == 3) {
                            device.getSession().searchByPlate(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, faceSearchSaveItem.eventTypelist, faceSearchSaveItem.plate);
                        } else {
                            byte[] imageData = ImageFileUtil.readBytes(FaceSearchView.getPicturePath(FaceSearchView.this));
                            FaceSearchView.setCropRegion(FaceSearchView.this, ImageFileUtil.getImageSize(FaceSearchView.getPicturePath(FaceSearchView.this)));
                            device.getSession().searchFaceByImage(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, imageData,
                                    FaceSearchView.getCropRegion(FaceSearchView.this)[0], FaceSearchView.getCropRegion(FaceSearchView.this)[1],
                                    FaceSearchView.this.pageSize, faceSearchSaveItem.resultCountLimit, faceSearchSaveItem.similarity,
                                    32, null, FaceTextHelper.toFilterKey(faceSearchSaveItem.searchEventType));
                        }
                    } else {
                        if (!FaceSearchView.isNewSearch(FaceSearchView.this)) {
                            if (device.getSession().isYituDevice()) {
                                SearchYituSnapImageReq searchYituSnapImageReq = new SearchYituSnapImageReq();
                                searchYituSnapImageReq.startTime = faceSearchSaveItem.startTime;
                                searchYituSnapImageReq.endTime = faceSearchSaveItem.endTime;
                                searchYituSnapImageReq.resultCountLimit = faceSearchSaveItem.resultCountLimit;
                                searchYituSnapImageReq.cameraList = faceSearchSaveItem.cameraList;
                                searchYituSnapImageReq.eventTypelist = faceSearchSaveItem.eventTypelist;
                                searchYituSnapImageReq.personTypeList = faceSearchSaveItem.personTypeList;
                                searchYituSnapImageReq.maskType = faceSearchSaveItem.maskType;
                                searchYituSnapImageReq.temperatureType = faceSearchSaveItem.temperatureType;
                                if ("include".equals(searchYituSnapImageReq.temperatureType)) {
                                    String temperatureUnit = "";
                                    if (null != device && null != device.getSession()) {
                                        temperatureUnit = ServerIpCamera.temperatureUnitSymbol(device.getSession().getTemperatureUnit());
                                    }
                                    if (temperatureUnit.equals("℃")) {
                                        searchYituSnapImageReq.minTemperature = faceSearchSaveItem.minTemperature;
                                        searchYituSnapImageReq.maxTemperature = faceSearchSaveItem.maxTemperature;
                                    } else {
                                        searchYituSnapImageReq.minTemperature = "" + ServerIpCamera.celsiusFromFahrenheit(Float.parseFloat(faceSearchSaveItem.minTemperature));
                                        searchYituSnapImageReq.maxTemperature = "" + ServerIpCamera.celsiusFromFahrenheit(Float.parseFloat(faceSearchSaveItem.maxTemperature));
                                    }
                                } else {
                                    searchYituSnapImageReq.minTemperature = "36.0";
                                    searchYituSnapImageReq.maxTemperature = "37.5";
                                }
                                device.getSession().searchYituSnapImage(searchYituSnapImageReq);
                            } else {
                                device.getSession().searchEventRecords(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, faceSearchSaveItem.resultCountLimit, faceSearchSaveItem.cameraList, faceSearchSaveItem.eventTypelist, faceSearchSaveItem.personTypeList, faceSearchSaveItem.eventAttributeMessage);
                            }
                        } else {
                            byte[] imageData = ImageFileUtil.readBytes(FaceSearchView.getPicturePath(FaceSearchView.this));
                            FaceSearchView.setCropRegion(FaceSearchView.this, ImageFileUtil.getImageSize(FaceSearchView.getPicturePath(FaceSearchView.this)));
                            device.getSession().searchFaceByImage(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, imageData,
                                    FaceSearchView.getCropRegion(FaceSearchView.this)[0], FaceSearchView.getCropRegion(FaceSearchView.this)[1],
                                    FaceSearchView.this.pageSize, faceSearchSaveItem.resultCountLimit, faceSearchSaveItem.similarity,
                                    32, null, FaceTextHelper.toFilterKey(faceSearchSaveItem.searchEventType));
                        }
                    }
                    FaceSearchView.this.startRefreshTimer(0);
                }
            }
        });
    }

    /**
     * Person list reply for the picked name. Targets are narrowed to the exact keyword and
     * appended to firstFaces under listLock, and for each one a picture is requested with a fresh
     * Channel token in eventItems. autoClickIndex becomes the reported total minus the targets
     * filtered out. hasMorePages is set when that count is below faceType × 9, that is, when this
     * page reaches the end; faceType then moves to the next page.
     */
    public void onFaceInfoLoaded(String deviceAddress, int iInfoPageIndex, ServerMessage.PersonnelInfoResult resultInfo) {
        if (enabledMode != 5 && listLayout == null) {
            return;
        }
        if (null == address) {
            notifyEmptyResult(address, -1);
            return;
        }
        // With no list yet and an empty reply there is nothing to show: the no-data text appears,
        // loading is hidden and the timeout is cancelled.
        if (listLayout == null && resultInfo.items.size() == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(FaceSearchView.getContext2(FaceSearchView.this), getResources().getString(R.string.Playback_Search_NoData));
                    hideLoading(FaceSearchView.this);
                }
            });
            cancelRefreshTimer();
            return;
        }
        cancelRefreshTimer();
        ArrayList<String> afterSearchList = new ArrayList<>();
        ArrayList<ServerMessage.TargetList.Target> resultList = filterByName(resultInfo.items, searchKeyword);
        listLock.lock();
        for (int i = 0; i < resultList.size(); i++) {
            FaceData item = new FaceData();
            item.name = resultList.get(i).name;
            item.path = resultList.get(i).path;
            afterSearchList.add(item.name);
            firstFaces.add(item);
        }
        listLock.unlock();
        // Worked numbers: a total of 20 with nothing filtered gives 20. On page 1, 20 ≥ 9 leaves
        // more pages, while on page 3, 20 < 27 marks the end. A total of exactly 1 makes
        // showFaceList confirm that single person by itself.
        autoClickIndex = resultInfo.totalCount - (resultInfo.items.size() - resultList.size());
        if (autoClickIndex >= faceType * 9) {
            hasMorePages = false;
        } else {
            hasMorePages = true;
        }
        faceType++;
        DeviceInfo2 dev = getPlayerHandle(address, Boolean.FALSE);
        if (dev != null && dev.getSession() != null) {
            for (int i = 0; i < afterSearchList.size(); i++) {
                Channel item = Channel.create();
                synchronized (eventItems) {
                    eventItems.add(item);
                }
                dev.getSession().requestPersonnelInfoImage(afterSearchList.get(i), item);
                Log.i("info", "~~~~~~~~~~~~~~~~~~~RequestFacePersonnalInfoImage" + item);
            }
            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }

    /**
     * Sends message 0 at once, so the handler hides loading and shows the timeout text. Callers
     * use it for a missing address or device.
     */
    public final void notifyEmptyResult(String address, int iInfoPageIndex) {
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Builds the result list page over the content area and fills it with faceInfoList. Sizes are
     * reset from the screen, and the row height becomes the 88px dimen. A search by a single
     * person's face shows the track button (viewMode 0). Rows ask for their own thumbnails through
     * onLoadImage, a tap opens the detail pager, and pulling at the end asks the device for the
     * next page.
     */
    public final void showFaceResultList(List<ServerMessage.SearchData.SearchResult> faceInfoList) {
        contentWidth = GlobalUnit.screenWidth;
        contentHeight = GlobalUnit.screenHeight;
        Log.i("info", "itextWIdht:" + getResources().getDimensionPixelSize(R.dimen.screen_size_68px));
        rowHeight = getResources().getDimensionPixelSize(R.dimen.screen_size_88px);
        titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_Result));
        if (searchType == 257 && nameList != null && nameList.size() == 1) {
            titleBar.getRightView().setVisibility(View.VISIBLE);
            titleBar.getRightView().setImageResource(R.drawable.button_track_selector);
            viewMode = 0;
        } else {
            titleBar.getRightView().setVisibility(View.GONE);
        }
        detailLayout = createLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
        detailLayout.setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        // Event results with no channel name get the deleted-channel text, so every row has a
        // label.
        if (searchType == 258 && !fromSearchList) {
            if (faceInfoList != null) {
                for (int i = 0; i < faceInfoList.size(); i++) {
                    if (faceInfoList.get(i).channelName == null) {
                        faceInfoList.get(i).channelName = getResources().getString(R.string.Face_Deleted_Chan);
                    }
                }
            }
        }
        DeviceInfo2 dev = getPlayerHandle(address, Boolean.TRUE);
        eventListAdapter = new FaceSearchAdapter(context, PullMode.PULL_FROM_END);
        eventListAdapter.setLayoutParams(new AbsoluteLayout.LayoutParams(GlobalUnit.screenWidth, GlobalUnit.screenHeight - rowHeight, 0, 0));
        detailLayout.addView(FaceSearchView.this.eventListAdapter);
        eventListAdapter.resetData();
        // The device is looked up with true and must exist here, since its type is passed to the
        // list.
        eventListAdapter.setData(faceInfoList, dev.getDeviceType(), searchType, searchType2, fromSearchList);

        eventListAdapter.setIXListViewToTopListener(new XListView.IXListViewToTopListener() {
            @Override
            public void onToTop(boolean show) {
                FaceSearchView.getSearchImageView(FaceSearchView.this).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        eventListAdapter.setFaceInfoClickListener(new FaceSearchAdapter.FaceInfoClickListener<ServerMessage.SearchData.SearchResult>() {
            @Override
            public void onItemClick(List<ServerMessage.SearchData.SearchResult> mList, int position) {
                if (null != mList && mList.size() > position) {
                    DeviceInfo2 dev = FaceSearchView.queryFaceGroup(FaceSearchView.this, FaceSearchView.getSearchText(FaceSearchView.this), Boolean.FALSE);
                    if (dev != null) {
                        if (dev.getSession() != null) {
                            FaceSearchView.setResultItems(FaceSearchView.this, mList);
                            FaceSearchView.setItemsAt(FaceSearchView.this, mList, position);
                            FaceSearchView.setFaceMode(FaceSearchView.this, position);
                        }
                    }
                }
            }

            @Override
            public boolean isSelectMode() {
                return FaceSearchView.isNameMode(FaceSearchView.this);
            }

            @Override
            public boolean isEditMode() {
                return FaceSearchView.isSearchLocked(FaceSearchView.this);
            }

            @Override
            public void onLoadImage(ServerMessage.SearchData.SearchResult searchResult, int index) {
                DeviceInfo2 dev = FaceSearchView.queryFaceGroup(FaceSearchView.this, FaceSearchView.getSearchText(FaceSearchView.this), Boolean.FALSE);
                if (dev != null && dev.getSession() != null) {
                    if (null != searchResult) {
                        if (FaceSearchView.getNameTextAdapter(FaceSearchView.this) == null) {
                            FaceSearchView.setNameTextAdapter(FaceSearchView.this, new FaceImageCallback());
                        }
                        // hasFullPicture asks for the snapshot with true. A vehicle result on a
                        // type-7 device (searchType2 3) asks for the vehicle snapshot. Otherwise
                        // the flag is true only for event searches.
                        if (searchResult.hasFullPicture) {
                            dev.getSession().searchSnapFaceByKey(searchResult, index, true, FaceSearchView.getNameTextAdapter(FaceSearchView.this));
                        } else if (dev.getDeviceType() == 7 && FaceSearchView.getRetryCount(FaceSearchView.this) == 3) {
                            dev.getSession().searchSnapVehicleByKey(searchResult, index, FaceSearchView.getNameTextAdapter(FaceSearchView.this));
                        } else {
                            dev.getSession().searchSnapFaceByKey(searchResult, index, FaceSearchView.getMaxRetry(FaceSearchView.this) == 258, FaceSearchView.getNameTextAdapter(FaceSearchView.this));
                        }
                    }
                }
            }
        });

        if (noMoreData) {
            eventListAdapter.setPullLoadEnable(false);
        } else {
            eventListAdapter.setPullLoadEnable(true);
        }
        eventListAdapter.setXListViewListener(new XListView.IXListViewListener() {
            public int ipageIndex = 0;

            @Override
            public void onLoadMore() {
                Log.i("info", "~~~~~~~~~~~~~onLoadMore;iInfoPageIndex:" + FaceSearchView.getSearchMode(FaceSearchView.this) + ";ipageIndex:" + ipageIndex);
                // ipageIndex keeps the page last asked for. When it equals currentPage, the reply
                // has not come yet, so the pull does not send the same request twice.
                if (ipageIndex == FaceSearchView.getSearchMode(FaceSearchView.this)) {
                    return;
                }
                if (FaceSearchView.getSearchText(FaceSearchView.this) == null) {
                    FaceSearchView.setNameAndMode(FaceSearchView.this, FaceSearchView.getSearchText(FaceSearchView.this), -1);
                } else {
                    if (FaceSearchView.isSearchRunning(FaceSearchView.this)) {
                        FaceSearchView.getResultAdapter(FaceSearchView.this).stopLoadMore();
                        FaceSearchView.getResultAdapter(FaceSearchView.this).setPullLoadEnable(false);
                    } else {
                        DeviceInfo2 dev = FaceSearchView.queryFaceGroup(FaceSearchView.this, FaceSearchView.getSearchText(FaceSearchView.this), Boolean.FALSE);
                        if (dev != null && dev.getSession() != null) {
                            int count;
                            try {
                                count = Integer.parseInt(FaceSearchView.getNameEditField(FaceSearchView.this).getText().toString());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                count = 0;
                            }
                            int iType = 0;
                            for (ComboItem item : eventTypeItems) {
                                if (item.bchecked) {
                                    iType = item.iItemValue;
                                }
                            }
                            // The next page repeats the search with the shown times and limit,
                            // passing currentPage and a page size of 0, with the last checked
                            // event type as the filter.
                            if (nameList != null && nameList.size() > 0) {
                                dev.getSession().searchFaceByImage(FaceSearchView.getTitleText(FaceSearchView.this).getText().toString(),
                                        FaceSearchView.getCountText(FaceSearchView.this).getText().toString(), null, 0, 0, 0, count,
                                        FaceSearchView.getSearchMode(FaceSearchView.this), 32, nameList, FaceTextHelper.toFilterKey(iType));
                            } else {
                                byte[] imageData = ImageFileUtil.readBytes(FaceSearchView.getPicturePath(FaceSearchView.this));
                                FaceSearchView.setCropRegion(FaceSearchView.this, ImageFileUtil.getImageSize(FaceSearchView.getPicturePath(FaceSearchView.this)));
                                dev.getSession().searchFaceByImage(FaceSearchView.getTitleText(FaceSearchView.this).getText().toString(),
                                        FaceSearchView.getCountText(FaceSearchView.this).getText().toString(), imageData,
                                        FaceSearchView.getCropRegion(FaceSearchView.this)[0], FaceSearchView.getCropRegion(FaceSearchView.this)[1], 0, count,
                                        FaceSearchView.getSearchMode(FaceSearchView.this), 32, null, FaceTextHelper.toFilterKey(iType));
                            }
                            ipageIndex = FaceSearchView.getSearchMode(FaceSearchView.this);
                        } else {
                            FaceSearchView.setNameAndMode(FaceSearchView.this, "", -1);
                        }
                    }
                }
            }

            @Override
            public void onRefresh() {
                Log.i("info", "~~~~~~~~~~~~~onRefresh;");
            }
        });

        Context context = this.context;
        AbsoluteLayout layout = detailLayout;
        int dUp = R.drawable.common_icon_backtothetop_nor;
        int dDown = R.drawable.common_icon_backtothetop_nor;
        DeviceInfo2 device = deviceInfo;
        // The back-to-top button is placed at x = contentWidth - (buttonMargin + margin) and y =
        // contentHeight - rowHeight - (margin + buttonMargin); with width 720, icon 80 and margin
        // 30, x is 610. Its id 1 routes a tap to scrollToTop.
        int p2 = buttonMargin, p3 = buttonMargin, p4 = buttonMargin, p5 = buttonMargin, p6 = contentWidth - (buttonMargin + margin), p7 = contentHeight - rowHeight - (margin + buttonMargin);

        backToTopButton = createImageButton(context, layout, dUp, dDown, -1,
                false, device, null, p2, p3, p4, p5, p6, p7);

        backToTopButton.setId(1);
        backToTopButton.setVisibility(View.INVISIBLE);
    }

    public void onSearchResult(ServerBase paramServerBase, byte[] data, int start, int length) {
        SearchResultView resultView = faceSearchView;
        if (resultView != null) {
            resultView.onImageData(paramServerBase, data, start, length);
        }
    }
    public int searchIndex;
    public UIImageView groupBackToTopButton;
    public UIImageView recordBackToTopButton;
    public AbsoluteLayout recordLayout;
    public ConstraintLayout detailLayout2;
    public String lastSearchText;
    public final int cellSize;
    public final int defaultMode;
    public final int itemCount;
    public List<ServerMessage.SearchData.SearchResult> personRecords;
    public boolean expanded;
    public ResultAdapter listAdapter;
    public boolean faceLocked;
    public boolean playbackEnabled;
    /**
     * Position of the playing result in groupList: item itemIndex within group groupIndex.
     */
    public int itemIndex;
    public int groupIndex;

    /**
     * Opens the records of one time-grid group as a two-column tile grid under a header showing
     * the group's time and channel line. Clearing the shared callback's tag makes any grid
     * thumbnail reply still under way fail isCurrentTag, which stops the grid's chain. A new chain
     * then starts at the first record of this group without a thumbnail.
     */
    public final void showRecordPage(int groupPosition) {
        groupLayout.setVisibility(View.INVISIBLE);
        FaceGroupItem group = groupList.get(groupPosition);
        setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));
        titleBar.setTitle(getResources().getString(R.string.Configure_Record_RB_Record));
        titleBar.getRightView().setVisibility(View.GONE);

        recordLayout = createLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
        recordLayout.setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));
        recordLayout.setOnTouchListener(interceptTouchListener);

        TextView groupTitleText = createTextView(context, recordLayout, "08:00:00-09:00:00 1", contentWidth - margin * 2, rowHeight, margin, 0, 1);
        groupTitleText.setTextSize(0, (float) getResources().getDimensionPixelSize(R.dimen.text_common_text));
        groupTitleText.setTextColor(getResources().getColor(R.color.common_text_black));
        groupTitleText.getPaint().setFakeBoldText(true);
        groupTitleText.setGravity(16);
        groupTitleText.setText(group.id);
        createTextView(context, recordLayout, "", contentWidth - margin * 2, 1, margin, rowHeight, 1).setBackgroundColor(getResources().getColor(R.color.common_line_ea));

        gridView = new GridView(context);
        // The grid sits below the header row and its 1-pixel line: rowHeight + 1 from the top, and
        // two rows plus that pixel shorter than the content.
        gridView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight * 2 - 1, 0, rowHeight + 1));
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setSelector(R.drawable.info_listview_shape);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        gridView.setPadding(margin, margin, margin, margin);
        recordLayout.addView(gridView);
        listAdapter = new ResultAdapter(getContext(), groupPosition, group.items);
        gridView.setAdapter(listAdapter);

        recordBackToTopButton = createImageButton(context, recordLayout, R.drawable.common_icon_backtothetop_nor, R.drawable.common_icon_backtothetop_nor, -1, false, deviceInfo, null, buttonMargin, buttonMargin, buttonMargin, buttonMargin, contentWidth - (buttonMargin + margin), contentHeight - rowHeight - (margin + buttonMargin));
        recordBackToTopButton.setId(1);
        recordBackToTopButton.setVisibility(View.INVISIBLE);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once the first tile has scrolled away. When
                // scrolling stops, it also shows at the bottom and hides at the top.
                getRecordBackToTopButton(FaceSearchView.this).setVisibility(firstVisibleItem != 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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
            imageCallback.setTag("");
        }

        // first result of the group that has no image yet
        int firstIndex = -1;
        for (int index = 0; index < group.items.size(); index++) {
            if (group.items.get(index).thumbnailData == null) {
                firstIndex = index;
                break;
            }
        }
        if (firstIndex != -1) {
            loadGroupPicture(groupPosition, firstIndex);
        }
    }

    /**
     * Acts like a back press unless isBusy reports true.
     */
    public void refreshIfNeeded() {
        if (isBusy()) {
            return;
        }
        handleBack();
    }

    public void removeOverlay() {
        ViewGroup ll = detailLayout2;
        if (ll != null) {
            ll.removeAllViews();
            detailLayout2 = null;
        }
    }

    /**
     * Builds the track time grid the first time: groups come from buildTimeGroups, all groups are
     * expanded, a tap opens that group's records, and the thumbnail chain starts at the first
     * record of the first group. Later calls only show the grid again. Both paths set viewMode 1,
     * so the right button plays every result in order.
     */
    public final void initResultGrid() {
        if (groupLayout == null) {
            setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));
            titleBar.setTitle(getResources().getString(R.string.FaceFeature_Time));
            titleBar.getRightView().setVisibility(View.VISIBLE);
            titleBar.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.button_playback_play_all_selector));
            viewMode = 1;

            groupLayout = createLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
            groupLayout.setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));

            expandableGrid = new ExpandableGridView(getContext());
            expandableGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight, 0, 0));
            expandableGrid.setCacheColorHint(Color.TRANSPARENT);
            expandableGrid.setGroupIndicator(null);
            expandableGrid.setScrollingCacheEnabled(false);
            expandableGrid.setDividerHeight(0);
            groupLayout.addView(expandableGrid);

            this.buildTimeGroups();

            nameAdapter = new FaceResultAdapter(groupList);
            expandableGrid.setExpandableGridAdapter(nameAdapter);
            expandableGrid.expandAllGroups();

            groupBackToTopButton = createImageButton(context, groupLayout, R.drawable.common_icon_backtothetop_nor, R.drawable.common_icon_backtothetop_nor, -1, false, deviceInfo, null, buttonMargin, buttonMargin, buttonMargin, buttonMargin, contentWidth - (buttonMargin + margin), contentHeight - rowHeight - (margin + buttonMargin));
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

            loadGroupPicture(0, 0);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
            titleBar.setTitle(getResources().getString(R.string.FaceFeature_Search_Result));
            titleBar.getRightView().setVisibility(View.VISIBLE);
            titleBar.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.button_playback_play_all_selector));
            viewMode = 1;
        }
    }

    /**
     * Must run before a page is built. It stores the address, makes this view the session's search
     * listener and caches the device's abilities. faceLocked hides the result-limit row of picture
     * pages, hasAudio adds vehicle and mask options, playbackEnabled follows either playback
     * check, and autoOpen shows the face entry. For an unknown device, only the address and the
     * two search values are stored.
     */
    public void setSearchParams(String address, String lastSearchText, int value) {
        this.address = address;
        this.lastSearchText = lastSearchText;
        this.searchIndex = value;
        DeviceInfo2 info = getPlayerHandle(address, false);
        if (info == null) {
            return;
        }
        listenTo(info);
        if (info.getSession() != null) {
            faceLocked = info.getSession().isFaceLocked(-1);
            hasAudio = info.getSession().isAudioInSupported();
            if (info.getSession().isPlaybackSupported(-1) || info.getSession().isPlaybackAllowed()) {
                playbackEnabled = true;
            } else {
                playbackEnabled = false;
            }
            this.autoOpen = info.getSession().isFaceSupported(-1);
        }
    }

    /**
     * Summarises the attribute choices in the attribute row from SearchConditionManager. Person
     * searches (2) show all or part for persons. Vehicle (3) and combined (4) searches walk the
     * registered target types. A car entry is partial when fewer plate colours are checked than
     * exist or any car item is unchecked; a motor entry is partial when any motor item is
     * unchecked. Each part ends in ';' and the last one is cut, so all cars and one unchecked
     * motor give "Car:All;Motor:Part".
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
                for (ConditionItem info : mListPerson) {

                    if (info.isUnchecked()) {
                        eventValueText.setText(getContext().getString(R.string.Face_Person) + ":" + getContext().getString(R.string.Face_Search_Part));
                        return;
                    }
                }
                eventValueText.setText(getContext().getString(R.string.Face_Person) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL));
                return;
            case 3:
                List<String> selectedList = SearchConditionManager.INSTANCE.getTargetTypes();
                for (String key : selectedList) {
                    if (key.equals("car")) {
                        if (SearchConditionManager.INSTANCE.getSelectedPlateCount() != SearchConditionManager.INSTANCE.getPlateCount()) {
                            sbCondition.append(getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Face_Search_Part) + ";");
                            continue;
                        }
                        List<ConditionItem> mListCar;
                        mListCar = SearchConditionManager.INSTANCE.getCarList();
                        int count = 0;
                        // count reaches the list size only when the loop finds no unchecked item,
                        // which is when all is added.
                        for (ConditionItem info : mListCar) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        if (count == SearchConditionManager.INSTANCE.getCarList().size()) {
                            sbCondition.append(getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";");
                        }

                    } else if (key.equals("motor")) {
                        List<ConditionItem> mListMotor;
                        mListMotor = SearchConditionManager.INSTANCE.getMotorList();
                        int count = 0;
                        for (ConditionItem info : mListMotor) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(R.string.Motorcycle_Or_Bicycle) + ":" + getContext().getString(R.string.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        if (count == SearchConditionManager.INSTANCE.getMotorList().size()) {
                            sbCondition.append(getContext().getString(R.string.Motorcycle_Or_Bicycle) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";");
                        }
                    }
                }

                String strCondition = sbCondition.toString();


                if (!TextUtils.isEmpty(strCondition)) {
                    strCondition = strCondition.substring(0, strCondition.lastIndexOf(";"));
                }
                eventValueText.setText(strCondition);
                break;
            case 4:
                List<String> mListCondition = SearchConditionManager.INSTANCE.getTargetTypes();
                int count = 0;
                for (String key : mListCondition) {
                    if (key.equals("male,female")) {
                        List<ConditionItem> personList;
                        personList = SearchConditionManager.INSTANCE.getPersonList();
                        count = 0;
                        for (ConditionItem info : personList) {
                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(R.string.Face_Person) + ":" + getContext().getString(R.string.Face_Search_Part) + ";");
                                break;
                            }
                            count++;
                        }
                        if (count == SearchConditionManager.INSTANCE.getPersonList().size()) {
                            sbCondition.append(getContext().getString(R.string.Face_Person) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";");

                        }

                    } else if (key.equals("car")) {
                        if (SearchConditionManager.INSTANCE.getSelectedPlateCount() != SearchConditionManager.INSTANCE.getPlateCount()) {
                            sbCondition.append(getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Face_Search_Part) + ";");
                            continue;
                        }
                        List<ConditionItem> mListCar;
                        mListCar = SearchConditionManager.INSTANCE.getCarList();
                        count = 0;
                        for (ConditionItem info : mListCar) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        if (count == SearchConditionManager.INSTANCE.getCarList().size()) {
                            sbCondition.append(getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";");
                        }

                    } else if (key.equals("motor")) {
                        List<ConditionItem> mListMotor;
                        mListMotor = SearchConditionManager.INSTANCE.getMotorList();
                        count = 0;
                        for (ConditionItem info : mListMotor) {

                            if (info.isUnchecked()) {
                                sbCondition.append(getContext().getString(R.string.Motorcycle_Or_Bicycle) + ":" + getContext().getString(R.string.Face_Search_Part) + ";");
                                break;
                            }
                            count++;

                        }
                        if (count == SearchConditionManager.INSTANCE.getMotorList().size()) {
                            sbCondition.append(getContext().getString(R.string.Motorcycle_Or_Bicycle) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";");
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
     * Opens the full-screen playback of one result and keeps itemIndex and groupIndex so the
     * callbacks can walk groupList. Only one playback view exists at a time; a call while one is
     * open does nothing. A time that fails to parse leaves 0. Once the view is added, previous and
     * next are set for the starting position.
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
        int channel = info.getSession().getChannelIndex(Channel.parse(result.channelId.replace("{", "").replace("}", ""))) - 1;
        SimpleDateFormat format = GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss");
        long startTime = 0L;
        long endTime;
        try {
            startTime = format.parse(result.startTime).getTime();
            endTime = format.parse(result.endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            endTime = 0L;
        }
        faceSearchView = new SearchResultView(getContext(), null);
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
                // At the end of a group, playback moves to the next group with itemIndex -1, so
                // onNext's pre-increment plays item 0. At the end of the last group, the end state
                // is shown instead.
                final List<ServerMessage.SearchData.SearchResult> items = groups.get(getGroupIndex(FaceSearchView.this)).items;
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
                    setItemIndex(FaceSearchView.this, -1);
                }
                onNext();
            }

            @Override
            public void onReplay() {
                // Replay starts over at group 0, item 0, when the first group has results.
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
                // Walking forward with groups of sizes [2, 3]: at group 0, item 1, playback moves
                // to group 1 with item -1, and ++ plays item 0. At group 1, item 2, nothing
                // happens.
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
                if (getItemIndex(FaceSearchView.this) == 0 && getGroupIndex(FaceSearchView.this) == 0) {
                    return;
                }
                List<ServerMessage.SearchData.SearchResult> items = FaceSearchView.this.groupList.get(getGroupIndex(FaceSearchView.this)).items;
                // Walking back from item 0 moves to the previous group and sets itemIndex to its
                // size, so the pre-decrement plays its last item. At group 0, item 0, nothing
                // happens.
                if (getItemIndex(FaceSearchView.this) == 0) {
                    decrementGroupIndex(FaceSearchView.this);
                    items = FaceSearchView.this.groupList.get(getGroupIndex(FaceSearchView.this)).items;
                    setItemIndex(FaceSearchView.this, items.size());
                }
                playResult(FaceSearchView.this, items.get(decrementItemIndex(FaceSearchView.this)));
                updatePlayPosition(FaceSearchView.this, getItemIndex(FaceSearchView.this), items.size(), getGroupIndex(FaceSearchView.this), FaceSearchView.this.groupList.size());
            }
        });
        addView(faceSearchView);
        List<FaceGroupItem> groups = this.groupList;
        if (groups != null && groups.size() > groupIndex) {
            layoutFaceGroup(itemIndex, this.groupList.get(groupIndex).items.size(), groupIndex, this.groupList.size());
        }
    }
    /**
     * Plate list choices of a vehicle search. Plate searches and type-7 saved items send this
     * list.
     */
    public ArrayList<ComboItem> plateMatchItems;
    public TextView endTimeLabel;
    public TextView endTimeValue;
    public TextView endTimeArrow;
    public AbsoluteLayout bottomLayout;
    public int imageAreaHeight;
    public AbsoluteLayout absLayoutB;
    public TextView plateMatchValue;
    public final int cellGap;
    public boolean returnToSearchList;
    public final int maxSaveCount;
    public int columnCount;

    /**
     * Builds the plate-list row only for vehicle searches (searchType2 3). All starts checked, and
     * the allow, block, temporary and unknown lists start unchecked; their keys go to plate
     * searches and saved items as plateMatchItems. The row starts half a margin below top, and
     * that start is returned. Other sub-types add nothing and return top.
     */
    public final int layoutPlateMatch(AbsoluteLayout absoluteLayout, DeviceInfo2 deviceInfo2, int top, int valueWidth, int arrowSize) {
        ArrayList arrayList = new ArrayList<>();
        if (searchType2 == 3) {
            int rowTop = top + margin / 2;
            ComboBaseItem allItem = new ComboItem();
            allItem.iItemValue = 21;
            allItem.iStrOtherValue = "plateMatchAll";
            allItem.iItemString = getResources().getString(R.string.Configure_Alarm_Trigger_ALL);
            allItem.bchecked = true;
            arrayList.add(allItem);
            ComboBaseItem whiteListItem = new ComboItem();
            whiteListItem.iItemValue = 13;
            whiteListItem.iStrOtherValue = "plateMatchWhiteList";
            whiteListItem.iItemString = getResources().getString(R.string.Face_Plate_Match) + "-"
                    + getResources().getString(R.string.Live_FaceFeature_Allow);
            whiteListItem.bchecked = false;
            arrayList.add(whiteListItem);
            ComboBaseItem blackListItem = new ComboItem();
            blackListItem.iItemValue = 12;
            blackListItem.iStrOtherValue = "plateMatchBlackList";
            blackListItem.iItemString = getResources().getString(R.string.Face_Plate_Match) + "-"
                    + getResources().getString(R.string.Live_FaceFeature_Reject);
            blackListItem.bchecked = false;
            arrayList.add(blackListItem);
            ComboBaseItem temporaryItem = new ComboItem();
            temporaryItem.iItemValue = 22;
            temporaryItem.iStrOtherValue = "plateMatchTempoeary";
            temporaryItem.iItemString = getResources().getString(R.string.Face_Plate_Match) + "-"
                    + getResources().getString(R.string.Face_Temporary_Plate);
            temporaryItem.bchecked = false;
            arrayList.add(temporaryItem);
            ComboBaseItem strangerItem = new ComboItem();
            strangerItem.iItemValue = 14;
            strangerItem.iStrOtherValue = "plateMatchStranger";
            strangerItem.iItemString = getResources().getString(R.string.Face_Plate_Match) + "-"
                    + getResources().getString(R.string.Face_Strange_Plate);
            strangerItem.bchecked = false;
            arrayList.add(strangerItem);
            this.plateMatchItems = arrayList;
            AbsoluteLayout row = new AbsoluteLayout(this.context);
            row.setLayoutParams(new AbsoluteLayout.LayoutParams(this.contentWidth, this.rowHeight, 0, rowTop));
            row.setBackgroundResource(R.drawable.button_item_line_selector);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlateMatchDialog(FaceSearchView.this);
                }
            });
            absoluteLayout.addView(row);
            createLabel(this.context, row, this.context.getString(R.string.Configure_Alarm_Trigger_Ptz_Type), ContextCompat.getColor(this.context, R.color.common_text_black), this.context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 19, -2, this.rowHeight, this.margin, 0, 1);
            // The value label is valueWidth wide and right-aligned. It ends one margin before the arrow
            // icon, which sits one margin from the right edge.
            this.plateMatchValue = createLabel(this.context, row, this.context.getString(R.string.Configure_Alarm_Trigger_ALL), ContextCompat.getColor(this.context, R.color.common_text_gray), this.context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 21, valueWidth, this.rowHeight, this.contentWidth - this.margin * 2 - arrowSize - valueWidth, 0, 1);
            this.plateMatchValue.setSingleLine();
            this.plateMatchValue.setEllipsize(TextUtils.TruncateAt.END);
            createTextView(this.context, row, "", arrowSize, arrowSize, this.contentWidth - this.margin - arrowSize, (this.rowHeight - arrowSize) / 2, 1).setBackgroundResource(R.drawable.icon_right_arrow_selector);
            return rowTop;
        }
        return top;
    }

    /**
     * nameEdit and plateNumberEdit are the same field; searches and saved items read the plate
     * text through nameEdit. Returns top, the row's own start.
     */
    public final int layoutPlateNumber(AbsoluteLayout absoluteLayout, int top, int labelWidth, int editWidth) {
        AbsoluteLayout row = createLayout(this.context, absoluteLayout, this.contentWidth, this.rowHeight, 0, top);
        row.setBackgroundResource(R.drawable.button_item_line_selector);
        row.setVisibility(View.VISIBLE);
        TextView label = createTextView(this.context, row, getResources().getString(R.string.Face_Plate_Number), labelWidth, this.rowHeight, this.margin, 0, 1);
        label.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_common_text));
        label.setTextColor(getResources().getColor(R.color.common_text_black));
        label.setGravity(19);
        // The edit box is rowHeight minus margin high and placed at margin/2, leaving a margin/2
        // gap above and below. It starts one margin after the labelWidth-wide label.
        this.nameEdit = this.plateNumberEdit = createEditText(getContext(), row, "", editWidth, this.rowHeight - this.margin, labelWidth + this.margin, this.margin / 2, 1, 0);
        this.plateNumberEdit.setSingleLine();
        return top;
    }

    // paramFlags: 0x1 shows the top line, 0x10 the result limit row, 0x100 the filter rows
    public final void buildFaceSection(ViewGroup group,
                                  int mainH, int titleY, int bgColor, int paramFlags) {
        // Columns: the label is 40% of the width minus a margin, values start at 50%, and the
        // limit edit is 60% minus a margin. With width 720 and margin 30 that gives 258, 360 and
        // 402.
        int labelColumnWidth = (int) (contentWidth * 0.4d);
        int labelW = labelColumnWidth - margin;
        int limitEditHeight = getResources().getDimensionPixelSize(R.dimen.screen_size_70px);
        int limitEditTop = (rowHeight - limitEditHeight) / 2;
        int rowX = (int) (contentWidth * 0.5d);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.common_more_icon_size);
        // The limit field takes at most 4 characters with inputType 2, the numeric class.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(4)};
        int valW = ((int) (contentWidth * 0.6d)) - margin;

        // absLayoutB is the whole section inside group. layoutGroup keeps it as the condition
        // page, and layoutButtons places the buttons in it.
        absLayoutB = createLayout(context, group, contentWidth, mainH, 0, titleY);
        AbsoluteLayout layMain = createLayout(context, absLayoutB, contentWidth, -2, 0, 0);
        layMain.setBackgroundColor(0);

        AbsoluteLayout scrollContent = createLayout(context, layMain, contentWidth, margin, 0, titleY);
        scrollContent.setBackgroundColor(0);

        TextView lineTop = createTextView(context, layMain, "", contentWidth, 2, 0, -2, 1);
        lineTop.setBackgroundColor(getResources().getColor(R.color.common_line_ea));

        if ((paramFlags & 1) != 1) {
            lineTop.setVisibility(8);
        }

        TextView labelLimit = createLabel(getContext(), layMain,
                getResources().getString(R.string.FaceFeature_Result_Limit_Num),
                getResources().getColor(R.color.common_text_black),
                getResources().getDimensionPixelSize(R.dimen.text_common_text),
                19, labelW, rowHeight, margin, 0, 1);

        if ((paramFlags & 16) != 16)
            labelLimit.setVisibility(8);

        EditText limitEdit = createEditText(getContext(), layMain, "0", valW, limitEditHeight,
                labelW + margin,
                limitEditTop,
                1, 1);
        limitNumEdit = limitEdit;
        limitEdit.setEllipsize(TextUtils.TruncateAt.END);
        limitEdit.setFilters(inputFilters);
        limitEdit.setInputType(2);
        limitEdit.setPadding((GlobalUnit.screenWidth * 5) / 640, 0, 0, 0);

        // Rows stack from 0. The limit row takes one row when shown, and filter sections add half
        // a margin of gap. The start and end rows follow, each adding rowHeight to the running
        // top.
        int rowTopLimit = 0;
        if ((paramFlags & 16) == 16)
            rowTopLimit += rowHeight;
        else
            limitEdit.setVisibility(8);

        TextView lineBottom = createTextView(context, layMain, "", contentWidth, 2, 0, rowTopLimit - 2, 1);
        lineBottom.setBackgroundColor(getResources().getColor(R.color.common_line_ea));

        if ((paramFlags & 16) != 16) {
            lineBottom.setVisibility(8);
        }

        int rowTopStart = rowTopLimit;
        if ((paramFlags & 256) == 256) {
            rowTopStart = rowTopLimit + margin / 2;
        }

        // Today's date seeds both time rows, which turn it into 00:00:00 and 23:59:59 of that day.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        int rowBottomStart = addStartTimeRow(layMain, rowTopStart, rowX, iconSize, labelW, today) + rowHeight;

        if ((paramFlags & 256) != 256 || fromSearchList) {
            TextView line = createTextView(context, layMain, "",
                    contentWidth, 2, 0, rowBottomStart - 2, 1);
            line.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
        } else {
            TextView line = createTextView(context, layMain, "",
                    contentWidth - margin * 2, 2, margin, rowBottomStart - 2, 1);
            line.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
        }

        int rowBottomEnd = layoutEndTimeRow(layMain, rowBottomStart, rowX, iconSize, labelW, today) + rowHeight;
        DeviceInfo2 device = getPlayerHandle(address, Boolean.FALSE);
        boolean flag = false;

        // With filter rows, type-7 devices add the plate list and plate number for vehicles. Other
        // devices, unless the page came from the search list, add camera, event type, target and
        // attribute rows, plate colour and mask for vehicles, and temperature for face searches on
        // thermal devices. The search-list case adds only the event-type spinner.
        if ((paramFlags & 256) == 256) {
            DeviceInfo2 deviceInfo = getPlayerHandle(address, Boolean.TRUE);

            if (deviceInfo.getDeviceType() == 7) {
                if (searchType2 == 3) {
                    int platePanelY = layoutPlateMatch(layMain, device, rowBottomEnd, rowX, iconSize) + rowHeight;
                    TextView separator = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                            margin, platePanelY - 2, 1);
                    separator.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
                    rowBottomEnd = layoutPlateNumber(layMain, platePanelY, labelW, valW);
                    flag = true;
                }
            } else if (!fromSearchList) {
                layMain.setBackgroundColor(getResources().getColor(R.color.common_content_gray_bg));
                int cameraEnd = layoutCameraRow(layMain, device, rowBottomEnd, rowX, iconSize);

                int triggerEnd = buildTriggerRow(layMain, device, cameraEnd, rowX, iconSize);

                if (searchType2 == 3 || searchType2 == 4) {
                    int targetLine = triggerEnd + rowHeight;
                    TextView line = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                            margin, targetLine - 2, 1);
                    line.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
                    triggerEnd = addTargetRow(layMain, device, targetLine, rowX, iconSize, labelW, valW);
                }

                if (searchType2 == 2 || searchType2 == 3 || searchType2 == 4) {
                    int attrLine = triggerEnd + rowHeight;
                    TextView line = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                            margin, attrLine - 2, 1);
                    line.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
                    triggerEnd = addEventAttributeRow(layMain, attrLine, rowX, iconSize, searchType2);
                }

                int attrEnd = triggerEnd;
                if (searchType2 == 3 || searchType2 == 4) {
                    // Vehicle conditions start half a margin lower to mark a new block.
                    int carPanelY = attrEnd + rowHeight + margin / 2;
                    int plateEnd = carPanelY;
                    if (deviceInfo.getSession() != null && deviceInfo.getSession().supportsPlateColor()) {
                        int carEnd = addPlateColorRow(layMain, device, carPanelY, rowX, iconSize, labelW, valW);
                        plateEnd = carEnd + rowHeight;
                        TextView line = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                                margin, plateEnd - 2, 1);
                        line.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
                    }
                    if (hasAudio) {
                        plateEnd = addWearMaskRow(layMain, plateEnd, labelW);
                    }
                    attrEnd = plateEnd;
                }

                int tempEnd = attrEnd;
                if (searchType2 == 1 && device.getSession().isThermalSupported(0)) {
                    int rowIconSize = getResources().getDimensionPixelSize(R.dimen.screen_size_92px);
                    int tempRowVisible = addTemperatureLabelRow(layMain, attrEnd + rowHeight, rowIconSize);
                    tempEnd = addTemperatureSpinner(layMain, device, tempRowVisible, rowIconSize);
                }
                rowBottomEnd = tempEnd;
                flag = true;
            } else {
                int deviceIcon = getResources().getDimensionPixelSize(R.dimen.screen_size_92px);
                TextView separator = createTextView(context, layMain, "", contentWidth, 2, 0, rowBottomEnd - 2, 1);
                separator.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
                rowBottomEnd = addEventTypeRow(layMain, device, rowBottomEnd, deviceIcon);
                flag = true;
            }
        }

        // flag marks that filter rows were added, so a full-width line closes them.
        if (flag) {
            TextView separator = createTextView(context, layMain, "", contentWidth, 2, 0, rowBottomEnd - 2, 1);
            separator.setBackgroundColor(getResources().getColor(R.color.common_line_ea));
        }

        // The sensitivity row appears only when bit 0 of the flags is set, which is the case on
        // picture pages.
        addSimulatorRow(layMain, rowBottomEnd, rowX, iconSize, paramFlags);
        layoutButtons(mainH, paramFlags);
    }

    /**
     * Builds the name search. initView clears the view and sets the sizes first, then the title
     * bar and the name page are built, since the page needs both.
     */
    public void enterSearchMode() {
        searchType = 257;
        initView();
        createTitleBar();
        createNameSearchView();
    }

    /**
     * Places the buttons at the bottom of absLayoutB. With flags exactly 256, a save button takes
     * the bottom slot and the search button moves one button and margin up; height 1000, button 90
     * and margin 30 put save at 880 and search at 760. Saving opens the name dialog while fewer
     * than ten searches are saved. Search runs a list search.
     */
    public final void layoutButtons(int height, int flags) {
        int buttonMargin = context.getResources().getDimensionPixelSize(R.dimen.common_margin_15);
        int buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.common_rectangle_button_height);
        int buttonTop = (height - buttonHeight) - buttonMargin;
        if (flags == 256) {
            TextView saveButton = createLabel(getContext(), absLayoutB, context.getString(R.string.FaceFeature_Save_Search), ContextCompat.getColor(context, R.color.common_button_text_blue_unpressed), context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 17, contentWidth - (buttonMargin * 2), context.getResources().getDimensionPixelSize(R.dimen.common_rectangle_button_height), buttonMargin, buttonTop, 1);
            saveButton.setBackgroundResource(R.drawable.button_rectangle_white_selector);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSavedSearches(FaceSearchView.this) == null || getSavedSearches(FaceSearchView.this).size() < 10) {
                        showResultPanel(FaceSearchView.this);
                    } else {
                        FaceSearchView faceSearchView = FaceSearchView.this;
                        faceSearchView.showToast(getContext2(faceSearchView), getContext2(FaceSearchView.this).getString(R.string.Face_Search_Save_Max_Num_Tip));
                    }
                }
            });
            buttonTop = (height - (buttonHeight * 2)) - (buttonMargin * 2);
        }
        TextView searchButton = createLabel(getContext(), absLayoutB, context.getString(R.string.FaceFeature_Start_Search), ContextCompat.getColor(context, R.color.button_rectangle_white_text_selector), context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 17, contentWidth - (buttonMargin * 2), context.getResources().getDimensionPixelSize(R.dimen.common_rectangle_button_height), buttonMargin, buttonTop, 1);
        searchButton.setBackgroundResource(R.drawable.button_rectangle_blue_selector);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNameShown(FaceSearchView.this, false);
            }
        });
    }

    public void setCallback(ActionCallback actionCallback) {
        this.callback = actionCallback;
    }

    public void setFacePath(String path) {
        this.facePath = path;
    }

    @Override
    public void onOptionSelected(int option) {
        // Handles results of form pages that share SearchFormState. Option 8 saves the conditions
        // under the entered name, refusing an empty or taken name. Option 9 applies a custom
        // temperature range to the temperature spinner. The state is cleared after a save attempt,
        // after a range is applied and when a bound is missing.
        if (8 == option) {
            String name = SearchFormState.getName();
            if (name != null && name.length() > 0) {
                if (isSearchNameExists(name)) {
                    showToast(this.context, this.context.getString(R.string.Face_Search_Name_Exist));
                    return;
                }
                SearchFormState.clear();
                if (saveSearchCondition(name)) {
                    showToast(this.context, this.context.getString(R.string.Face_Search_Save_Success));
                } else {
                    showToast(this.context, this.context.getString(R.string.Face_Search_Save_Fail));
                }
            } else {
                showToast(this.context, this.context.getString(R.string.Face_Search_View_Tip));
            }
        } else if (9 == option) {
            DeviceInfo2 playerHandle = getPlayerHandle(address, Boolean.FALSE);
            String minTemperature = SearchFormState.getMinTemperature();
            String maxTemperature = SearchFormState.getMaxTemperature();
            if (TextUtils.isEmpty(minTemperature) || TextUtils.isEmpty(maxTemperature)) {
                SearchFormState.clear();
                return;
            }
            String unitSymbol = "";
            Float minValue = Float.parseFloat(minTemperature);
            Float maxValue = Float.parseFloat(maxTemperature);
            if (minValue.floatValue() > maxValue.floatValue()) {
                Context context = this.context;
                showToast(context, context.getString(R.string.Search_By_Event_Temperature_Tips));
                return;
            }
            if (playerHandle != null && playerHandle.getSession() != null) {
                unitSymbol = ServerIpCamera.temperatureUnitSymbol(playerHandle.getSession().getTemperatureUnit());
            }
            // This formats with one decimal and a dot as separator. For example, 36 and 37.5 become
            // "36.0" and "37.5", joined with a dash and each followed by the unit symbol.
            String minText = String.format(Locale.US, "%.1f", minValue);
            String maxText = String.format(Locale.US, "%.1f", maxValue);
            String rangeText = minText + unitSymbol + "-" + maxText + unitSymbol;
            // The chosen bounds are kept on the selected spinner item, where searches and saves
            // read minTemperature and maxTemperature.
            ComboBaseItem comboItemD = this.temperatureSpinner.getSelectedItem();
            if (comboItemD != null) {
                comboItemD.minTemperature = minText;
                comboItemD.maxTemperature = maxText;
            }
            this.temperatureSpinner.setSelectedText(rangeText);
            SearchFormState.clear();
        }
    }

    /**
     * Builds the picture search page: searchType 256, then the sizes, the title bar and the image
     * preview with its conditions.
     */
    public void enterViewMode() {
        this.searchType = 256;
        initView();
        createTitleBar();
        layoutImagePreview();
    }

    /**
     * Builds the camera choices from the session's channels: the value is the list position, the
     * key is the channel guid in braces, the text is the trimmed name when present, and all start
     * checked. Face-capable devices leave hidden channels out; other devices get one more item for
     * deleted channels. The row starts half a margin below top and, when shown, returns the point
     * half a margin below its bottom: top 400, row 88 and margin 30 give a row at 415 and return
     * 518.
     */
    public final int layoutCameraRow(AbsoluteLayout absoluteLayout, DeviceInfo2 deviceInfo2, int top, int valueWidth, int arrowSize) {
        ArrayList arrayList = new ArrayList<>();
        if (deviceInfo2 != null && deviceInfo2.getSession() != null) {
            List channelList = deviceInfo2.getSession().getChannelList();
            for (int index = 0; index < channelList.size(); index++) {
                ComboBaseItem comboItem = new ComboItem();
                comboItem.iItemValue = index;
                comboItem.iStrOtherValue = "{" + ((ChannelInfo) channelList.get(index)).guid.asString() + "}";
                if (!TextUtils.isEmpty(((ChannelInfo) channelList.get(index)).name)) {
                    comboItem.iItemString = ((ChannelInfo) channelList.get(index)).name.trim();
                }
                comboItem.bchecked = true;
                if (isFaceDeviceSupported(deviceInfo2)) {
                    if (!((ChannelInfo) channelList.get(index)).hidden) {
                        arrayList.add(comboItem);
                    }
                } else {
                    arrayList.add(comboItem);
                }
            }
            if (!isFaceDeviceSupported(deviceInfo2)) {
                ComboBaseItem comboItem2 = new ComboItem();
                comboItem2.iItemValue = arrayList.size();
                comboItem2.iStrOtherValue = "{00000000-0000-0000-0000-000000000000}";
                comboItem2.iItemString = getResources().getString(R.string.Face_Deleted_Chan);
                comboItem2.bchecked = true;
                arrayList.add(comboItem2);
            }
        }
        this.cameraItems = arrayList;
        int halfMargin = margin / 2;
        int rowTop = top + halfMargin;
        AbsoluteLayout row = new AbsoluteLayout(this.context);
        row.setLayoutParams(new AbsoluteLayout.LayoutParams(this.contentWidth, this.rowHeight, 0, rowTop));
        row.setBackgroundResource(R.drawable.button_item_line_selector);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGroupNames(FaceSearchView.this);
            }
        });
        absoluteLayout.addView(row);
        createLabel(this.context, row, this.context.getString(R.string.Configure_Live_CamearName), ContextCompat.getColor(this.context, R.color.common_text_black), this.context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 19, -2, this.rowHeight, this.margin, 0, 1);
        this.cameraValue = createLabel(this.context, row, this.context.getString(R.string.UIPushConfigureView_Open_All), ContextCompat.getColor(this.context, R.color.common_text_gray), this.context.getResources().getDimensionPixelSize(R.dimen.text_common_text), 21, valueWidth, this.rowHeight, (this.contentWidth - (this.margin * 2)) - arrowSize - valueWidth, 0, 1);
        this.cameraValue.setSingleLine();
        this.cameraValue.setEllipsize(TextUtils.TruncateAt.END);
        createTextView(this.context, row, "", arrowSize, arrowSize, this.contentWidth - this.margin - arrowSize, (this.rowHeight - arrowSize) / 2, 1).setBackgroundResource(R.drawable.icon_right_arrow_selector);
        // Face searches on devices without thermal support keep the row invisible and return its
        // top, so the next row takes its place.
        if (searchType2 != 1 || deviceInfo2.getSession().isThermalSupported(0)) {
            rowTop += this.rowHeight + halfMargin;
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.INVISIBLE);
        }
        return rowTop;
    }

    /**
     * Shows the chosen picture scaled to fit above the conditions while keeping its aspect. The
     * image area is the content height less five rows, bottomMargin and two margins; with a height
     * of 1280, rows of 88, bottomMargin 88 and margin 30 that is 1280 - 440 - 88 - 60 = 692. A
     * 1080×1920 picture on a 720-wide screen scales by min(0.667, 0.360) to about 389×692,
     * centred. The conditions below get flags 17, or 1 when faceLocked hides the limit row.
     */
    public final void layoutImagePreview() {
        this.absLayout = createLayout(this.context, this, this.contentWidth, this.contentHeight - this.rowHeight, 0, this.rowHeight);
        int freeHeight = this.contentHeight - (this.rowHeight * 5) - this.bottomMargin;
        this.imageAreaHeight = freeHeight - (this.margin / 2) - (this.margin * 3 / 2);
        int[] size = ImageFileUtil.getImageSize(this.facePath);
        this.imageSize = size;
        float scale = (float) this.contentWidth / size[0];
        float heightScale = (float) this.imageAreaHeight / size[1];
        if (!(scale < heightScale)) {
            scale = heightScale;
        }
        int imageWidth = (int) (size[0] * scale);
        int imageHeight = (int) (size[1] * scale);
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(ImageFileUtil.decodeBitmap(this.facePath));
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, (this.contentWidth - imageWidth) / 2, this.margin / 2));
        this.absLayout.addView(imageView);
        buildFaceSection(this.absLayout, (this.contentHeight - this.imageAreaHeight - this.rowHeight) - this.margin * 3 / 2, this.imageAreaHeight + this.margin * 3 / 2, 4, faceLocked ? 1 : 17);
    }

    /**
     * End-time row; a tap opens the picker for the end through setFaceStatusVisible. endTimeText
     * and endTimeValue are the same view, the one searches read. Returns top.
     */
    public final int layoutEndTimeRow(AbsoluteLayout absoluteLayout, int top, int valueWidth, int arrowSize, int labelWidth, String now) {
        this.endTimeRow = createLayout(this.context, absoluteLayout, this.contentWidth, this.rowHeight, 0, top);
        this.endTimeRow.setBackgroundResource(R.drawable.button_item_line_selector);
        this.endTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceStatusVisible(FaceSearchView.this, false);
            }
        });
        this.endTimeLabel = createTextView(this.context, this.endTimeRow, getResources().getString(R.string.FileManager_EndTime), labelWidth, this.rowHeight, this.margin, 0, 1);
        this.endTimeLabel.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_common_text));
        this.endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_black));
        this.endTimeLabel.setGravity(19);
        this.endTimeText = this.endTimeValue = createTextView(getContext(), this.endTimeRow, "2018-03-21 17:07:00", valueWidth, this.rowHeight, (this.contentWidth - (this.margin * 2)) - arrowSize - valueWidth, 0, 1);
        this.endTimeValue.setGravity(21);
        this.endTimeValue.setTextColor(getResources().getColor(R.color.common_text_gray));
        this.endTimeValue.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_common_text));
        this.endTimeValue.setSingleLine();
        this.endTimeValue.setEllipsize(TextUtils.TruncateAt.END);
        this.endTimeArrow = createTextView(getContext(), this.endTimeRow, "", arrowSize, arrowSize, this.contentWidth - this.margin - arrowSize, (this.rowHeight - arrowSize) / 2, 1);
        this.endTimeArrow.setBackgroundResource(R.drawable.icon_right_arrow_selector);
        // end of the selected day
        this.endTimeValue.setText(now.substring(0, 11) + "23:59:59");
        return top;
    }
    public ConstraintLayout bottomPanel;
    public UIImageView backToTopButton3;
    public boolean noMorePages;
    public ViewPager detailPager;
    /**
     * Detail adapter chosen by showDetailView on first use; picture replies update its items.
     */
    public FaceDetailAdapter controller;

    /**
     * Opens the detail pager at index. The adapter is chosen once, when the layout is first built.
     * For event searches it is the server-type-7 adapter, the snapshot adapter when the first
     * result is a snapshot, or the compare adapter otherwise; name and picture searches have their
     * own adapters. Later calls reuse the adapter with new data. Each page change requests that
     * result's picture unless isBusy, and a tap plays the result.
     */
    public final void showDetailView(final List<ServerMessage.SearchData.SearchResult> resultList, final int index) {
        titleBar.setTitle(getResources().getString(R.string.Configure_UI_Detail));
        if (detailLayout2 == null) {
            detailLayout2 = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_face_search_detail, this, false);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight, 0, rowHeight);
            detailLayout2.setLayoutParams(params);
            addView(detailLayout2);
            detailPager = (ViewPager) detailLayout2.findViewById(R.id.vpFaceDetailPager);
            if (searchType == 258) {
                DeviceInfo2 device2 = getPlayerHandle(address, true);
                boolean isSnap = false;
                if (resultList.size() > 0) {
                    ServerMessage.SearchData.SearchResult result = resultList.get(0);
                    isSnap = result.isSnap;
                }
                if (device2 != null && device2.getServerType() == 7) {
                    controller = new ServerDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
                } else if (isSnap) {
                    controller = new SnapDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
                } else {
                    controller = new CompareDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
                }
            } else if (searchType == 257) {
                controller = new ControlDetailAdapter(fromSearchList, isLoading, isPending, searchType2);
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
        controller.setData(resultList);
        controller.refresh();
        detailPager.setCurrentItem(index, false);
        detailPager.clearOnPageChangeListeners();
        detailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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

    /**
     * Plays one result in the open result view, on its channel from its start to its end. Times
     * that fail to parse stay 0, and nothing plays without an open view.
     */
    public final void searchEventTime(final ServerMessage.SearchData.SearchResult result) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss");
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
                    int channelIndex = deviceInfo2.getSession().getChannelIndex
                            (Channel.parse(result.channelId.replace("{", "").replace("}", ""))) - 1;
                    if (getGroupSelector(FaceSearchView.this) != null) {
                        getGroupSelector(FaceSearchView.this).playRecord(getSearchText(FaceSearchView.this),
                                channelIndex, beginDate, endDate);
                    }
                }
            }
        });
    }

    /**
     * Attribute row: a tap opens the attribute page through ARouter, and eventValueText is the
     * summary that updateConditionText later rewrites. The summary starts with all for each part
     * the sub-type covers: persons for 2, cars and motors for 3, all three for 4. Returns its top.
     */
    public final int addEventAttributeRow(AbsoluteLayout parent, final int rowIndex, int startX, int arrowSize, int selectedType) {
        AbsoluteLayout rowLayout = new AbsoluteLayout(context);
        rowLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, rowHeight, 0, rowIndex));
        rowLayout.setBackgroundResource(R.drawable.button_item_line_selector);
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/mine/EventAttributeActivity").withBoolean("skipInterceptor", true).navigation(getContext2(FaceSearchView.this));
            }
        });
        parent.addView(rowLayout);
        createLabel(context, rowLayout, context.getString(R.string.Search_Event_Attribute),
                ContextCompat.getColor(context, R.color.common_text_black),
                context.getResources().getDimensionPixelSize(R.dimen.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.LEFT, ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, margin, 0, 1);
        String attribute = context.getString(R.string.Configure_Alarm_Trigger_ALL);
        switch (selectedType) {
            case 4:
                attribute = getContext().getString(R.string.Face_Person) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";"
                        + getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";"
                        + getContext().getString(R.string.Motorcycle_Or_Bicycle) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL);
                break;
            case 3:
                attribute = getContext().getString(R.string.Face_Car_New) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL) + ";"
                        + getContext().getString(R.string.Motorcycle_Or_Bicycle) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL);
                break;
            case 2:
                attribute = getContext().getString(R.string.Face_Person) + ":" + getContext().getString(R.string.Configure_Alarm_Trigger_ALL);
                break;
            default:

                break;
        }
        eventValueText = createLabel(context, rowLayout, attribute, ContextCompat.getColor(context, R.color.common_text_gray),
                context.getResources().getDimensionPixelSize(R.dimen.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, startX, rowHeight,
                contentWidth - margin * 2 - arrowSize - startX, 0, 1);
        eventValueText.setSingleLine();
        eventValueText.setEllipsize(TextUtils.TruncateAt.END);
        View arrow = createTextView
                (context, rowLayout, "", arrowSize, arrowSize, contentWidth - margin - arrowSize,
                        (rowHeight - arrowSize) / 2, 1);
        arrow.setBackgroundResource(R.drawable.icon_right_arrow_selector);
        return rowIndex;
    }

    /**
     * Opens the group choice page over the name page; viewMode 2 makes the right button select or
     * clear all. The page and its adapter over comboItems are built once. A check change updates
     * the select-all state and the count. Tapping the page title confirms, hides the page and
     * writes the checked names into the group label.
     */
    public final void showGroupSearch() {
        titleBar.setTitle(getResources().getString(R.string.Favorite_Group_Format));
        titleBar.getRightView().setVisibility(View.VISIBLE);
        titleBar.setRightDrawable(ContextCompat.getDrawable(context,
                R.drawable.search_select_image_selector));
        viewMode = 2;
        updateCheckedIndexes();
        if (bottomPanel == null) {
            bottomPanel = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_face_search_by_name_group, this, false);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight, 0, rowHeight);
            addView(bottomPanel, params);
            bottomPanel.setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));
            groupListView = (ListView) bottomPanel.findViewById(R.id.lvFaceGroupList);
            if (comboItems != null) {
                groupAdapter = new FaceGroupAdapter(comboItems);
                groupListView.setAdapter(groupAdapter);
                groupAdapter.setOnCheckChangeListener(new FaceGroupAdapter.OnCheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean allSelected) {
                        getTitleBar(FaceSearchView.this).getRightView().setSelected(allSelected);
                        updateSelectedCount();
                    }
                });
            }
            groupTitleText = (TextView) bottomPanel.findViewById(R.id.tvFaceGroupListTitle);
            groupTitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTitleBar(FaceSearchView.this).setTitle(getResources().getString(R.string.FaceFeature_Search_By_Name));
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
     * Cancels and forgets the timer task and the timer. With nothing armed it does nothing, so
     * replies can call it at any time.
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
     * Single-choice mask filter: all (15, preselected), worn (16) and not worn (17). The selected
     * item's key is what searches and saves send as maskType. Returns its top.
     */
    public final int addWearMaskRow(AbsoluteLayout parent, int rowIndex, int labelWidth) {
        ArrayList maskItems = new ArrayList();
        ComboBaseItem allItem = new ComboItem();
        allItem.iItemValue = 15;
        allItem.iStrOtherValue = "all";
        allItem.bchecked = true;
        allItem.iItemString = getResources().getString(R.string.Configure_Alarm_Trigger_ALL);
        maskItems.add(allItem);
        ComboBaseItem wornItem = new ComboItem();
        wornItem.iItemValue = 16;
        wornItem.iStrOtherValue = "worn";
        wornItem.iItemString = getResources().getString(R.string.ShowMessage_Yes);
        maskItems.add(wornItem);
        ComboBaseItem notWornItem = new ComboItem();
        notWornItem.iItemValue = 17;
        notWornItem.iStrOtherValue = "notWorn";
        notWornItem.iItemString = getResources().getString(R.string.ShowMessage_No);
        maskItems.add(notWornItem);
        attributeSpinner = createSpinner
                (getContext(), parent, contentWidth, rowHeight, 0, rowIndex, 4, getContext().getString(R.string.Wear_Mask), getContext().getString(R.string.Wear_Mask), labelWidth * 2, false, 0);
        attributeSpinner.setMultipleChoiceWithOKBtn(false);
        attributeSpinner.setValues(maskItems);
        attributeSpinner.setMultipleChoice(false);
        attributeSpinner.setSelectedValue(15);
        return rowIndex;
    }

    public final void showFaceList(ArrayList<FaceData> faceList) {
        // A new list layout is built when none is visible, and a hidden one is replaced by a fresh
        // layout on top. Otherwise the shown list is replaced by the given one, which holds every face so far.
        if (listLayout == null || listLayout.getVisibility() != View.VISIBLE) {
            titleBar.setTitle(searchKeyword);
            listLayout =
                    createLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
            listLayout.setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));
            faceResultView = new FaceSearchAdapter(context, PullMode.PULL_FROM_END);
            faceResultView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - rowHeight - bottomMargin, 0, 0));
            faceResultView.setData(faceList);
            listLayout.addView(faceResultView);
            faceResultView.setIXListViewToTopListener(new XListView.IXListViewToTopListener() {
                @Override
                public void onToTop(boolean showTopBtn) {
                    if (showTopBtn) {
                        getPhotoView(FaceSearchView.this).setVisibility(View.VISIBLE);
                    } else {
                        getPhotoView(FaceSearchView.this).setVisibility(View.INVISIBLE);
                    }
                }
            });
            faceResultView.setXListViewListener(new XListView.IXListViewListener() {
                public int lastMode = 1;

                @Override
                public void onLoadMore() {
                    if (getSearchText(FaceSearchView.this) == null) {
                        getSearchTaskView(FaceSearchView.this).stopLoadMore();
                        setNameAndMode(FaceSearchView.this, getSearchText(FaceSearchView.this), -1);
                        return;
                    }
                    // isRunningTask returns hasMorePages, which onFaceInfoLoaded sets once the
                    // last page has come, so pulling stops there.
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
                        // lastMode holds the person page last asked for. When it equals faceType,
                        // that page's reply has not come yet, so no duplicate request goes out.
                        if (lastMode == getCurrentMode(FaceSearchView.this)) {
                            return;
                        }
                        deviceInfo2.getSession().requestFaceList
                                (getHistoryNames(FaceSearchView.this), getSearchKeyword(FaceSearchView.this),
                                        getCurrentMode(FaceSearchView.this), 9);
                        startRefreshTimer(0);
                        lastMode = getCurrentMode(FaceSearchView.this);
                    }
                }

                @Override
                public void onRefresh() {
                    Log.i("info", "~~~~~~~~~~~~~onRefresh;");
                }
            });

            // The back-to-top button sits above the OK bar, hence bottomMargin in its y.
            backToTopButton3 = createImageButton
                    (context, listLayout, R.drawable.common_icon_backtothetop_nor,
                            R.drawable.common_icon_backtothetop_nor, -1, false, deviceInfo, null,
                            buttonMargin, buttonMargin, buttonMargin, buttonMargin,
                            contentWidth - (buttonMargin + margin),
                            contentHeight - rowHeight - bottomMargin - (margin + buttonMargin));
            backToTopButton3.setId(1);

            // The OK bar starts at "(1)" because the first person is preselected. Each tap on a
            // face recounts the selected persons, and OK is disabled at zero.
            final TextView okButton = createLabel(context, listLayout, getResources().getString(R.string.Configure_Alarm_Trigger_OK) + "(1)",
                    getResources().getColor(R.color.common_text_black),
                    getResources().getDimensionPixelSize(R.dimen.text_common_text),
                    Gravity.CENTER, contentWidth, bottomMargin, 0, contentHeight - rowHeight - bottomMargin, 1);
            backToTopButton3.setVisibility(View.INVISIBLE);
            okButton.setBackgroundResource(R.drawable.button_item_line_selector);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK hands the selected persons to showThumbnails, which builds the picture
                    // page for the search.
                    applyFaceList(FaceSearchView.this, getSearchTaskView(FaceSearchView.this).getSelectedList());
                }
            });
            createTextView(getContext(), listLayout, "", contentWidth, 1, 0, contentHeight - rowHeight - bottomMargin - 1, 1).
                    setBackgroundResource(R.drawable.button_item_line_selector);
            faceResultView.setOnFaceImageClickListenre(new FaceSearchAdapter.FaceImageClickListener() {
                @Override
                public void onFaceImageClick(ArrayList<FaceData> faceList) {
                    int selectedCount = 0;
                    for (FaceData data : faceList) {
                        if (data.selected) {
                            ++selectedCount;
                        }
                    }
                    okButton.setEnabled(selectedCount > 0);
                    okButton.setText(getResources().getString(R.string.Configure_Alarm_Trigger_OK) + "(" + selectedCount + ")");
                    okButton.setTextColor(getResources().getColor(selectedCount > 0 ? R.color.common_text_black : R.color.common_text_gray));
                }
            });
            // When the device reported exactly one person, the list confirms that person without
            // waiting for a tap.
            if (autoClickIndex == 1) {
                okButton.performClick();
            }
        } else {
            faceResultView.stopLoadMore();
            if (noMorePages) {
                faceResultView.setPullLoadEnable(false);
            } else {
                faceResultView.setPullLoadEnable(true);
            }
            faceResultView.setData(faceList);
        }
    }

    /**
     * Arms a single 30-second timeout after cancelling any earlier one. The TimerTask runs on the
     * Timer's own thread, so it only sends message 0 or 1 to the handler, which does the view
     * work. Any other mode arms a timer that sends nothing.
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

    /**
     * Plate colour row: attributeItems comes from PlateColorHelper, and a tap opens the colour
     * choice on that list. Callers pass the value width as labelWidth and the arrow size as
     * spinnerWidth. Returns its top.
     */
    public final int addPlateColorRow(AbsoluteLayout parent, DeviceInfo2 device, int rowIndex, int labelWidth, int spinnerWidth, int colorWidth, int paddingSpace) {
        attributeItems = (ArrayList) PlateColorHelper.instance.getPlateColorItems();
        AbsoluteLayout rowLayout = new AbsoluteLayout(context);
        rowLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, rowHeight, 0, rowIndex));
        rowLayout.setBackgroundResource(R.drawable.button_item_line_selector);
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearchInput(FaceSearchView.this);
            }
        });
        parent.addView(rowLayout);
        createLabel(context, rowLayout, context.getString(R.string.License_Plate_Color),
                ContextCompat.getColor(context, R.color.common_text_black),
                context.getResources().getDimensionPixelSize(R.dimen.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.LEFT, ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, margin, 0, 1);
        hintText = createLabel(context, rowLayout, context.getString(R.string.UIPushConfigureView_Open_All),
                ContextCompat.getColor(context, R.color.common_text_gray),
                context.getResources().getDimensionPixelSize(R.dimen.text_common_text),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, labelWidth, rowHeight,
                contentWidth - margin * 2 - spinnerWidth - labelWidth, 0, 1);
        hintText.setSingleLine();
        hintText.setEllipsize(TextUtils.TruncateAt.END);
        View arrow = createTextView
                (context, rowLayout, "", spinnerWidth, spinnerWidth, contentWidth - margin - spinnerWidth, (rowHeight - spinnerWidth) / 2, 1);
        arrow.setBackgroundResource(R.drawable.icon_right_arrow_selector);
        return rowIndex;
    }

    /**
     * Builds the picture page for the confirmed persons: enabledMode 6, nameList refilled with
     * their paths for searchFaces, and touches held so nothing underneath reacts. One person gets
     * a single picture fitted the way layoutImagePreview fits it. Several persons get up to six
     * tiles in three columns and two rows, and a seventh or later person puts a count label over
     * the sixth tile. The conditions follow, with the limit row unless faceLocked.
     */
    public final void showThumbnails(ArrayList<FaceData> faceList) {
        enabledMode = 6;
        if (nameList != null) {
            nameList.clear();
        }
        for (FaceData data : faceList) {
            nameList.add(data.path);
        }
        bottomLayout = createLayout
                (context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.common_content_white_bg));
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
        imageAreaHeight = contentHeight - rowHeight * 5 - bottomMargin - margin / 2 - margin * 3 / 2;
        if (faceList.size() == 1) {
            byte[] data = faceList.get(0).imageData;
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
            int oldW = image.getWidth();
            int oldH = image.getHeight();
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
            buildFaceSection(bottomLayout, contentHeight - imageAreaHeight - rowHeight - margin * 3 / 2, imageAreaHeight + margin * 3 / 2, 4, 1 | (faceLocked ? 0 : 1 << 4));
        } else {
            // Tile size example: with width 720 and margin 30, the padding is 15 and tiles are 220
            // wide. An area of 722 gives a height of 338, above 220 × 1.3 = 286, so the height
            // becomes 286 and the vertical padding (722 - 572) / 3 = 50.
            int itemWidth = (contentWidth - margin * 4) / 3;
            imageAreaHeight = contentHeight - rowHeight * 5 - bottomMargin - margin / 2;
            int facePaddingX = margin / 2;
            int facePaddingY = margin / 2;
            int faceWidth = (contentWidth - facePaddingX * 4) / 3;
            int faceHeight = (imageAreaHeight - facePaddingY * 3) / 2;
            // Keep the thumbnails at an aspect ratio of at most 1.3 (height to width)
            double actualW = faceWidth * 1.3;
            if (faceHeight >= actualW) {
                faceHeight = (int) actualW;
                facePaddingY = (imageAreaHeight - faceHeight * 2) / 3;
            } else {
                faceWidth = (int) (faceHeight / 1.3);
                facePaddingX = (contentWidth - faceWidth * 3) / 4;
            }
            // The area shrinks to the two rows and three paddings actually used, so the conditions
            // start right below the tiles.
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
                    TextView countView = createLabel
                            (getContext(), bottomLayout, GlobalUnit.formatString("...(%s%d%s)", getResources().getString(R.string.FaceFeature_Total),
                                            faceList.size(), getResources().getString(R.string.FaceFeature_Sheet)),
                                    getResources().getColor(R.color.common_content_white_bg),
                                    getResources().getDimensionPixelSize(R.dimen.text_common_text),
                                    Gravity.CENTER, faceWidth, faceHeight, faceWidth * 2 + facePaddingX * 3, facePaddingY * 2 + faceHeight, 1);
                    countView.setBackgroundColor(Color.WHITE);
                    countView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    countView.getBackground().setAlpha(130);
                }
            }
        }

    }

    public TextView titleTextView;
    public TextView hintTextView;
    public ConstraintLayout eventTypeLayout;
    public FaceDialogSpinner faceSpinner;
    public ConstraintLayout targetTypeLayout;
    public TextView faceCountView;
    public EditText searchEdit;
    public TextView eventCountView;
    public final int labelHeight;
    public ExpandableGroupAdapter<String> faceGroupAdapter;
    public ResultAdapter resultAdapter;
    public int selectedChannel;
    public ArrayList<EventSearchSaveItem> savedItems;
    public ArrayList<String> channelIds;

    /**
     * Adapter of the track time grid: one header per group and ten tiles per row. Tiles show the
     * group's thumbnails as they arrive, or the no-image picture.
     */
    public class FaceResultAdapter extends ExpandableGroupAdapter<String> {
        public FaceResultAdapter(List<FaceGroupItem> groups) {
            super(groups);
        }

        @Override
        public int getColumnCount(int groupPosition) {
            return 10;
        }

        @Override
        public View getChildItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            AbsoluteLayout layout;
            // A tile is (width - 2 × itemMargin) / 10 square, with itemMargin = width × 20 / 640;
            // at a width of 720 that gives 22 and 67.
            int itemMargin = (FaceSearchView.getRowCount(FaceSearchView.this) * 20) / 640;
            int imageSize = (FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2)) / 10;
            if (convertView == null) {
                layout = new AbsoluteLayout(FaceSearchView.this.getContext());
                convertView = layout;
                layout.setBackgroundColor(FaceSearchView.this.getResources().getColor(R.color.common_content_white_bg));
                ItemViewHolder holder = new ItemViewHolder();
                holder.imageView = new ImageView(FaceSearchView.this.getContext());
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.cfg_schedule);
                layout.addView(holder.imageView, new AbsoluteLayout.LayoutParams(imageSize, imageSize, 0, 0));
                FaceSearchView.this.createTextView(FaceSearchView.this.getContext(), layout, "", itemMargin + imageSize, itemMargin, 0, imageSize, 1);
                convertView.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            // Positions outside the groups leave the recycled view as it was.
            if (groupPosition >= 0 && groupPosition < groups.size() && childPosition >= 0 && childPosition < ((FaceGroupItem) groups.get(groupPosition)).items.size()) {
                if (((FaceGroupItem) groups.get(groupPosition)).items.get(childPosition).thumbnailData == null) {
                    holder.imageView.setImageResource(R.drawable.no_image);
                } else {
                    byte[] bytes = ((FaceGroupItem) groups.get(groupPosition)).items.get(childPosition).thumbnailData;
                    Bitmap bitmap2 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    holder.imageView.setImageBitmap(bitmap2);
                }
            }
            return convertView;
        }

        @Override
        public View getGroupItemView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            int titleHeight = FaceSearchView.this.getResources().getDimensionPixelSize(R.dimen.screen_size_88px);
            int itemMargin = FaceSearchView.this.getResources().getDimensionPixelSize(R.dimen.screen_size_20px);
            int topOffset = FaceSearchView.this.getResources().getDimensionPixelSize(R.dimen.screen_size_8px);
            int arrowSize = FaceSearchView.this.getResources().getDimensionPixelSize(R.dimen.screen_size_26px);
            if (convertView == null) {
                AbsoluteLayout layout = new AbsoluteLayout(FaceSearchView.this.getContext());
                convertView = layout;
                layout.setBackgroundColor(FaceSearchView.this.getResources().getColor(R.color.common_content_white_bg));
                ItemViewHolder holder = new ItemViewHolder();
                holder.headerView = FaceSearchView.this.createTextView(FaceSearchView.this.getContext(), layout, "", FaceSearchView.getRowCount(FaceSearchView.this), itemMargin / 2, 0, 0, 1);
                holder.headerView.setBackgroundColor(FaceSearchView.this.getResources().getColor(R.color.common_content_white_bg));
                holder.titleView = new TextView(FaceSearchView.this.getContext());
                holder.titleView.setTextSize(0, FaceSearchView.this.getResources().getDimensionPixelSize(R.dimen.text_size_32px));
                holder.titleView.setTextColor(FaceSearchView.this.getContext().getResources().getColor(R.color.common_text_black));
                holder.titleView.getPaint().setFakeBoldText(true);
                holder.titleView.setGravity(19);
                holder.titleView.setSingleLine();
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(holder.titleView, new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2), titleHeight, itemMargin, topOffset));
                int topOffset2 = topOffset + titleHeight;
                holder.dividerView = FaceSearchView.this.createTextView(FaceSearchView.this.getContext(), layout, "", FaceSearchView.getRowCount(FaceSearchView.this), 1, 0, topOffset2, 1);
                holder.dividerView.setBackgroundColor(FaceSearchView.this.getResources().getColor(R.color.common_line_ea));
                int topOffset3 = topOffset2 + 1;
                holder.subtitleView = new TextView(FaceSearchView.this.getContext());
                holder.subtitleView.setTextSize(0, FaceSearchView.this.getResources().getDimensionPixelSize(R.dimen.text_common_text));
                holder.subtitleView.setTextColor(FaceSearchView.this.getContext().getResources().getColor(R.color.common_text_black));
                holder.subtitleView.setGravity(19);
                holder.subtitleView.setSingleLine();
                holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(holder.subtitleView, new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2), titleHeight, itemMargin, topOffset3));
                holder.arrowView = FaceSearchView.this.createTextView(FaceSearchView.this.getContext(), layout, "", arrowSize, arrowSize, FaceSearchView.getRowCount(FaceSearchView.this) - arrowSize - itemMargin, ((titleHeight - arrowSize) / 2) + topOffset3, 1);
                holder.arrowView.setBackgroundResource(R.drawable.icon_right_arrow_selector);
                convertView.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            if (!(groupPosition < 0) && !(groupPosition >= groups.size())) {
                holder.titleView.setText(((FaceGroupItem) groups.get(groupPosition)).name);
                holder.subtitleView.setText(((FaceGroupItem) groups.get(groupPosition)).id);
                // Without a header the divider, subtitle and arrow move up to the top
                if (!((FaceGroupItem) groups.get(groupPosition)).selected) {
                    holder.headerView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.GONE);
                    holder.dividerView.setLayoutParams(new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this), 1, 0, 0));
                    holder.subtitleView.setLayoutParams(new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2), titleHeight, itemMargin, 1));
                    holder.arrowView.setLayoutParams(new AbsoluteLayout.LayoutParams(arrowSize, arrowSize, FaceSearchView.getRowCount(FaceSearchView.this) - arrowSize - itemMargin, ((titleHeight - arrowSize) / 2) + 1));
                } else {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    TextView divider = holder.dividerView;
                    int topOffset4 = titleHeight + topOffset;
                    divider.setLayoutParams(new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this), 1, 0, topOffset4));
                    holder.subtitleView.setLayoutParams(new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2), titleHeight, itemMargin, topOffset4 + 1));
                    holder.arrowView.setLayoutParams(new AbsoluteLayout.LayoutParams(arrowSize, arrowSize, FaceSearchView.getRowCount(FaceSearchView.this) - arrowSize - itemMargin, ((titleHeight - arrowSize) / 2) + topOffset4 + 1));
                }
            }
            return convertView;
        }

        public class ItemViewHolder {
            public TextView arrowView;
            public TextView dividerView;
            public TextView headerView;
            public ImageView imageView;
            public TextView subtitleView;
            public TextView titleView;
        }
    }

    public class FaceImageCallback implements FaceImageLoader.Callback {
        public String tag;
        public PushMessageInfo pushInfo;

        public FaceImageCallback() {
            this.tag = "";
            this.pushInfo = null;
        }

        @Override
        public void onGetFaceImage(final int code, final String tag, final ServerMessage.FaceImage imgObject) {
            AppLog.info("SearchFaceViewLayout-->", "onGetFaceImage code = " + code);
            FaceSearchView.onTimerTick(FaceSearchView.this);
            FaceSearchView.getTimeoutHandler(FaceSearchView.this).post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        if (tag.contains("groupPosition")) {
                            if (!isCurrentTag(tag)) {
                                return;
                            }
                            try {
                                if (imgObject.imageData == null) {
                                    return;
                                }
                                if ((FaceSearchView.getRightLayout(FaceSearchView.this) == null || FaceSearchView.getRightLayout(FaceSearchView.this).getVisibility() == View.INVISIBLE)
                                        && (FaceSearchView.getBottomRightLayout(FaceSearchView.this) == null || FaceSearchView.getBottomRightLayout(FaceSearchView.this).getVisibility() == View.INVISIBLE)) {
                                    return;
                                }
                                // The tag holds both indexes, each after a 14-character key and separated by one character
                                int groupstartPos = tag.indexOf("groupPosition");
                                int childstartPos = tag.indexOf("childPosition");
                                int groupPosition = Integer.valueOf(tag.substring(groupstartPos + 14, childstartPos - 1));
                                int childPosition = Integer.valueOf(tag.substring(childstartPos + 14, tag.length()));
                                if (FaceSearchView.getRightLayout(FaceSearchView.this) == null || FaceSearchView.getRightLayout(FaceSearchView.this).getVisibility() != View.VISIBLE) {
                                    if (FaceSearchView.getBottomRightLayout(FaceSearchView.this) == null || FaceSearchView.getBottomRightLayout(FaceSearchView.this).getVisibility() != View.VISIBLE) {
                                    } else if (FaceSearchView.this.groupList != null) {
                                        FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).thumbnailData = imgObject.imageData;
                                        FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).imageTime = imgObject.imageTime;
                                        FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).targetType = imgObject.targetType;
                                        FaceSearchView.getPagerAdapter(FaceSearchView.this).notifyDataSetChanged();
                                        if (childPosition < FaceSearchView.this.groupList.get(groupPosition).items.size() - 1) {
                                            FaceSearchView.setRangeValues(FaceSearchView.this, groupPosition, childPosition + 1);
                                        }
                                    }
                                } else if (FaceSearchView.this.groupList != null) {
                                    FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).thumbnailData = imgObject.imageData;
                                    FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).imageTime = imgObject.imageTime;
                                    FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).targetType = imgObject.targetType;
                                    FaceSearchView.getFaceItemAdapter(FaceSearchView.this).notifyDataSetChanged();
                                    if (childPosition < FaceSearchView.this.groupList.get(groupPosition).items.size() - 1 && childPosition < 10) {
                                        FaceSearchView.setRangeValues(FaceSearchView.this, groupPosition, childPosition + 1);
                                    } else if (groupPosition < FaceSearchView.this.groupList.size() - 1) {
                                        FaceSearchView.setRangeValues(FaceSearchView.this, groupPosition + 1, 0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (tag.contains("position")) {
                            int posIndex = tag.indexOf("position=");
                            int index = Integer.valueOf(tag.substring(posIndex + 9)).intValue();
                            FaceSearchView.getResultAdapter(FaceSearchView.this).setImageData(index, imgObject.imageData);
                            FaceSearchView.getResultAdapter(FaceSearchView.this).setImageTime(index, imgObject.imageTime);
                            FaceSearchView.getResultAdapter(FaceSearchView.this).setTargetType(index, imgObject.targetType);
                            DeviceInfo2 deviceInfo = FaceSearchView.queryFaceGroup(FaceSearchView.this, FaceSearchView.getSearchText(FaceSearchView.this), Boolean.TRUE);
                            if (deviceInfo != null && deviceInfo.getServerType() == 7 && FaceSearchView.getRetryCount(FaceSearchView.this) != 3) {
                                FaceSearchView.getResultAdapter(FaceSearchView.this).setFeatureData(index, imgObject.featureData);
                                FaceSearchView.getResultAdapter(FaceSearchView.this).setMatchInfo(index, imgObject.matchedName, imgObject.matchedGroup, imgObject.similarity);
                            }
                        } else if (isCurrentTag(tag)) {
                            FaceSearchView.this.hideLoading(FaceSearchView.this);
                            if (imgObject.imageData == null) {
                                return;
                            }
                            ServerMessage.SearchData.SearchResult result = (ServerMessage.SearchData.SearchResult) FaceSearchView.getResultItems(FaceSearchView.this).get(FaceSearchView.getViewPager(FaceSearchView.this).getCurrentItem());
                            result.imageData = new byte[imgObject.imageData.length];
                            result.imageFormat = imgObject.imageFormat;
                            result.imageTime = imgObject.imageTime;
                            result.targetType = imgObject.targetType;
                            result.rectLeft = imgObject.rectLeft;
                            result.rectTop = imgObject.rectTop;
                            result.rectRight = imgObject.rectRight;
                            result.rectBottom = imgObject.rectBottom;
                            result.channelName = imgObject.channelName;
                            result.eventType = imgObject.eventType;
                            result.eventId = imgObject.eventId;
                            System.arraycopy(imgObject.imageData, 0, result.imageData, 0, result.imageData.length);
                            result.featureData = imgObject.featureData;
                            FaceSearchView.getSearchTask(FaceSearchView.this).updateItem(FaceSearchView.getViewPager(FaceSearchView.this).getCurrentItem(), result);
                        }
                    } else if (code == 536871033) {
                        // The face does not exist
                        FaceSearchView searchView = FaceSearchView.this;
                        searchView.hideLoading(searchView);
                        FaceSearchView searchView2 = FaceSearchView.this;
                        searchView2.showToast(searchView2.getContext(), searchView2.getResources().getString(R.string.FaceFeature_FACE_NOT_EXIST));
                    } else if (code == 536871085) {
                        FaceSearchView searchView3 = FaceSearchView.this;
                        searchView3.hideLoading(searchView3);
                        ServerMessage.SearchData.SearchResult result2 = (ServerMessage.SearchData.SearchResult) FaceSearchView.getResultItems(FaceSearchView.this).get(FaceSearchView.getViewPager(FaceSearchView.this).getCurrentItem());
                        result2.noFeature = true;
                        FaceSearchView.getSearchTask(FaceSearchView.this).updateItem(FaceSearchView.getViewPager(FaceSearchView.this).getCurrentItem(), result2);
                    } else {
                        FaceSearchView searchView4 = FaceSearchView.this;
                        searchView4.hideLoading(searchView4);
                    }
                }
            });
        }

        public final boolean isCurrentTag(String value) {
            String current = tag;
            return current != null && value != null && !TextUtils.isEmpty(current) && !TextUtils.isEmpty(value) && tag.equals(value);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void onProgress(int result, String key, int length) {
        }
    }

    public static class FaceTextHelper {
        public static String getTargetTypeName(Context context, String type) {
            if (type.equals("person")) {
                return context.getResources().getString(R.string.Face_Person);
            }
            if (type.equals("car")) {
                return context.getResources().getString(R.string.Face_Car_New);
            }
            if (type.equals("motor") || type.equals("moto")) {
                return context.getResources().getString(R.string.Motorcycle_Or_Bicycle);
            }
            if (type.equals("face")) {
                return context.getResources().getString(R.string.Face_Target_Face);
            }
            if (type.equals("plate")) {
                return context.getResources().getString(R.string.Face_Plate);
            }
            return type.equals("firepoint") ? context.getResources().getString(R.string.Target_Detail_Fire) : "";
        }

        public static String getAlarmTypeName(Context context, String type, boolean isLive, boolean isWhiteList) {
            if (type.equals("faceDetection")) {
                return context.getResources().getString(R.string.FaceFeature_Alarm_Face_Detection);
            }
            if (type.equals("faceMatchWhiteList")) {
                return isLive ? context.getResources().getString(R.string.Face_Match) + "-" + context.getResources().getString(R.string.Face_than) : isWhiteList ? context.getResources().getString(R.string.Face_Match) + "-" + context.getResources().getString(R.string.Face_Recognition_Success) : context.getResources().getString(R.string.Face_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Allow);
            } else if (type.equals("faceMatchBlackList")) {
                return context.getResources().getString(R.string.Face_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Reject);
            } else if (type.equals("faceMatchStranger")) {
                return isLive ? context.getResources().getString(R.string.Face_Match) + "-" + context.getResources().getString(R.string.Face_Missed) : context.getResources().getString(R.string.Face_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Stranger);
            } else if (type.equals("intrusion")) {
                return context.getResources().getString(R.string.PushConfigure_Message_PEA);
            } else {
                if (type.equals("tripwire")) {
                    return context.getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
                }
                if (type.equals("smartEntry")) {
                    return context.getResources().getString(R.string.Face_Smart_Entry);
                }
                if (type.equals("smartLeave")) {
                    return context.getResources().getString(R.string.Face_Smart_Leave);
                }
                if (type.equals("passLine")) {
                    return context.getResources().getString(R.string.Face_Pass_Line);
                }
                if (type.equals("plateDetection")) {
                    return context.getResources().getString(R.string.Face_Plate_Detection);
                }
                if (type.equals("plateMatchWhiteList")) {
                    return context.getResources().getString(R.string.Face_Plate_Match) + "-" + context.getResources().getString(R.string.Face_Recognition_Success);
                } else if (type.equals("plateMatchBlackList")) {
                    return context.getResources().getString(R.string.Face_Plate_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Reject);
                } else if (type.equals("plateMatchStranger")) {
                    return context.getResources().getString(R.string.Face_Plate_Match) + "-" + context.getResources().getString(R.string.Face_Strange_Plate);
                } else {
                    if (type.equals("videoMetadata")) {
                        return context.getResources().getString(R.string.Face_Video_MetaData);
                    }
                    if (type.equals("smartLoitering")) {
                        return context.getResources().getString(R.string.Face_Loitering_Detection);
                    }
                    if (type.equals("smartPvd")) {
                        return context.getResources().getString(R.string.Face_PVD_Detection);
                    }
                    return type.equals("fireDetection") ? context.getResources().getString(R.string.FaceFeature_Alarm_Fire_Detection) : "";
                }
            }
        }

        public static String toFilterKey(int index) {
            switch (index) {
                case 1:
                    return "faceDetection";
                case 2:
                    return "faceMatchWhiteList";
                case 3:
                    return "faceMatchBlackList";
                case 4:
                    return "faceMatchStranger";
                case 6:
                    return "tripwire";
                case 7:
                    return "intrusion";
                default:
                    switch (index) {
                        case 4096:
                            return "byAll";
                        case 4097:
                            return "byWhiteList";
                        case 4098:
                            return "byStrangerList";
                        case 4099:
                            return "byBlackList";
                        default:
                            return null;
                    }
            }
        }
    }


    // ---- Members the pieces of this view call by other names: each reads or sets the field or
    // calls the method that the pieces use for the same thing. ----

    public static Context getContext2(FaceSearchView v) { return v.context; }
    public static Context getViewContext(FaceSearchView v) { return v.context; }
    public static CommonTitleBarView getTitleBar(FaceSearchView v) { return v.titleBar; }
    public static MyScrollView getScrollView(FaceSearchView v) { return v.scrollView; }
    /** The entry page of the event search, taken out of the scroll view while a condition page shows. */
    public static ConstraintLayout getBottomLayout(FaceSearchView v) { return v.bodyLayout; }
    public static ConstraintLayout getBottomPanel(FaceSearchView v) { return v.bottomPanel; }
    /** Height and width of the content under the title bar. */
    public static int getPageMode(FaceSearchView v) { return v.contentHeight; }
    public static int getRowCount(FaceSearchView v) { return v.contentWidth; }
    /** Top of the scroll view: the title bar's height. */
    public static int getYPosition(FaceSearchView v) { return v.faceType2; }
    public static int getMaxCount(FaceSearchView v) { return v.maxCount; }
    /** Lays out the condition page of a search type in group and keeps it as the page back closes. */
    public static void layoutGroup(FaceSearchView v, ViewGroup group, int height, int y, int background, int flags) {
        v.buildFaceSection(group, height, y, background, flags);
        v.conditionLayout = v.absLayoutB;
    }
    /** 1 face, 2 person, 3 vehicle, 4 combined search. */
    public static void setSubMode(FaceSearchView v, int mode) {
        v.searchType2 = mode;
        v.eventSearchType = mode;
        SearchConditionManager.INSTANCE.resetConditions();
    }
    public static LayoutHelper getFaceDetector(FaceSearchView v) { return v.faceLayoutHelper; }
    public static ArrayList<EventSearchSaveItem> getSavedSearches(FaceSearchView v) { return v.savedSearches; }
    public static PushSliderList getSliderList(FaceSearchView v) { return v.sliderList; }
    public static ConstraintLayout getFaceGroupLayout(FaceSearchView v) { return v.rootLayout; }
    public static void resetSearchResults(FaceSearchView v) { v.saveSearches(); }
    public static void setEnabledMode(FaceSearchView v, int mode) { v.enabledMode = mode; }
    public static int getEnabledMode(FaceSearchView v) { return v.enabledMode; }
    /** The page of results asked for last; a reply moves it on. */
    public static int getSearchMode(FaceSearchView v) { return v.currentPage; }
    public static void nextSearchId(FaceSearchView v) { v.currentPage++; }
    public static TextView getTitleText(FaceSearchView v) { return v.startTimeText; }
    public static TextView getCountText(FaceSearchView v) { return v.endTimeText; }
    public static TextView getStartTimeText(FaceSearchView v) { return v.startTimeText; }
    public static TextView getEndTimeText(FaceSearchView v) { return v.endTimeText; }
    public static EditText getNameEditField(FaceSearchView v) { return v.limitNumEdit; }
    public static String getPicturePath(FaceSearchView v) { return v.facePath; }
    public static int[] getCropRegion(FaceSearchView v) { return v.imageSize; }
    public static void setCropRegion(FaceSearchView v, int[] size) { v.imageSize = size; }
    public static boolean isNewSearch(FaceSearchView v) { return v.fromSearchList; }
    /** Set when the device has sent its last page, so no more pages are pulled. */
    public static boolean isSearchRunning(FaceSearchView v) { return v.noMoreData; }
    public static void setSearchRunning(FaceSearchView v, boolean last) { v.noMoreData = last; }
    /** The result list page and its list. */
    public static AbsoluteLayout getLeftLayout(FaceSearchView v) { return v.detailLayout; }
    public static FaceSearchAdapter getResultAdapter(FaceSearchView v) { return v.eventListAdapter; }
    /** The key of replies: the device's address. */
    public static String getSearchText(FaceSearchView v) { return v.address; }
    public static DeviceInfo2 queryFaceGroup(FaceSearchView v, String deviceAddress, Boolean clone) {
        return v.getPlayerHandle(deviceAddress, clone);
    }
    public static void setFaceItems(FaceSearchView v, List<ServerMessage.SearchData.SearchResult> results) { v.showFaceResultList(results); }
    public static void setMatchItems(FaceSearchView v, List<ServerMessage.SearchData.SearchResult> results) { v.searchResults = new ArrayList<>(results); }
    /** Shows the results of a track grouped by day and channel. */
    public static void refreshGroupList(FaceSearchView v) {
        v.groupMode = true;
        v.initResultGrid();
    }
    public final void buildTimeGroups() {
        groupRecords();
        groupList = resultGroups;
    }
    public static void onTimerTick(FaceSearchView v) { v.cancelRefreshTimer(); }
    public static TimeoutHandler getTimeoutHandler(FaceSearchView v) { return v.uiHandler; }
    public static boolean isGroupEnabled(FaceSearchView v) { return v.groupListLoaded; }
    public static boolean isNameEnabled(FaceSearchView v) { return v.allNamesLoaded; }
    /** The groups a name search offers: the device's face groups. */
    public final void refreshGroups() {
        comboItems = groupItems;
        updateSelectedGroupText();
    }
    public static FaceSearchAdapter getSearchTaskView(FaceSearchView v) { return v.faceResultView; }
    public static UIImageView getPhotoView(FaceSearchView v) { return v.backToTopButton3; }
    public static UIImageView getSearchImageView(FaceSearchView v) { return v.backToTopButton; }
    public static UIImageView getGroupBackToTopButton(FaceSearchView v) { return v.groupBackToTopButton; }
    public static UIImageView getRecordBackToTopButton(FaceSearchView v) { return v.recordBackToTopButton; }
    public static ExpandableGroupAdapter<String> getNameAdapter(FaceSearchView v) { return v.nameAdapter; }
    public static ExpandableGroupAdapter<String> getFaceItemAdapter(FaceSearchView v) { return v.nameAdapter; }
    public static ResultAdapter getPagerAdapter(FaceSearchView v) { return v.listAdapter; }
    /** The time-group page and the record page of one group. */
    public static AbsoluteLayout getRightLayout(FaceSearchView v) { return v.groupLayout; }
    public static AbsoluteLayout getBottomRightLayout(FaceSearchView v) { return v.recordLayout; }
    public static void setRangeValues(FaceSearchView v, int groupPosition, int childPosition) { v.loadGroupPicture(groupPosition, childPosition); }
    public static SearchResultView getGroupSelector(FaceSearchView v) { return v.faceSearchView; }
    public static SearchResultView getSearchResultView(FaceSearchView v) { return v.faceSearchView; }
    public static void setSearchResultView(FaceSearchView v, SearchResultView view) { v.faceSearchView = view; v.resultView = view; }
    public static SearchResultView getResultView(FaceSearchView v) { return v.resultView; }
    public static ReentrantLock getPlayLock(FaceSearchView v) { return v.resultLock; }
    public static ReentrantLock getListLock(FaceSearchView v) { return v.listLock; }
    public static int getItemIndex(FaceSearchView v) { return v.itemIndex; }
    public static void setItemIndex(FaceSearchView v, int index) { v.itemIndex = index; }
    public static int incrementItemIndex(FaceSearchView v) { return ++v.itemIndex; }
    public static int decrementItemIndex(FaceSearchView v) { return --v.itemIndex; }
    public static int getGroupIndex(FaceSearchView v) { return v.groupIndex; }
    public static void setGroupIndex(FaceSearchView v, int index) { v.groupIndex = index; }
    public static void incrementGroupIndex(FaceSearchView v) { v.groupIndex++; }
    public static void decrementGroupIndex(FaceSearchView v) { v.groupIndex--; }
    /** Plays a result in the open result view: its channel from the start to the end of the result. */
    public static void playResult(FaceSearchView v, ServerMessage.SearchData.SearchResult result) {
        DeviceInfo2 info = v.getPlayerHandle(v.address, false);
        if (result == null || v.faceSearchView == null || info == null || info.getSession() == null) {
            return;
        }
        int channel = info.getSession().getChannelIndex(Channel.parse(result.channelId.replace("{", "").replace("}", ""))) - 1;
        SimpleDateFormat format = GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            v.faceSearchView.setPlaybackInfo(v.address, channel, format.parse(result.startTime).getTime(), format.parse(result.endTime).getTime());
            v.faceSearchView.play();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public static void updatePlayPosition(FaceSearchView v, int itemIndex, int itemCount, int groupIndex, int groupCount) {
        v.layoutFaceGroup(itemIndex, itemCount, groupIndex, groupCount);
    }
    /** Enables previous and next of the result view for the item's place among the groups. */
    public final void layoutFaceGroup(int itemIndex, int itemCount, int groupIndex, int groupCount) {
        resultView = faceSearchView;
        updatePageButtons(groupIndex, groupCount, itemIndex, itemCount);
    }
    /** The channels whose person images are still awaited, and the next person to fill. */
    public static List<Channel> getFaceList(FaceSearchView v) { return v.eventItems; }
    public static int getCurrentPage(FaceSearchView v) { return v.loadedCount; }
    public static void nextCurrentPage(FaceSearchView v) { v.loadedCount++; }
    public static void applyFaceResults(FaceSearchView v, ArrayList<FaceData> faces) { v.showFaceList(faces); }
    public static void applyFaceList(FaceSearchView v, ArrayList<FaceData> faces) { v.showThumbnails(faces); }
    public static String getSearchKeyword(FaceSearchView v) { return v.searchKeyword; }
    public static ArrayList<String> getHistoryNames(FaceSearchView v) { return v.cameraNameList; }
    /** Pages of persons asked for so far. */
    public static int getCurrentMode(FaceSearchView v) { return v.faceType; }
    /** Set once the persons loaded cover the total the device reported. */
    public static boolean isRunningTask(FaceSearchView v) { return v.hasMorePages; }
    public static void setNameAndMode(FaceSearchView v, String deviceAddress, int page) { v.notifyEmptyResult(deviceAddress, page); }
    public static FaceImageCallback getNameTextAdapter(FaceSearchView v) { return v.faceInfoCallback; }
    public static void setNameTextAdapter(FaceSearchView v, FaceImageCallback callback) { v.faceInfoCallback = callback; }
    public static int getRetryCount(FaceSearchView v) { return v.searchType2; }
    public static int getMaxRetry(FaceSearchView v) { return v.searchType; }
    public static boolean isNameMode(FaceSearchView v) { return v.isNameSearch; }
    public static boolean isSearchLocked(FaceSearchView v) { return v.isEditMode; }
    public static void setResultItems(FaceSearchView v, List<ServerMessage.SearchData.SearchResult> results) { v.resultItems = results; }
    public static void setItemsAt(FaceSearchView v, List<ServerMessage.SearchData.SearchResult> results, int position) { v.showDetailView(results, position); }
    public static List<ServerMessage.SearchData.SearchResult> getResultItems(FaceSearchView v) { return v.resultItems; }
    public static ViewPager getViewPager(FaceSearchView v) { return v.detailPager; }
    public static FaceDetailAdapter getSearchTask(FaceSearchView v) { return v.controller; }
    /** Asks the device for the picture of the result the detail page shows at position. */
    public static void setFaceMode(FaceSearchView v, int position) {
        DeviceInfo2 info = v.getPlayerHandle(v.address, false);
        if (v.resultItems == null || position < 0 || position >= v.resultItems.size() || info == null || info.getSession() == null) {
            return;
        }
        ServerMessage.SearchData.SearchResult result = v.resultItems.get(position);
        if (v.faceInfoCallback == null) {
            v.faceInfoCallback = v.new FaceImageCallback();
        }
        v.faceInfoCallback.setTag(GlobalUnit.formatString("picId=%s,chlId=%s,frameTime=%s", result.snapId, result.channelId, result.snapTime));
        if (info.getServerType() == 7 && v.searchType2 == 3) {
            info.getSession().searchVehicleByKey(String.valueOf(result.snapId), result.channelId, result.snapTime, v.faceInfoCallback);
        } else {
            info.getSession().searchFaceByKey(String.valueOf(result.snapId), result.channelId, result.snapTime, v.faceInfoCallback);
        }
        v.startRefreshTimer(1);
    }
    /** A tap on a detail page plays its result. */
    public static void setPageIndex(FaceSearchView v, int position) {
        v.searchResults = v.resultItems;
        v.playRecord(position);
    }
    /** A tap on a day group of the result grid opens its records. */
    public static void setSearchMode(FaceSearchView v, int groupPosition) { v.showRecordPage(groupPosition); }
    public static void onResultClicked(FaceSearchView v, int position, int groupPosition, ServerMessage.SearchData.SearchResult result) {
        v.startPlayback(position, groupPosition, result);
    }
    public static void onTitleBackClick(FaceSearchView v) { v.handleBack(); }
    public static void onTitleRightClick(FaceSearchView v) { v.handleSelectAction(); }
    public static void showSimulatorDialog(FaceSearchView v) { v.showSensitivityDialog(); }
    public static void setSimilarity(FaceSearchView v, int similarity) { v.similarity = similarity; }
    public static TextView getSensitivityText(FaceSearchView v) { return v.sensitivityText; }
    public static void showTimePicker(FaceSearchView v, boolean start) { v.showTimePicker(start); }
    public static void setFaceStatusVisible(FaceSearchView v, boolean start) { v.showTimePicker(start); }
    public static TextView getCameraText(FaceSearchView v) { return v.cameraValue; }
    public static void loadGroupNames(FaceSearchView v) { v.showCameraDialog(); }
    public static TextView getPlateColorText(FaceSearchView v) { return v.hintText; }
    public static void resetSearchInput(FaceSearchView v) {
        v.plateColorItems = v.attributeItems;
        v.showPlateColorDialog();
    }
    public static TextView getTypeText(FaceSearchView v) { return v.eventTypeText; }
    public static TextView getEventTypeText(FaceSearchView v) { return v.tipText; }
    public static TextView getFaceCountText(FaceSearchView v) { return v.targetText; }
    public static void showTargetDialog(FaceSearchView v) {
        v.faceItems = v.targetItems;
        v.showTargetDialog();
    }
    public static boolean isRecordNameExist(FaceSearchView v, String name) { return v.isSearchNameExists(name); }
    public static boolean saveSearchRecord(FaceSearchView v, String name) { return v.saveSearchCondition(name); }
    public static void setNameShown(FaceSearchView v, boolean track) { v.searchFaces(track); }
    public static void showResultPanel(FaceSearchView v) { v.showSaveDialog(); }
    /** The plate lists to search (all, allowed, blocked, temporary, unknown). */
    public static void showPlateMatchDialog(final FaceSearchView v) {
        new MultiSelectDialog(v.context).setTitle(v.context.getString(R.string.Face_Plate_Match)).setItems(v.plateMatchItems).setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
            @Override
            public void onSelect(List<? extends ComboItem> list) {
                StringBuilder text = new StringBuilder();
                for (ComboItem item : list) {
                    if (item.bchecked) {
                        text.append(text.length() > 0 ? "," : "").append(item.iItemString);
                    }
                }
                v.plateMatchValue.setText(text.length() > 0 ? text.toString() : v.context.getString(R.string.Configure_Alarm_Trigger_ALL));
            }
        }).show();
    }

    @Override
    public ViewActionListener getActionListener() {
        return actionListener;
    }

    /** The sizes of the screen this view fills and of its rows. */
    public void initView() {
        initSize();
        contentWidth = screenWidth;
        contentHeight = screenHeight;
        faceType2 = rowHeight;
        buttonMargin = goTopIconSize;

        iconSize = getResources().getDimensionPixelSize(R.dimen.common_more_icon_size);
        removeAllViews();
    }

    /** Closes the name search bar: the default title shows again. */
    public final void hideViews() {
        defaultTitleLayout.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
    }

    /** Shows the checked channels, or "all" when every channel is checked. */
    public final void updateChannelText() {
        if (channelText == null || channelItems == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        boolean all = true;
        for (ComboItem item : channelItems) {
            if (item.bchecked) {
                text.append(text.length() > 0 ? "," : "").append(item.iItemString);
            } else {
                all = false;
            }
        }
        channelText.setText(all ? getResources().getString(R.string.UIPushConfigureView_Open_All) : text.toString());
    }

    /** The persons of a group of the name list. */
    public final List<ServerMessage.NameList.Member> getGroupMembers(ServerMessage.NameList.Group group) {
        return group.members == null ? new ArrayList<ServerMessage.NameList.Member>() : group.members;
    }

    /** Motorcycles and bicycles are not a target of an IP camera's search. */
    public final boolean isMotorTargetHidden(DeviceInfo2 device) {
        return device == null || device.getServerType() == 7;
    }

    /**
     * The names of the device's list that contain text (case ignored), in list order, of the
     * face groups checked (all groups while the device has sent none).
     */
    public final List<NameSearchAdapter.NameMatch> searchByName(String text) {
        List<NameSearchAdapter.NameMatch> matches = new ArrayList<>();
        if (nameDataList == null || text == null || text.trim().isEmpty()) {
            return matches;
        }
        List<String> groups = new ArrayList<>();
        if (comboItems != null) {
            for (ComboItem group : comboItems) {
                if (group.bchecked) {
                    groups.add(group.iItemString);
                }
            }
        }
        String key = text.trim().toUpperCase();
        for (ServerMessage.TargetList.Target target : nameDataList) {
            boolean inGroup = comboItems == null || target.group.isEmpty() || groups.contains(target.group);
            if (inGroup && target.name != null && target.name.toUpperCase().contains(key)) {
                matches.add(new NameSearchAdapter.NameMatch(target.name, groupNameText == null ? "" : groupNameText.getText().toString(), target.name));
            }
        }
        return matches;
    }

    // ---- The device's search replies (this view is the session's search listener) ----

    /** Sends the session's search replies to this view. */
    public final void listenTo(DeviceInfo2 device) {
        if (device != null && device.getSession() != null) {
            device.getSession().searchCallback = this;
        }
    }

    @Override
    public void onSearchResult(String serverAddress, int result, ServerMessage.SearchData data) {
        onFaceSearchResult(serverAddress, result, data);
    }

    @Override
    public void onFaceGroups(String serverAddress, int result, ServerMessage.FaceListGroups groups) {
        loadFaceGroupList(serverAddress, result, groups);
    }

    @Override
    public void onPlateSearchStatus(String serverAddress, String status, int errorCode) {
        if ("noCard".equals(status) || "noSdCard".equals(status)) {
            notifyNoCardInserted(serverAddress, status, errorCode);
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelRefreshTimer();
                    hideLoading(FaceSearchView.this);
                    showToast(context, getResources().getString(R.string.Playback_Search_NoData));
                }
            });
        }
    }

    @Override
    public void onNameList(String serverAddress, int result, ServerMessage.NameList list) {
        onNameSearchResult(serverAddress, result, list);
    }

    @Override
    public void onPersonnelInfo(String serverAddress, int page, ServerMessage.PersonnelInfoResult result) {
        onFaceInfoLoaded(serverAddress, page, result);
    }

    @Override
    public void onPersonImage(byte[] image, Channel channel) {
        onPersonImageLoaded(image, channel);
    }

    /**
     * The event types of a search type (a row that opens their list): face groups for a face
     * search, intrusion and line crossing for others, plate lists for vehicles.
     */
    public final int buildTriggerRow(AbsoluteLayout layout, DeviceInfo2 device, int top, int valueLeft, int arrowSize) {
        ArrayList<ComboItem> items = new ArrayList<>();
        if (searchType2 == 1 || searchType2 == 4) {
            addItem(items, 2, "faceMatchWhiteList", getResources().getString(R.string.Face_Match) + "-" + getResources().getString(R.string.Live_FaceFeature_Allow));
            addItem(items, 3, "faceMatchBlackList", getResources().getString(R.string.Face_Match) + "-" + getResources().getString(R.string.Live_FaceFeature_Reject));
            addItem(items, 4, "faceMatchStranger", getResources().getString(R.string.Face_Match) + "-" + getResources().getString(R.string.Live_FaceFeature_Stranger));
        }
        if (searchType2 != 1) {
            addItem(items, 7, "intrusion", getResources().getString(R.string.PushConfigure_Message_PEA));
            addItem(items, 6, "tripwire", getResources().getString(R.string.PushConfigure_Message_TRIPWIRE));
        }
        if ((searchType2 == 3 || searchType2 == 4) && hasAudio) {
            addItem(items, 11, "plateDetection", getResources().getString(R.string.Face_Plate_Detection));
        }
        eventTypeItems = items;
        AbsoluteLayout row = createLayout(context, layout, contentWidth, rowHeight, 0, top);
        row.setBackgroundResource(R.drawable.button_item_line_selector);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MultiSelectDialog(context).setTitle(context.getString(R.string.Configure_Alarm_Trigger_Ptz_Type)).setItems(eventTypeItems)
                        .setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
                            @Override
                            public void onSelect(List<? extends ComboItem> list) {
                                StringBuilder text = new StringBuilder();
                                boolean all = true;
                                for (ComboItem item : list) {
                                    if (item.bchecked) {
                                        text.append(text.length() > 0 ? "," : "").append(item.iItemString);
                                    } else {
                                        all = false;
                                    }
                                }
                                tipText.setText(all || text.length() == 0 ? context.getString(R.string.UIPushConfigureView_Open_All) : text.toString());
                            }
                        }).show();
            }
        });
        createLabel(context, row, context.getString(R.string.Configure_Alarm_Trigger_Ptz_Type), ContextCompat.getColor(context, R.color.common_text_black),
                getResources().getDimensionPixelSize(R.dimen.text_common_text), 19, -2, rowHeight, margin, 0, 1);
        tipText = createLabel(context, row, context.getString(R.string.UIPushConfigureView_Open_All), ContextCompat.getColor(context, R.color.common_text_gray),
                getResources().getDimensionPixelSize(R.dimen.text_common_text), 21, valueLeft, rowHeight, contentWidth - margin * 2 - arrowSize - valueLeft, 0, 1);
        tipText.setSingleLine();
        tipText.setEllipsize(TextUtils.TruncateAt.END);
        createArrowView(context, row, "", arrowSize, arrowSize, contentWidth - margin - arrowSize, (rowHeight - arrowSize) / 2, 1);
        return top;
    }

    private static void addItem(List<ComboItem> items, int value, String key, String text) {
        ComboItem item = new ComboItem();
        item.iItemValue = value;
        item.iStrOtherValue = key;
        item.iItemString = text;
        item.bchecked = true;
        items.add(item);
    }

    /** The label row of the body temperature filter; returns its top. */
    public final int addTemperatureLabelRow(AbsoluteLayout layout, int top, int iconSize) {
        createLabel(context, layout, context.getString(R.string.Body_Temperature), ContextCompat.getColor(context, R.color.common_text_black),
                getResources().getDimensionPixelSize(R.dimen.text_common_text), 19, contentWidth - margin * 2, rowHeight, margin, top, 1);
        return top;
    }

    /** The body temperature filter: all, normal, abnormal or a range (36.0 to 37.5 at first). */
    public final int addTemperatureSpinner(AbsoluteLayout layout, DeviceInfo2 device, int top, int padding) {
        ArrayList<ComboItem> items = new ArrayList<>();
        addItem(items, 15, "all", getResources().getString(R.string.Configure_Alarm_Trigger_ALL));
        addItem(items, 18, "normal", getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec));
        addItem(items, 19, "abnormal", getResources().getString(R.string.Information_Abnormal));
        addItem(items, 20, "include", getResources().getString(R.string.Custom_Temperature));
        for (ComboItem item : items) {
            item.bchecked = item.iItemValue == 15;
        }
        ComboItem range = items.get(3);
        range.minTemperature = "36.0";
        range.maxTemperature = "37.5";
        int spinnerTop = top + rowHeight;
        temperatureSpinner = createSpinner(getContext(), layout, contentWidth, rowHeight, 0, spinnerTop, 4, getContext().getString(R.string.Body_Temperature),
                getContext().getString(R.string.Body_Temperature), padding * 2, false, 0);
        temperatureSpinner.setMultipleChoiceWithOKBtn(false);
        temperatureSpinner.setValues(items);
        temperatureSpinner.setMultipleChoice(false);
        temperatureSpinner.setSelectedValue(15);
        return spinnerTop;
    }

    /** The results of one day group as picture tiles with their time; a tap plays the result. */
    public class ResultAdapter extends BaseAdapter {
        public final Context context;
        public final int groupPosition;
        public final List<ServerMessage.SearchData.SearchResult> results;

        public ResultAdapter(Context context, int groupPosition, List<ServerMessage.SearchData.SearchResult> results) {
            this.context = context;
            this.groupPosition = groupPosition;
            this.results = results;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            int itemWidth = Math.max(1, (contentWidth - margin * 3) / 2);
            int itemHeight = itemWidth * 7 / 10;
            int labelHeight = Math.max(1, itemHeight / 5);
            if (view == null) {
                AbsoluteLayout item = new AbsoluteLayout(context);
                item.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                ImageView thumbnail = new ImageView(context);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                item.addView(thumbnail, new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, 0, 0));
                TextView time = createTextView(context, item, "", itemWidth, labelHeight, 0, itemHeight - labelHeight, 1);
                time.setTextColor(Color.WHITE);
                time.setBackgroundColor(0x96000000);
                item.setTag(new View[] {thumbnail, time});
                view = item;
            }
            View[] holder = (View[]) view.getTag();
            ServerMessage.SearchData.SearchResult result = results.get(position);
            if (result.thumbnailData != null) {
                ((ImageView) holder[0]).setImageBitmap(BitmapFactory.decodeByteArray(result.thumbnailData, 0, result.thumbnailData.length));
            } else {
                ((ImageView) holder[0]).setImageResource(R.drawable.no_image);
            }
            ((TextView) holder[1]).setText(result.startTime.length() > 11 ? result.startTime.substring(11) : result.startTime);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    onResultClicked(FaceSearchView.this, position, groupPosition, results.get(position));
                }
            });
            return view;
        }
    }
}
