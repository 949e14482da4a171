package com.beldevo.search.view;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldevo.configure.ComboBaseItem;
import com.beldevo.configure.ComboItem;
import com.beldevo.expandablegridview.ExpandableGridView;
import com.beldevo.network.bean.SearchYituSnapImageReq;
import com.beldevo.search.item.EventSearchSaveItem;
import com.beldevo.skin.UIImageView;
import com.beldevo.view.CommonTitleBarView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import unnamed.StringRes;
import unnamed.ToastUtil;
import unnamed.EventAttributeUtil;
import unnamed.ImageFileUtil;
import unnamed.Channel;
import unnamed.ThreadUtils;
import unnamed.BaseView;
import unnamed.ServerMessage;
import unnamed.DeviceInfo2;
import unnamed.TimeUtil;
import unnamed.AppLog;
import unnamed.ServerIpCamera;
import unnamed.ComboItemAdapter;

public class FaceSearchView extends BaseView {
    public ArrayList<ComboItem> eventTypeItems;
    public TextView startTimeText;
    public ArrayList<ComboItem> cameraItems;
    public ArrayList<ComboItem> faceItems;
    public TextView countView;
    public AbsoluteLayout listLayout;
    public PlaybackOverlay faceResultView;
    public FaceDialogSpinner eventTypeSpinner;
    public EditText nameEdit;
    public ConstraintLayout rootLayout;
    public FaceDialogSpinner attributeSpinner;
    public FaceDialogSpinner temperatureSpinner;
    public int[] imageSize;
    public int viewMode;
    public UIImageView faceImageView;
    public UIImageView backToTopButton;
    public UIImageView backToTopButton2;
    public int enabledMode;
    public AbsoluteLayout detailLayout;
    public AbsoluteLayout groupLayout;
    public AbsoluteLayout bottomRightLayout;
    public int contentWidth;
    public FaceSearchAdapter eventListView;
    public int contentHeight;
    public int rowHeight;
    public int counter;
    public ActionCallback callback;
    public CommonTitleBarView titleBar;
    public EditText limitNumEdit;
    public TextView tipText;
    public String address;
    public int similarity;
    public int faceType;
    public final int maxCount;
    public final int maxCount2;
    public final int pageLimit;
    public final int maxImageCount;
    public TimeoutHandler uiHandler;
    public ArrayList<ServerMessage.NameList.Entry> nameDataList;
    public boolean allNamesLoaded;
    public boolean groupListLoaded;
    public ArrayList<ComboItem> comboItems;
    public ComboItemAdapter groupAdapter;
    public TextView groupNameText;
    public TextView groupTitleText;
    public ArrayList<String> cameraNameList;
    public String searchKeyword;
    public String currentFilter;
    public int searchType;
    public int searchType2;
    public boolean fromSearchList;
    public boolean isLoading;
    public boolean isPending;
    public boolean isRefreshing;
    public boolean faceSelected;
    public ExpandableGridView expandableGrid;
    public List<FaceGroupItem> groupList;
    public GridView gridView;
    public SearchResultView faceSearchView;
    public String facePath;
    public ArrayList<ComboItem> attributeItems;
    public int pageSize;
    public ArrayList<EventSearchSaveItem> savedSearches;
    public List<Channel> eventItems;
    public final int bottomMargin;
    public int currentPage;
    public int selectedPosition;
    public ArrayList<String> nameList;
    public int cellHeight;
    public int cellPadding;
    public Context context;

    public class FaceData {
        public String name;
        public String path;
        public byte[] imageData;
        public boolean selected = false;
    }

