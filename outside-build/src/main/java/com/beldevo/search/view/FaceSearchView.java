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
import unnamed.FacePagerAdapter;
import unnamed.GlobalUnit;
import unnamed.GroupAdapter;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.NameGridAdapter;
import unnamed.NameSearchAdapter;
import unnamed.SearchController;
import unnamed.SearchRecord;
import unnamed.ServerMessage;
import unnamed.StringRes;
import unnamed.ViewActionListener;

public class FaceSearchView extends BaseView {

    /**
     * Shares the value 7 with modeEventIndex.
     */
    public final int modeEvent = 7;

    // Shows a timeout message when a pending request does not answer in time.
    public class TimeoutHandler extends Handler {
        public TimeoutHandler(){

        }
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Every message cancels the refresh timer first, including values other than 0 and 1,
            // which do nothing else.
            FaceSearchView.this.cancelRefreshTimer();

            if (what != 0) {
                // Message 1 skips the list refresh step and only hides loading and reports the
                // timeout.
                if (what == 1) {
                    FaceSearchView.this.hideLoading(FaceSearchView.this);
                    FaceSearchView faceSearchView = FaceSearchView.this;
                    faceSearchView.showToast(faceSearchView.context,
                            FaceSearchView.this.getResources().getString(StringRes.Application_UI_Operation_Timeout));
                }

            } else {
                // Visibility 0 is View.VISIBLE. The result list's pull-to-refresh is stopped only
                // while the list layout exists and is shown; the loading indicator and timeout
                // toast follow either way.
                if (FaceSearchView.this.listLayout != null && FaceSearchView.this.listLayout.getVisibility() == 0) {

                    faceResultView.stopRefresh();
                }

                FaceSearchView.this.hideLoading(FaceSearchView.this);
                FaceSearchView faceSearchView2 = FaceSearchView.this;
                faceSearchView2.showToast(faceSearchView2.context,
                        FaceSearchView.this.getResources().getString(StringRes.Application_UI_Operation_Timeout));
            }

