package com.beldevo.search.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldevo.configure.ComboItem;
import com.beldevo.network.bean.SearchYituSnapImageReq;
import com.beldevo.push.PushSliderList;
import com.beldevo.search.item.EventSearchSaveItem;
import com.beldevo.skin.SwipeMenuLayout;
import com.beldevo.skin.UIImageView;
import com.beldevo.view.CommonTitleBarView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import unnamed.BaseListAdapter;
import unnamed.BaseView;
import unnamed.Channel;
import unnamed.ColorIds;
import unnamed.DeviceConfig;
import unnamed.DeviceInfo2;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.GlobalUnit;
import unnamed.IdRes;
import unnamed.ImageFileUtil;
import unnamed.LayoutHelper;
import unnamed.LayoutRes;
import unnamed.PullMode;
import unnamed.ServerBase;
import unnamed.ServerIpCamera;
import unnamed.ServerMessage;
import unnamed.SharePreferenceManager;
import unnamed.StringRes;

/**
 * Search screen for face, person, vehicle and combined events on one device. It builds the entry
 * page with saved searches, the result list and the name-based face list. Image replies arrive off
 * the UI thread and are posted to uiHandler. listLock guards firstFaces and pendingItems between
 * the two threads.
 */
public class FaceSearchView extends BaseView {

    public ArrayList<ComboItem> eventTypeItems;
    public ArrayList<ComboItem> attributeItems;
    public TextView genderValueView;
    public TextView cameraValue;
    public TextView eventValueText;
    public AbsoluteLayout listLayout;
    public AbsoluteLayout bottomRightLayout;
    public ConstraintLayout faceSearchEntry;
    public MyScrollView scrollView;
    public ConstraintLayout groupContainer;
    public ConstraintLayout bodyLayout;
    public ConstraintLayout carSearchEntry;
    public ConstraintLayout bottomLayout2;
    public ConstraintLayout rootLayout;
    public FaceDialogSpinner attributeSpinner;
    public PushSliderList sliderList;
    public boolean noMoreData;
    public int buttonMargin;
    public int viewMode;
    public UIImageView backToTopButton;
    public int enabledMode;
    public AbsoluteLayout detailLayout;
    public AbsoluteLayout contentLayout;
    public int contentWidth;
    public FaceSearchAdapter eventListAdapter;
    public int contentHeight;
    public int margin;
    public int rowHeight;
    public int faceType2;
    public int topOffset;
    public ActionCallback callback;
    public CommonTitleBarView titleBar;
    public TextView tipText;
    public TextView titleText;
    public String address;
    public final int maxCount;
    public int faceType;
    public boolean hasMorePages;
    public final int modeHome;
    public final int modeSubSearch;
    public final int modeSearchResult;
    public final int modeHomeFromMulti;
    public final int searchTypePerson;
    public SearchHandler uiHandler;
    public FaceImageCallback faceInfoCallback;
    public ArrayList<Integer> checkedIndexes;
    public ArrayList<String> cameraNameList;
    public String searchKeyword;
    public int searchType;
    public int searchType2;
    public boolean fromSearchList;
    public boolean isLoading;
    public boolean isPending;
    public boolean isRefreshing;
    public boolean faceSelected;
    public List<ServerMessage.SearchData.SearchResult> faceResults;
    public BaseListAdapter<String> nameAdapter;
    public GridView faceGridView;
    public SearchResultView faceSearchView;
    public boolean hasAudio;
    public boolean autoOpen;
    public String facePath;
    public ArrayList<ComboItem> cameraItems;
    public ArrayList<EventSearchSaveItem> savedSearches;
    public LayoutHelper faceLayoutHelper;
    public int layoutWidth;
    public ReentrantLock listLock;
    public ArrayList<FaceData> firstFaces;
    public ArrayList<FaceData> pendingItems;
    public int autoClickIndex;
    public List<Channel> eventItems;
    public final int maxImageCount;
    public final int maxCount2;
    public final int bottomMargin;
    public DeviceConfig deviceInfo;
    public int counter;
    public int currentPage;
    public ArrayList<String> nameList;
    public int selectedIndex;
    public Context context;