    /**
     * Returns true only when a searchType 258 item was stored. A null address, a null or empty
     * name, or no player handle returns false before any field is read.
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
            // Text that is not a whole number leaves the limit at 0.
            limitNumber = Integer.parseInt(limitNumEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String start_time = startTimeText.getText().toString();
        String endTime = countView.getText().toString();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = sdf.parse(start_time);
            Date date2 = sdf.parse(endTime);
            // If either time fails to parse, the empty catch skips both the order check and the
            // conversion, and the texts are saved as typed.
            if ((date1.getTime() - date2.getTime()) >= 0) {
                showTip(context, getResources().getString(StringRes.FileManager_Selected_Time_Error));
                return false;
            }
            // Times are converted only for server types other than 7, 12 and 13, and only when
            // searchType is neither 256 nor 257 and no face is selected. In every other case the
            // text is kept as shown.
            if (player.getServerType() != 7 && player.getServerType() != 12 && player.getServerType() != 13) {
                if (searchType != 257 && searchType != 256 && !faceSelected) {
                    start_time = TimeUtil.convertTime(start_time);
                    endTime = TimeUtil.convertTime(endTime);
                }
            }
        } catch (Exception e) {
        }

        if (eventTypeSpinner != null)
            eventTypeValue = eventTypeSpinner.getSelectedIndex();

        // Only searchType 258 builds and stores a saved search. Any other type returns false and
        // nothing is saved.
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
            item.similarity = 0;

            // For server type 7, only the event types are stored, and only when searchType2 is 3.
            // Cameras, person types and attributes stay unset.
            if (player.getServerType() == 7) {
                if (searchType2 == 3) {
                    item.eventTypelist = eventTypeItems;
                }
            } else {
                // A search opened from the search list keeps only the time range, limit, event
                // type index and plate.
                if (fromSearchList == false) {
                    item.eventTypelist = eventTypeItems;
                    item.cameraList = cameraItems;
                    item.personTypeList = faceItems;
                    item.eventAttributeMessage = EventAttributeUtil.Companion.buildMessage(licensePlate, attributeItems);

                    if (player.getSession() != null) {
                        if (player.getSession().isFalse3() == true) {
                            ComboBaseItem Item = attributeSpinner.getSelectedItem();
                            if (Item != null)
                                item.maskType = Item.iStrOtherValue;

                            ComboBaseItem Item2 = temperatureSpinner.getSelectedItem();
                            if (Item2 != null) {
                                item.temperatureType = Item2.iStrOtherValue;
                                // Outside "include", the range is fixed at 36.0 to 37.5 whatever
                                // the spinner holds.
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
            saveSearchItems();

            return true;
        }

        return false;
    }

    public final void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public final boolean isFaceDeviceSupported(DeviceInfo2 player) {
        // A null player or a null session counts as unsupported.
        if (player != null && player.getSession() != null) {
            if (player.getSession().supportsFaceSearch() == true)
                return true;
        }

        return false;
    }

    @Override
    public void release() {
        // After release, faceSearchView is null, so a second call does nothing and later updates
        // are dropped.
        if (faceSearchView != null) {
            faceSearchView.release();
            faceSearchView.removeAllViews();
            this.removeView(faceSearchView);
            faceSearchView = null;
        }
    }

    public final void scrollToTop() {
        // Only the first visible layout, checked in this order, is scrolled. Its scrolling view
        // must be non-null while that layout is visible.
        if (bottomRightLayout != null && bottomRightLayout.getVisibility() == View.VISIBLE) {
            gridView.smoothScrollToPositionFromTop(0, 0);

        } else if (groupLayout != null && groupLayout.getVisibility() == View.VISIBLE) {
            expandableGrid.smoothScrollToPosition(0);
        } else if (detailLayout != null && detailLayout.getVisibility() == View.VISIBLE) {
            eventListView.smoothScrollToPosition(0);
        } else if (listLayout != null && listLayout.getVisibility() == View.VISIBLE) {
            faceResultView.smoothScrollToPosition(0);
        }
    }

    public final void handleSelectAction() {
        switch (viewMode) {

            case 0:
                searchFaces(true);
                break;
            case 1:
                // Needs at least one group holding at least one item. An empty groupList or items
                // list throws.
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

    public final void resetSearch() {
        nameDataList.clear();
        dismissLoading(this);
        showLoading(context, this, contentWidth, contentHeight, 0, 0);

        // An empty address ends with an empty result before any request. address must be non-null
        // here, since equals is called on it.
        if (address.equals("")) {
            notifyEmptyResult(address, -1);
            return;
        }

        DeviceInfo2 player = getPlayerHandle(address, false);
        if (player != null && player.getSession() != null) {
            // Both requests go out together and share the one refresh timer started below.
            player.getSession().requestFaceNames(cellHeight, cellPadding);
            player.getSession().requestFaceGroupList();
            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }

    public void loadFaceGroupList(String mKey, int status, ServerMessage.GroupList obj) {
        // Set on the calling thread before the post, so it already holds before the posted code
        // runs.
        groupListLoaded = true;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.i("SearchFaceViewLayout-->", "-------获取人脸特征组成功--------");
                // The same check guards the dismissal in onNameSearchResult, so the loading view
                // is closed only by a reply that finds both conditions true.
                if (isGroupEnabled(FaceSearchView.this) == true && isNameEnabled(FaceSearchView.this) == true) {
                    dismissLoading(FaceSearchView.this);
                    onTimerTick(FaceSearchView.this);
                }

                // A reply for another key, or with a non-zero status, shows the failure tip and is
                // not passed to loadRules.
                if (mKey.equals(getSearchText(FaceSearchView.this)) == true && status == 0) {
                    loadRules(obj);
                } else {
                    showTip(getContext2(FaceSearchView.this), getResources().getString(StringRes.FaceFeature_GetGroupList_Fail));
                }
            }
        });
    }

    public final void createFaceGroup(String mKey, String groupName, String content) {
        enabledMode = 5;

        dismissLoading(this);
        showLoading(context, this, contentWidth, contentHeight, 0, 0);

        if (address == null) {
            notifyEmptyResult(address, -1);
            return;
        }

        DeviceInfo2 player = getPlayerHandle(address, false);
        if (player != null && player.getSession() != null) {
            // The list is reused between calls and holds only content when the request goes out.
            if (cameraNameList == null) {
                cameraNameList = new ArrayList<String>();
            } else {
                cameraNameList.clear();
            }
            cameraNameList.add(content);
            searchKeyword = mKey;
            currentFilter = groupName;

            player.getSession().addFaceGroup(cameraNameList, searchKeyword, faceType, 9);
            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }


    public void onFaceSearchResult(String mKey, int status, ServerMessage.SearchData obj) {
        // Replies are handled only in modes 4 and 8 or once detailLayout exists. All view work is
        // posted to uiHandler.
        if (enabledMode == 4 || enabledMode == 8 || detailLayout != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty result ends the search here, unless mode 4 has a left layout. In
                    // that case the empty page still goes through the paging code below.
                    if (obj.results.size() == 0
                            && (getLeftLayout(FaceSearchView.this) == null || getEnabledMode(FaceSearchView.this) == 8)) {

                        // Two status values have their own tips. Any other status, including 0,
                        // shows the no-data tip.
                        if (status == 536870953) {
                            showTip(getContext2(FaceSearchView.this), getResources().getString(StringRes.Configure_No_Authority));
                        } else if (status == 536871005) {
                            showTip(getContext2(FaceSearchView.this), getResources().getString(StringRes.Event_Search_Max_Count_Tip));
                        } else {
                            showTip(getContext2(FaceSearchView.this), getResources().getString(StringRes.Playback_Search_NoData));
                        }

                        dismissLoading(FaceSearchView.this);
                        onTimerTick(FaceSearchView.this);
                        return;
                    }

                    // The running flag follows obj.isLast, then is forced back to true when
                    // isNewSearch is false.
                    if (getEnabledMode(FaceSearchView.this) == 4) {
                        setSearchRunning(FaceSearchView.this, obj.isLast);
                        nextSearchId(FaceSearchView.this);

                        if (isNewSearch(FaceSearchView.this) == false) {
                            setSearchRunning(FaceSearchView.this, true);
                        }
                    }

                    onTimerTick(FaceSearchView.this);
                    // A reply whose key differs from the current search text, or whose status is
                    // non-zero, takes the error path even if it carries results.
                    if (mKey.equals(getSearchText(FaceSearchView.this)) == true && status == 0) {
                        if (getEnabledMode(FaceSearchView.this) == 4) {
                            if (getLeftLayout(FaceSearchView.this) != null
                                    && getLeftLayout(FaceSearchView.this).getVisibility() == View.VISIBLE) {
                                getResultAdapter(FaceSearchView.this).stopLoadMore();
                                // Pull-to-load stays off while a search is running and is turned
                                // on once it stops.
                                if (isSearchRunning(FaceSearchView.this)) {
                                    getResultAdapter(FaceSearchView.this).setPullLoadEnable(false);
                                } else {
                                    getResultAdapter(FaceSearchView.this).setPullLoadEnable(true);
                                }
                                dismissLoading(FaceSearchView.this);
                                getResultAdapter(FaceSearchView.this).addResults(obj.results);
                            } else {
                                AppLog.i("SearchFaceViewLayout-->",
                                        "---1--faceSearchList.mFaceByFaceList.size = " + obj.results.size());
                                dismissLoading(FaceSearchView.this);
                                setFaceItems(FaceSearchView.this, obj.results);
                            }

                        } else if (getEnabledMode(FaceSearchView.this) == 8) {
                            AppLog.i("SearchFaceViewLayout-->",
                                    "---2--faceSearchList.mFaceByFaceList.size = " + obj.results.size());
                            setMatchItems(FaceSearchView.this, obj.results);
                            dismissLoading(FaceSearchView.this);
                            refreshGroupList(FaceSearchView.this);
                        }

                    } else {
                        // Status values not listed below keep the generic feature-picture failure
                        // message.
                        String errorMsg = getResources().getString(StringRes.FaceFeature_Get_FeaturePic_Fail);
                        if (status == 536871035) {
                            errorMsg = getResources().getString(StringRes.Information_Disk_RWError);
                        } else if (status == 536871036) {
                            errorMsg = getResources().getString(StringRes.FaceFeature_FaceMatch_Error);
                        } else if (status == 536871037) {
                            errorMsg = getResources().getString(StringRes.FaceFeature_Face_Group_Num_Limited);
                        } else if (status == 536871038) {
                            errorMsg = getResources().getString(StringRes.FaceFeature_External_Interrution);
                        }

                        dismissLoading(FaceSearchView.this);
                        showTip(getContext2(FaceSearchView.this), errorMsg);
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

    /**
     * Names arrive in pages requested with (cellHeight, cellPadding). While totalCount exceeds
     * their product, this page is kept and the next one requested. For example, with cellPadding
     * 50 and a totalCount of 120, cellHeight goes from 1 to 2 to 3, and the reply at 3 (150 covers
     * 120) ends the loop.
     */
    public void onNameSearchResult(String m_Key, int success, ServerMessage.NameList obj) {
        DeviceInfo2 player;

        // More names remain on the device: keep this page and request the next one.
        if (obj.totalCount > cellPadding * cellHeight) {
            cellHeight = cellHeight + 1;

            if (address == null) {
                notifyEmptyResult(address, -1);
                return;
            }
            // Entries with a null name are dropped on every page. Duplicates are removed only
            // once, after the last page.
            for (int i = 0; i < obj.items.size(); i++) {
                if (obj.items.get(i).name != null) {
                    nameDataList.add(obj.items.get(i));
                }
            }
            player = getPlayerHandle(address, false);
            if (player != null && player.getSession() != null) {
                player.getSession().requestFaceNames(cellHeight, cellPadding);
            } else {
                notifyEmptyResult("", -1);
            }

            AppLog.i("SearchFaceViewLayout-->", "-------请求姓名下一页-----");
            cancelRefreshTimer();
            startRefreshTimer(0);
        } else {
            allNamesLoaded = true;
            for (int i = 0; i < obj.items.size(); i++) {
                if (obj.items.get(i).name != null) {
                    nameDataList.add(obj.items.get(i));
                }
            }

            if (nameDataList.size() > 0)
                AppLog.i("SearchFaceViewLayout-->", "---1----请求到所有姓名-----m_NameDataList.size = " + nameDataList.size() + "" + ",name 1 = " + nameDataList.get(0).name);
            else
                AppLog.i("SearchFaceViewLayout-->", "---2----请求到所有姓名-----m_NameDataList.size = 0");

            // Reassigned once, after the last page has been appended.
            nameDataList = removeDuplicates();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isGroupEnabled(FaceSearchView.this) == true && isNameEnabled(FaceSearchView.this) == true) {
                        dismissLoading(FaceSearchView.this);
                        onTimerTick(FaceSearchView.this);
                    }

                }
            });
        }
    }


    public final void searchFaces(boolean removeDup) {
        // enabledMode tells onFaceSearchResult how to handle the reply: 8 for removeDup, 4
        // otherwise.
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
                // Text that is not a whole number leaves the limit at 0.
                limitNumber = Integer.parseInt(limitNumEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String start_time = startTimeText.getText().toString();
            String endTime = countView.getText().toString();

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf.parse(start_time);
                Date date2 = sdf.parse(endTime);

                // Same conversion rule as saveSearchCondition. Here it runs before the range
                // checks, which still use the dates parsed from the original text.
                if (player.getServerType() != 7 && player.getServerType() != 12 && player.getServerType() != 13) {
                    if (searchType != 257 && searchType != 256 && !faceSelected) {
                        start_time = TimeUtil.convertTime(start_time);
                        endTime = TimeUtil.convertTime(endTime);
                    }
                }

                // date1 and date2 were parsed from the text before conversion, so the converted
                // strings do not change these checks. A start equal to or after the end is
                // refused.
                if ((date1.getTime() - date2.getTime()) >= 0) {
                    ToastUtil.show(context, getResources().getString(StringRes.FileManager_Selected_Time_Error));
                    return;
                } else if ((date2.getTime() - date1.getTime()) > 31 * 24 * 3600 * 1000L) {
                    ToastUtil.show(context, getResources().getString(StringRes.FileManager_Selected_Time_Over));
                    return;
                }
            } catch (Exception e) {
            }

            dismissLoading(FaceSearchView.this);
            showLoading(context, this, contentWidth, contentHeight, 0, 0);

            int eventType = 0;
            if (eventTypeSpinner != null)
                eventType = eventTypeSpinner.getSelectedIndex();

            // A non-empty name list overrides every other branch: the search goes by name and
            // carries no image data.
            if (nameList != null && nameList.size() > 0) {
                // The two name searches differ only in the similarity and the argument after it: 1
                // and 10000 when removeDup is set, otherwise the similarity field and 32.
                if (removeDup) {
                    player.getSession().searchByFace(start_time, endTime, null, 0, 0, pageSize, limitNumber, 1, 10000, nameList, FaceTextHelper.toFilterKey(eventType));
                } else {
                    player.getSession().searchByFace(start_time, endTime, null, 0, 0, pageSize, limitNumber, similarity, 32, nameList, FaceTextHelper.toFilterKey(eventType));
                }

            } else {
                if (searchType == 258) {
                    if (player.getServerType() == 7) {
                        if (searchType2 == 3) {
                            String licensePlate = "";
                            if (nameEdit != null)
                                licensePlate = nameEdit.getText().toString();
                            player.getSession().searchPlates(start_time, endTime, eventTypeItems, licensePlate);
                        } else {
                            // facePath must point to a readable image. Its size is kept in
                            // imageSize as well as passed on.
                            byte[] imageData = ImageFileUtil.readBytes(facePath);
                            imageSize = ImageFileUtil.getImageSize(facePath);
                            player.getSession().searchByFace(start_time, endTime, imageData, imageSize[0], imageSize[1], pageSize, limitNumber, similarity, 32, null, FaceTextHelper.toFilterKey(eventType));
                        }
                    } else {
                        if (fromSearchList == false) {
                            if (player.getSession().isFalse3() == true) {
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
                                    // Outside "include", the range is fixed at 36.0 to 37.5
                                    // whatever the spinner holds.
                                    if ("include".equals(mParam.temperatureType)) {
                                        String temperatureUnit = "";
                                        if (player.getSession() != null)
                                            temperatureUnit = ServerIpCamera.temperatureUnitSymbol(player.getSession().getTemperatureUnit());

                                        // Values pass unchanged when the device unit symbol is
                                        // "℃". Any other symbol means the spinner values are
                                        // treated as Fahrenheit and converted. Float.parseFloat
                                        // throws NumberFormatException on non-numeric text, and
                                        // nothing in this method catches it.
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
                                player.getSession().searchYituSnapImages(mParam);
                            } else {
                                String licensePlate = "";
                                if (nameEdit != null)
                                    licensePlate = nameEdit.getText().toString();

                                player.getSession().searchEvents(start_time, endTime, limitNumber,
                                        cameraItems, eventTypeItems, faceItems, EventAttributeUtil.Companion.buildMessage(licensePlate, attributeItems));
                            }
                        } else {
                            byte[] imageData = ImageFileUtil.readBytes(facePath);
                            imageSize = ImageFileUtil.getImageSize(facePath);
                            player.getSession().searchByFace(start_time, endTime, imageData, imageSize[0], imageSize[1], pageSize, limitNumber, similarity, 32, null, FaceTextHelper.toFilterKey(eventType));
                        }
                    }
                } else {
                    byte[] imageData = ImageFileUtil.readBytes(facePath);
                    imageSize = ImageFileUtil.getImageSize(facePath);
                    player.getSession().searchByFace(start_time, endTime, imageData, imageSize[0], imageSize[1], pageSize, limitNumber, similarity, 32, null, FaceTextHelper.toFilterKey(eventType));
                }
            }

            startRefreshTimer(0);
        } else {
            notifyEmptyResult("", -1);
        }
    }


    public void forwardFaceSearchUpdate(String m_Key, int obj, int status) {
        // Updates arriving after release are dropped.
        if (faceSearchView != null) {
            faceSearchView.onSearchUpdate(m_Key, obj, status);
        }
    }

    public int getSearchType() {
        return searchType;
    }

    public void updateSelectedGroupText() {
        String name = "";
        // Checked item strings are joined with commas. For example, "Front" and "Gate" checked
        // gives "Front,Gate". With no checked item the text is empty.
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
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading(FaceSearchView.this);
                showTip(getContext2(FaceSearchView.this), getResources().getString(StringRes.No_Card_Inserted));
            }
        });
    }

    /**
     * The title shows the format text followed by the checked count, e.g. three checked items give
     * "(3)". The group title is disabled at zero.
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
        String msg = getResources().getString(StringRes.Favorite_Group_Format);
        titleBar.setTitleText(msg + "(" + checkedCount + ")");

        if (checkedCount == 0)
            groupTitleText.setEnabled(false);
        else
            groupTitleText.setEnabled(true);

    }
}