            super.handleMessage(msg);
        }
    }

    public interface ActionCallback {
        void execute();

    }

    /**
     * Shares the value 6 with modeGroupIndex.
     */
    public final int modeGroup = 6;

    public class FaceData{
        public byte[] imageData;
        public String name;
        public String path;
        public boolean selected = false;
    }

    public class FaceGroupItem {
        public String name = "";
        public String id = "";
        public List<ServerMessage.SearchData.SearchResult> items = new ArrayList<>();
        public boolean selected = false;

    }

    public class ResultComparator implements Comparator<ServerMessage.SearchData.SearchResult> {
        @Override
        public int compare(ServerMessage.SearchData.SearchResult item1, ServerMessage.SearchData.SearchResult item2) {

            // Sorts results by time, earliest first. A null time on the first item throws here.
            return item1.time.compareTo(item2.time);
        }
    }

    public TextView startTimeText;
    public Timer refreshTimer;
    public ArrayList<ComboItem> channelItems;
    public TextView endTimeText;
    public TimerTask refreshTask;
    public ArrayList<ComboItem> similarityItems;
    public TextView channelText;
    public ArrayList<ComboItem> eventItems;
    public TextView similarityText;
    public TextView eventTypeText;
    public TextView filterTimeText;
    public TextView groupText;
    public TextView filterChannelText;
    public AbsoluteLayout timeLayout;
    public TextView filterGroupText;
    public AbsoluteLayout channelLayout;
    public AbsoluteLayout listLayout;
    public TextView filterSimilarityText;
    public FaceResultView faceResultView;
    public AbsoluteLayout resultLayout;
    public int itemHeight;
    public ConstraintLayout filterTimeLayout;
    public MyScrollView scrollView;
    public ConstraintLayout filterChannelLayout;
    public ConstraintLayout conditionLayout;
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
    public FaceImagePanel imagePanel;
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
    public TimeoutHandler uiHandler;
    public TextView cancelView;
    public ImageView clearIcon;
    public ArrayList<ServerMessage.GroupData.Group> groupList;
    public ListView faceList;
    public NameSearchAdapter nameAdapter2;
    public EditText searchInput;
    public ConstraintLayout bottomLayout3;
    public ResultCallback resultCallback;
    public ImageView backIcon;
    public ViewPager resultPager;
    public FacePagerAdapter pagerAdapter;
    public List<ServerMessage.SearchData.SearchResult> searchResults;
    public boolean allNamesLoaded;
    public boolean groupListLoaded;
    public ArrayList<ComboItem> groupItems;
    public ArrayList<Integer> selectedGroupIndexes;
    public ListView groupListView;
    public GroupAdapter groupAdapter;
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
    public ExpandableGridView resultGridView;
    public NameGridAdapter<String> nameGridAdapter;
    public List<FaceGroupItem> faceGroups;
    public boolean isGrouped;
    public GridView faceGridView;
    public FaceGridAdapter faceGridAdapter;
    public FaceDetailView detailView;
    public ReentrantLock resultLock;
    public boolean isPaused;
    public boolean isStopped;
    public boolean isPlaying;
    public boolean isDownloading;
    public String facePhotoPath;
    public ArrayList<ComboItem> timeItems;
    public int pageSize;
    public ArrayList<EventSearchSaveItem> savedSearches;
    public SearchController searchController;
    public int retryCount;
    public ReentrantLock imageLock;
    public ArrayList<FaceData> pendingImages;
    public ArrayList<FaceData> loadedImages;
    public int imageCount;
    public List<SearchRecord> records;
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
        resultCallback = null;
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
        detailView = null;
        resultLock = new ReentrantLock();
        isPaused = false;
        isStopped = false;
        isPlaying = false;
        isDownloading = false;
        // The derived path is <public Pictures dir>/<appFolderName>/face/face.jpg.
        facePhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"
                + GlobalUnit.appFolderName + "/face/face.jpg";
        timeItems = new ArrayList<>();
        // Results are requested 50 per page.
        pageSize = 50;
        savedSearches = null;
        searchController = null;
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
                // Raw ids 0, 1, 2, 8 and 9 are handled; any other id is ignored.
                int id = view.getId();
                if (id != 0) {
                    if (id != 1) {
                        if (id != 2) {
                            if (id != 8) {
                                if (id == 9) {
                                    // Only valid when faceGroups is non-null and its first group
                                    // holds at least one result; otherwise this get(0) throws. It
                                    // always plays the first item of the first group.
                                    ServerMessage.SearchData.SearchResult item = FaceSearchView.this.faceGroups.get(0).items.get(0);
                                    FaceSearchView.this.startPlayback(0, 0, item);
                                }
                            } else {
                                // Id 8 runs a face search with true as its argument.
                                FaceSearchView.this.searchFaces(true);
                            }
                        } else {
                            // Id 2 only records the selection index and triggers no further
                            // action.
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
        // 10000 ms is a 10 second timeout.
        timeoutMs = 10000;
        this.context=context;
        // Created last, after context is set. The no-argument Handler binds to the Looper of the
        // constructing thread, so the view must be built on a thread that has one, normally the
        // main thread.
        uiHandler = new TimeoutHandler();
    }
    public final void createNameSearchView() {
        this.titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_By_Name));
        this.nameSearchView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(LayoutRes.view_face_search_by_name, this, false);
        // The panel sits below the first row. With contentHeight 1000 and rowHeight 100 it is 900
        // tall, placed at y = 100.
        addView(this.nameSearchView, new AbsoluteLayout.LayoutParams(this.contentWidth, this.contentHeight - this.rowHeight, 0, this.rowHeight));
        ConstraintLayout constraintLayout = (ConstraintLayout) this.nameSearchView.findViewById(IdRes.clFaceGroup);
        this.defaultTitleLayout = constraintLayout;
        constraintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Group search opens only after both the name list and the group list have loaded;
                // otherwise a failure toast is shown.
                if (FaceSearchView.this.allNamesLoaded && FaceSearchView.this.groupListLoaded) {
                    FaceSearchView.this.showGroupSearch();
                } else {
                    FaceSearchView.this.showToast(FaceSearchView.this.context, FaceSearchView.this.getResources().getString(StringRes.FaceFeature_Get_GroupOrName_Fail));
                }
            }
        });
        this.groupNameText = (TextView) this.nameSearchView.findViewById(IdRes.tvFaceGroupSel);
        EditText editText = (EditText) this.nameSearchView.findViewById(IdRes.etFaceNameEdit);
        this.searchInput = editText;
        editText.setFocusable(true);
        this.searchInput.setFocusableInTouchMode(true);
        this.searchInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 0 is ACTION_DOWN; every other action is left to the EditText by returning
                // false.
                if (event.getAction() != 0) {
                    return false;
                }
                // Until both the name list and the group list have loaded, the touch is consumed
                // (true) and the keyboard is hidden, so the field never gains focus for typing.
                if (!FaceSearchView.this.allNamesLoaded || !FaceSearchView.this.groupListLoaded) {
                    FaceSearchView.this.showToast(FaceSearchView.this.context, FaceSearchView.this.getResources().getString(StringRes.FaceFeature_Get_GroupOrName_Fail));
                    FaceSearchView.this.hideKeyboard();
                    return true;
                }
                FaceSearchView.this.showSearchInput();
                // Returns false so the EditText still handles the touch and takes focus after the
                // search input is shown.
                return false;
            }
        });
        // The watcher reads bottomLayout3, clearIcon and faceList, which are assigned further
        // down, so no text change may happen before they are set.
        this.searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Visibility 0 is VISIBLE and 8 is GONE. The clear icon is toggled only while the
                // result panel is showing; otherwise its state is left as is.
                if (FaceSearchView.this.bottomLayout3.getVisibility() == 0) {
                    if (s.length() == 0) {
                        FaceSearchView.this.clearIcon.setVisibility(8);
                    } else {
                        FaceSearchView.this.clearIcon.setVisibility(0);
                    }
                }
                List<NameSearchAdapter.NameMatch> matches = FaceSearchView.this.searchByName(s.toString());
                // The adapter is built on the first text change and attached to faceList; later
                // changes only refilter it with updateData. faceList must already be assigned by
                // then.
                if (FaceSearchView.this.nameAdapter2 == null) {
                    FaceSearchView.this.nameAdapter2 = new NameSearchAdapter(matches, s.toString());
                    NameSearchAdapter nameSearchAdapter = FaceSearchView.this.nameAdapter2;
                    nameSearchAdapter.setOnItemSelectListener(new NameSearchAdapter.OnItemSelectListener() {

                        @Override
                        public void onItemSelected(int position, NameSearchAdapter.NameMatch obj) {
                            InputMethodManager imm = (InputMethodManager) FaceSearchView.this.getContext().getSystemService("input_method");
                            // The input method service can be null, in which case the keyboard is
                            // left as it is.
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(FaceSearchView.this.searchInput.getWindowToken(), 0);
                            }
                            // setText fires onTextChanged again, so the list is refiltered with
                            // the chosen name before the face group is created.
                            FaceSearchView.this.searchInput.setText(obj.name);
                            // Moves the cursor to the end of the chosen name, for example position
                            // 5 for a five-character name.
                            FaceSearchView.this.searchInput.setSelection(obj.name.length());
                            FaceSearchView.this.createFaceGroup(obj.name, obj.id, obj.extra);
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
        ImageView imageView = (ImageView) this.nameSearchView.findViewById(IdRes.tvFaceNameClear);
        this.clearIcon = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the text goes through the watcher, which hides the clear icon and
                // refilters with an empty string.
                FaceSearchView.this.searchInput.setText("");
            }
        });
        TextView textView = (TextView) this.nameSearchView.findViewById(IdRes.tvFaceNameCancel);
        this.cancelView = textView;
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FaceSearchView.this.clearSearch();
            }
        });
        ConstraintLayout constraintLayout2 = (ConstraintLayout) this.nameSearchView.findViewById(IdRes.clFaceResult);
        this.bottomLayout3 = constraintLayout2;
        constraintLayout2.setOnTouchListener(interceptTouchListener);
        this.faceList = (ListView) this.nameSearchView.findViewById(IdRes.lvFaceResultList);
        // Runs after every view field above is assigned, so if it changes the text, the watcher
        // finds clearIcon, bottomLayout3 and faceList already set.
        resetSearch();
    }

}