    public class FaceData {
        public String name;
        public String path;
        public byte[] imageData;
        public boolean selected = false;
    }

    public interface ActionCallback {
        void execute();
    }

    public void onPersonImageLoaded(byte[] imageData, Channel channel) {
        if (enabledMode != 5 && listLayout == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FaceSearchView.onTimerTick(FaceSearchView.this);
                // Only replies for channels still being tracked are used. Removing the channel
                // below means a second reply for the same channel is ignored.
                if (!FaceSearchView.getFaceList(FaceSearchView.this).contains(channel)) {
                    return;
                }
                FaceSearchView.getFaceList(FaceSearchView.this).remove(channel);
                // Taken after the channel check, so a dropped reply never touches the lock. Every
                // path below must release it exactly once.
                FaceSearchView.getListLock(FaceSearchView.this).lock();
                if (FaceSearchView.this.firstFaces.size() > 0) {
                    // On the first page the first face starts out selected. Later pages keep the
                    // existing selection.
                    if (FaceSearchView.getCurrentPage(FaceSearchView.this) == 0) {
                        FaceSearchView.this.firstFaces.get(0).selected = true;
                    }
                    // The lock is held at this point, so this early return must unlock first.
                    // Otherwise the next image reply or page fill would block forever.
                    if (FaceSearchView.getCurrentPage(FaceSearchView.this) >= FaceSearchView.this.firstFaces.size()) {
                        FaceSearchView.getListLock(FaceSearchView.this).unlock();
                        return;
                    }
                    // The image goes to the face at the currentPage cursor, in the order replies
                    // arrive. The channel is only used to check that the reply was expected, not
                    // to pick which face receives it.
                    FaceSearchView.this.firstFaces.get(FaceSearchView.getCurrentPage(FaceSearchView.this)).imageData = imageData;
                    FaceSearchView.this.pendingItems.add(FaceSearchView.this.firstFaces.get(FaceSearchView.getCurrentPage(FaceSearchView.this)));
                    // The cursor moves past the face just filled, so the next reply fills the next
                    // face.
                    FaceSearchView.nextCurrentPage(FaceSearchView.this);
                    hideLoading(FaceSearchView.this);
                    // The whole pending list is applied again on every reply, not only the new
                    // face.
                    FaceSearchView.applyFaceResults(FaceSearchView.this, FaceSearchView.this.pendingItems);
                } else {
                    hideLoading(FaceSearchView.this);
                }
                FaceSearchView.getListLock(FaceSearchView.this).unlock();
            }
        });
    }

    public void initEventSearchView() {
        searchType = 258;
        searchType2 = 0;
        DeviceInfo2 device = getPlayerHandle(address, Boolean.FALSE);
        // Search features depend on the device's version
        if (null != device && null != device.getServer() && GlobalUnit.compareVersions("1_4_2", device.getServer().getFaceVersion(device.getDeviceModel()), "_") <= 0) {
            fromSearchList = false;
            layoutWidth = 7;
        }
        // Equality test, so isLoading is set for exactly version 1_4_3 and no other.
        if (null != device && null != device.getServer() && GlobalUnit.compareVersions(device.getServer().getFaceVersion(device.getDeviceModel()), "1_4_3", "_") == 0) {
            isLoading = true;
        }
        if (null != device && null != device.getServer() && GlobalUnit.compareVersions(device.getServer().getFaceVersion(device.getDeviceModel()), "1_4_4", "_") >= 0) {
            isPending = true;
        }
        // Runs after the plain version checks. For smart analysis devices it forces these flags
        // whatever was set above.
        if (null != device && null != device.getServer() && device.getServer().isSmartAnalysisDevice() && GlobalUnit.compareVersions(device.getServer().getFaceVersion(device.getDeviceModel()), "1_4_0", "_") >= 0) {
            isPending = true;
            isRefreshing = true;
            fromSearchList = false;
        }
        // Attribute search is never offered for device types 7, 12 and 13, even when the server
        // reports support.
        if (null != device && null != device.getServer() && device.getDeviceType() != 7 && device.getDeviceType() != 12 && device.getDeviceType() != 13 && device.getServer().isAttributeSearchSupported()) {
            faceSelected = true;
        }
        // Checked last, so type 7 gets layoutWidth 2 even if the version check above set 7.
        if (null != device && device.getDeviceType() == 7) {
            layoutWidth = 2;
        }
        this.initView();
        initTitleBar();
        titleBar.setTitleText(getResources().getString(StringRes.FaceFeature_Search_By_Event));
        scrollView = (MyScrollView) LayoutInflater.from(context).inflate(LayoutRes.view_face_search_by_event, this, false);
        bodyLayout = scrollView.findViewById(IdRes.clSearchByEventMain);
        // Placed faceType2 below the top and shortened by the same amount, so its bottom stays at
        // contentHeight. Example: 1920 high with faceType2 120 gives height 1800 at y 120.
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - faceType2, 0, faceType2));
        this.addView(scrollView);
        faceSearchEntry = (ConstraintLayout) bodyLayout.findViewById(IdRes.clSearchByEventFace);
        faceSearchEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The face entry does not save a search type, unlike the person, vehicle and
                // combined entries below.
                FaceSearchView.setSubMode(FaceSearchView.this, 1);
                FaceSearchView.getTitleBar(FaceSearchView.this).setTitleText(getResources().getString(StringRes.Face_Search));

                // The bottom layout is taken out of the scroll view before layoutGroup lays out
                // the sub page. Its height is getPageMode minus getYPosition.
                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));
                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        groupContainer = (ConstraintLayout) bodyLayout.findViewById(IdRes.clSearchByEventBody);
        groupContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSearchView.setSubMode(FaceSearchView.this, 2);

                SharePreferenceManager.INSTANCE.saveSearchType(2);

                FaceSearchView.getTitleBar(FaceSearchView.this).setTitleText(getResources().getString(StringRes.Pepole_Search));

                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));
                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        carSearchEntry = (ConstraintLayout) bodyLayout.findViewById(IdRes.clSearchByEventCar);
        carSearchEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSearchView.setSubMode(FaceSearchView.this, 3);

                SharePreferenceManager.INSTANCE.saveSearchType(3);

                FaceSearchView.getTitleBar(FaceSearchView.this).setTitleText(getResources().getString(StringRes.Vehicle_Search));

                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));

                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        bottomLayout2 = (ConstraintLayout) bodyLayout.findViewById(IdRes.clSearchByEventComb);
        bottomLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSearchView.setSubMode(FaceSearchView.this, 4);

                SharePreferenceManager.INSTANCE.saveSearchType(4);

                FaceSearchView.getTitleBar(FaceSearchView.this).setTitleText(getResources().getString(StringRes.Comb_Search));

                FaceSearchView.getScrollView(FaceSearchView.this).removeView(FaceSearchView.getBottomLayout(FaceSearchView.this));

                FaceSearchView.layoutGroup(FaceSearchView.this, FaceSearchView.getScrollView(FaceSearchView.this),
                        FaceSearchView.getPageMode(FaceSearchView.this) - FaceSearchView.getYPosition(FaceSearchView.this), 0,
                        FaceSearchView.getMaxCount(FaceSearchView.this), 256);
            }
        });
        // && binds tighter than ||, so the device test applies only to the Yitu check. Either
        // condition hides the three non-face entries.
        if (fromSearchList || null != device && device.getServer().isYituDevice()) {
            groupContainer.setVisibility(GONE);
            carSearchEntry.setVisibility(GONE);
            bottomLayout2.setVisibility(GONE);
        }
        if (!autoOpen) {
            faceSearchEntry.setVisibility(GONE);
        }
        // Must follow the hiding above. isRefreshing shows all three entries again, and type 7
        // with hasAudio shows the vehicle entry again.
        if (isRefreshing) {
            groupContainer.setVisibility(VISIBLE);
            carSearchEntry.setVisibility(VISIBLE);
            bottomLayout2.setVisibility(VISIBLE);
        } else if (null != device && device.getDeviceType() == 7 && hasAudio) {
            carSearchEntry.setVisibility(VISIBLE);
        }
        // savedSearches must be filled before the size check and before it is handed to the
        // adapter.
        loadSearchItems();
        rootLayout = (ConstraintLayout) bodyLayout.findViewById(IdRes.clSavedSearchCondition);
        sliderList = (PushSliderList) bodyLayout.findViewById(IdRes.lvSavedSearchCondition);
        sliderList.setNeedResetHeight(true);
        // INVISIBLE rather than GONE, so the saved-search area keeps its space when empty.
        if (savedSearches.size() <= 0) {
            rootLayout.setVisibility(View.INVISIBLE);
        }
        // The adapter gets the same list object as savedSearches. Deletions remove from that list
        // and then pass it back through setData.
        faceLayoutHelper = new LayoutHelper(savedSearches);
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
                if (null != faceSearchSaveItem && null != device && null != device.getServer()) {
                    if (null != FaceSearchView.getSavedSearches(FaceSearchView.this)) {
                        // Close the swipe menu before removing the item
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) FaceSearchView.getSliderList(FaceSearchView.this).getChildAt(paramInt);
                        if (null != swipeMenuLayout) {
                            swipeMenuLayout.quickClose();
                        }
                        // Removed by object, not by position.
                        FaceSearchView.getSavedSearches(FaceSearchView.this).remove(faceSearchSaveItem);
                        FaceSearchView.getFaceDetector(FaceSearchView.this).setData(FaceSearchView.getSavedSearches(FaceSearchView.this));
                        FaceSearchView.resetSearchResults(FaceSearchView.this);

                        // Once the last saved search is deleted, its container is hidden.
                        if (FaceSearchView.getSavedSearches(FaceSearchView.this).size() <= 0) {
                            FaceSearchView.getFaceGroupLayout(FaceSearchView.this).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onSearch(int paramInt, EventSearchSaveItem faceSearchSaveItem) {
                if (null != faceSearchSaveItem && null != device && null != device.getServer()) {
                    FaceSearchView.setEnabledMode(FaceSearchView.this, 4);
                    // Any previous loading view is dismissed before a new one is shown.
                    hideLoading(FaceSearchView.this);
                    showLoading(FaceSearchView.getContext2(FaceSearchView.this), FaceSearchView.this,
                            FaceSearchView.getRowCount(FaceSearchView.this), FaceSearchView.getPageMode(FaceSearchView.this), 0, 0);
                    // The sub mode comes from the saved item, so results show in the mode the
                    // search was saved from.
                    FaceSearchView.setSubMode(FaceSearchView.this, faceSearchSaveItem.mSearchEventDetailType);

                    if (device.getDeviceType() == 7) {
                        // On type 7 devices, detail type 3 searches by plate. Every other type
                        // searches with the stored picture.
                        if (faceSearchSaveItem.mSearchEventDetailType == 3) {
                            device.getServer().searchVehicleByPlate(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, faceSearchSaveItem.eventTypelist, faceSearchSaveItem.plate);
                        } else {
                            byte[] imageData = ImageFileUtil.readBytes(FaceSearchView.getPicturePath(FaceSearchView.this));
                            // The crop region is taken from the picture file's size before the
                            // request reads indexes 0 and 1.
                            FaceSearchView.setCropRegion(FaceSearchView.this, ImageFileUtil.getImageSize(FaceSearchView.getPicturePath(FaceSearchView.this)));
                            device.getServer().searchFaceByImage(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, imageData,
                                    FaceSearchView.getCropRegion(FaceSearchView.this)[0], FaceSearchView.getCropRegion(FaceSearchView.this)[1],
                                    faceSearchSaveItem.similarity, faceSearchSaveItem.resultCountLimit, FaceSearchView.getSearchMode(FaceSearchView.this),
                                    32, null, FaceTextHelper.toFilterKey(faceSearchSaveItem.searchEventType));
                        }
                    } else {
                        // Saved searches that are not picture searches go to Yitu snap search or
                        // to plain event record search, depending on the device.
                        if (!FaceSearchView.isNewSearch(FaceSearchView.this)) {
                            if (device.getServer().isYituDevice()) {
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
                                    // device and its server were already checked at the top of
                                    // onSearch, so the unit is always looked up here.
                                    if (null != device && null != device.getServer()) {
                                        temperatureUnit = ServerIpCamera.temperatureUnitSymbol(device.getServer().getTemperatureUnit());
                                    }
                                    // The device expects Celsius, so saved bounds in any other
                                    // unit are converted. A saved bound that is not a number makes
                                    // Float.parseFloat throw NumberFormatException, which is not
                                    // caught here.
                                    if (temperatureUnit.equals("℃")) {
                                        searchYituSnapImageReq.minTemperature = faceSearchSaveItem.minTemperature;
                                        searchYituSnapImageReq.maxTemperature = faceSearchSaveItem.maxTemperature;
                                    } else {
                                        searchYituSnapImageReq.minTemperature = "" + ServerIpCamera.celsiusFromFahrenheit(Float.parseFloat(faceSearchSaveItem.minTemperature));
                                        searchYituSnapImageReq.maxTemperature = "" + ServerIpCamera.celsiusFromFahrenheit(Float.parseFloat(faceSearchSaveItem.maxTemperature));
                                    }
                                } else {
                                    // Without a temperature filter, the request still carries the
                                    // fixed range 36.0 to 37.5.
                                    searchYituSnapImageReq.minTemperature = "36.0";
                                    searchYituSnapImageReq.maxTemperature = "37.5";
                                }
                                device.getServer().searchYituSnapImage(searchYituSnapImageReq);
                            } else {
                                device.getServer().searchEventRecords(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, faceSearchSaveItem.resultCountLimit, faceSearchSaveItem.cameraList, faceSearchSaveItem.eventTypelist, faceSearchSaveItem.personTypeList, faceSearchSaveItem.eventAttributeMessage);
                            }
                        } else {
                            byte[] imageData = ImageFileUtil.readBytes(FaceSearchView.getPicturePath(FaceSearchView.this));
                            FaceSearchView.setCropRegion(FaceSearchView.this, ImageFileUtil.getImageSize(FaceSearchView.getPicturePath(FaceSearchView.this)));
                            device.getServer().searchFaceByImage(faceSearchSaveItem.startTime, faceSearchSaveItem.endTime, imageData,
                                    FaceSearchView.getCropRegion(FaceSearchView.this)[0], FaceSearchView.getCropRegion(FaceSearchView.this)[1],
                                    faceSearchSaveItem.similarity, faceSearchSaveItem.resultCountLimit, FaceSearchView.getSearchMode(FaceSearchView.this),
                                    32, null, FaceTextHelper.toFilterKey(faceSearchSaveItem.searchEventType));
                        }
                    }
                    // Started on every search branch, after the request has been sent.
                    FaceSearchView.this.startRefreshTimer(0);
                }
            }
        });
    }

    public void onFaceInfoLoaded(String deviceAddress, int iInfoPageIndex, ServerMessage.PersonnelInfoResult resultInfo) {
        if (enabledMode != 5 && listLayout == null) {
            return;
        }
        // A missing address ends the search as empty. No device lookup is tried.
        if (null == address) {
            notifyEmptyResult(address, -1);
            return;
        }
        if (listLayout == null && resultInfo.items.size() == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(FaceSearchView.getContext2(FaceSearchView.this), getResources().getString(StringRes.Playback_Search_NoData));
                    hideLoading(FaceSearchView.this);
                }
            });
            // The refresh timer is cancelled on both the empty path and the data path. It is
            // started again only once image requests go out.
            cancelRefreshTimer();
            return;
        }
        cancelRefreshTimer();
        ArrayList<String> afterSearchList = new ArrayList<>();
        ArrayList<ServerMessage.PersonnelInfoResult.Item> resultList = filterByName(resultInfo.items, searchKeyword);
        // firstFaces is filled under the lock because onPersonImageLoaded reads it on the UI
        // thread.
        listLock.lock();
        for (int i = 0; i < resultList.size(); i++) {
            FaceData item = new FaceData();
            item.name = resultList.get(i).name;
            item.path = resultList.get(i).path;
            afterSearchList.add(item.name);
            firstFaces.add(item);
        }
        listLock.unlock();
        // Total corrected for names the keyword filter dropped from this page. Example: totalCount
        // 20, 9 items returned, 6 match, so the result is 20 - 3 = 17.
        autoClickIndex = resultInfo.totalCount - (resultInfo.items.size() - resultList.size());
        // faceType counts pages already requested, at 9 names per page. It is compared before the
        // increment below. Example: faceType 1 with 17 gives 17 >= 9, so hasMorePages becomes
        // false.
        if (autoClickIndex >= faceType * 9) {
            hasMorePages = false;
        } else {
            hasMorePages = true;
        }
        faceType++;
        DeviceInfo2 dev = getPlayerHandle(address, Boolean.FALSE);
        if (dev != null && dev.getServer() != null) {
            for (int i = 0; i < afterSearchList.size(); i++) {
                Channel item = Channel.obtain();
                // The channel is recorded before the request is sent, so it is already in place
                // when the reply arrives.
                eventItems.add(item);
                dev.getServer().requestPersonnelInfoImage(afterSearchList.get(i), item);
                Log.i("info", "~~~~~~~~~~~~~~~~~~~RequestFacePersonnalInfoImage" + item);
            }
            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }

    /**
     * Both arguments are ignored. Every caller gets the same message 0 on uiHandler.
     */
    public final void notifyEmptyResult(String address, int iInfoPageIndex) {
        uiHandler.sendEmptyMessage(0);
    }

    public final void showFaceResultList(List<ServerMessage.SearchData.SearchResult> faceInfoList) {
        // The result page uses the full screen size, not the values set when the entry page was
        // built.
        contentWidth = GlobalUnit.screenWidth;
        contentHeight = GlobalUnit.screenHeight;
        Log.i("info", "itextWIdht:" + getResources().getDimensionPixelSize(DimenIds.screen_size_68px));
        rowHeight = getResources().getDimensionPixelSize(DimenIds.screen_size_88px);
        titleBar.setTitleText(getResources().getString(StringRes.FaceFeature_Search_Result));
        // The track button shows only for search type 257 with exactly one name selected.
        if (searchType == 257 && nameList != null && nameList.size() == 1) {
            titleBar.getRightView().setVisibility(View.VISIBLE);
            titleBar.getRightView().setImageResource(DrawableIds.button_track_selector);
            viewMode = 0;
        } else {
            titleBar.getRightView().setVisibility(View.GONE);
        }
        detailLayout = addAbsoluteLayout(context, this, contentWidth, contentHeight - rowHeight, 0, rowHeight);
        detailLayout.setBackgroundColor(getResources().getColor(ColorIds.common_content_white_bg));
        // An empty listener makes the layout clickable, so taps do not reach the views underneath
        // it.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        // Results with no channel name get the deleted-channel label. This changes the caller's
        // list in place.
        if (searchType == 258 && !fromSearchList) {
            if (faceInfoList != null) {
                for (int i = 0; i < faceInfoList.size(); i++) {
                    if (faceInfoList.get(i).channelName == null) {
                        faceInfoList.get(i).channelName = getResources().getString(StringRes.Face_Deleted_Chan);
                    }
                }
            }
        }
        // dev is used below without a null check, so a handle must exist for address.
        DeviceInfo2 dev = getPlayerHandle(address, Boolean.TRUE);
        eventListAdapter = new FaceSearchAdapter(context, PullMode.PULL_FROM_END);
        eventListAdapter.setLayoutParams(new AbsoluteLayout.LayoutParams(GlobalUnit.screenWidth, GlobalUnit.screenHeight - rowHeight, 0, 0));
        detailLayout.addView(FaceSearchView.this.eventListAdapter);
        // Old rows are cleared before the new list is set.
        eventListAdapter.resetData();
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
                        if (dev.getServer() != null) {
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
                if (dev != null && dev.getServer() != null) {
                    if (null != searchResult) {
                        if (FaceSearchView.getNameTextAdapter(FaceSearchView.this) == null) {
                            FaceSearchView.setNameTextAdapter(FaceSearchView.this, new FaceImageCallback());
                        }
                        if (searchResult.hasFullPicture) {
                            dev.getServer().requestFullPicture(searchResult, index, FaceSearchView.getNameTextAdapter(FaceSearchView.this));
                        } else if (dev.getDeviceType() == 7 && FaceSearchView.getRetryCount(FaceSearchView.this) == 3) {
                            dev.getServer().requestVehiclePicture(searchResult, index, FaceSearchView.getNameTextAdapter(FaceSearchView.this));
                        } else {
                            dev.getServer().requestFacePicture(searchResult, index, FaceSearchView.getMaxRetry(FaceSearchView.this) == 258, FaceSearchView.getNameTextAdapter(FaceSearchView.this));
                        }
                    }
                }
            }
        });

        // Pull-to-load is turned off once noMoreData is set.
        if (noMoreData) {
            eventListAdapter.setPullLoadEnable(false);
        } else {
            eventListAdapter.setPullLoadEnable(true);
        }
        eventListAdapter.setXListViewListener(new XListView.IXListViewListener() {
            // Page index of the last load-more request that was sent.
            public int ipageIndex = 0;

            @Override
            public void onLoadMore() {
                Log.i("info", "~~~~~~~~~~~~~onLoadMore;iInfoPageIndex:" + FaceSearchView.getSearchMode(FaceSearchView.this) + ";ipageIndex:" + ipageIndex);
                // A second pull for the same page is ignored until getSearchMode moves on.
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
                        if (dev != null && dev.getServer() != null) {
                            int count;
                            try {
                                // A count that is not a number falls back to 0.
                                count = Integer.parseInt(FaceSearchView.getNameEditField(FaceSearchView.this).getText().toString());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                count = 0;
                            }
                            int iType = 0;
                            // The last checked event type wins. If nothing is checked, iType stays
                            // 0.
                            for (ComboItem item : eventTypeItems) {
                                if (item.bchecked) {
                                    iType = item.iItemValue;
                                }
                            }
                            // A non-empty name list is searched by name without a picture.
                            // Otherwise the stored picture and its crop region are sent.
                            if (nameList != null && nameList.size() > 0) {
                                dev.getServer().searchFaceByImage(FaceSearchView.getTitleText(FaceSearchView.this).getText().toString(),
                                        FaceSearchView.getCountText(FaceSearchView.this).getText().toString(), null, 0, 0, 0, count,
                                        FaceSearchView.getSearchMode(FaceSearchView.this), 32, nameList, FaceTextHelper.toFilterKey(iType));
                            } else {
                                byte[] imageData = ImageFileUtil.readBytes(FaceSearchView.getPicturePath(FaceSearchView.this));
                                FaceSearchView.setCropRegion(FaceSearchView.this, ImageFileUtil.getImageSize(FaceSearchView.getPicturePath(FaceSearchView.this)));
                                dev.getServer().searchFaceByImage(FaceSearchView.getTitleText(FaceSearchView.this).getText().toString(),
                                        FaceSearchView.getCountText(FaceSearchView.this).getText().toString(), imageData,
                                        FaceSearchView.getCropRegion(FaceSearchView.this)[0], FaceSearchView.getCropRegion(FaceSearchView.this)[1], 0, count,
                                        FaceSearchView.getSearchMode(FaceSearchView.this), 32, null, FaceTextHelper.toFilterKey(iType));
                            }
                            // Recorded only after a request was actually sent, so a failed device
                            // lookup allows a retry.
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
        int dUp = DrawableIds.common_icon_backtothetop_nor;
        int dDown = DrawableIds.common_icon_backtothetop_nor;
        DeviceConfig device = deviceInfo;
        // Button offset from the bottom-right of detailLayout. Example: contentWidth 1080,
        // buttonMargin 96 and margin 24 give x = 960.
        int p2 = buttonMargin, p3 = buttonMargin, p4 = buttonMargin, p5 = buttonMargin, p6 = contentWidth - (buttonMargin + margin), p7 = contentHeight - rowHeight - (margin + buttonMargin);

        backToTopButton = addImageButton(context, layout, dUp, dDown, -1,
                false, device, null, p2, p3, p4, p5, p6, p7);

        backToTopButton.setId(1);
        // Hidden until the list's to-top listener reports that it should show.
        backToTopButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Image data is passed on only while a result view exists. Otherwise it is dropped.
     */
    public void onSearchResult(ServerBase paramServerBase, byte[] data, int start, int length) {
        SearchResultView resultView = faceSearchView;
        if (resultView != null) {
            resultView.onImageData(paramServerBase, data, start, length);
        }
    }
}
