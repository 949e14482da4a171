package com.beldevo.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldevo.configure.ComboBaseItem;
import com.beldevo.configure.ComboItem;
import com.beldevo.playback.PlaybackActivity;
import com.beldevo.search.item.EventSearchSaveItem;
import com.beldevo.skin.UIImageView;
import com.beldevo.view.CommonTitleBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import unnamed.BaseView;
import unnamed.Channel;
import unnamed.DeviceConfig;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;
import unnamed.DrawableIds;
import unnamed.FileUtil;
import unnamed.GlobalUnit;
import unnamed.JsonHelper;
import unnamed.LayoutHelper;
import unnamed.MultiSelectDialog;
import unnamed.PathUtil;
import unnamed.SearchConditionManager;
import unnamed.SearchDataHelper;
import unnamed.ServerBase;
import unnamed.ServerMessage;
import unnamed.SimpleListAdapter;
import unnamed.SingleSelectDialog;
import unnamed.StringRes;
import unnamed.TimeConverter;
import unnamed.TimeSelectDialog;
import unnamed.l20;

public class FaceSearchView extends BaseView {
    public ArrayList<ComboItem> eventTypeItems;
    public TextView startTimeText;
    public ArrayList<ComboItem> faceItems;
    public TextView endTimeText;
    public AbsoluteLayout absLayout;
    public AbsoluteLayout nameResultLayout;
    public AbsoluteLayout nameDetailLayout;
    public MyScrollView scrollView;
    public ConstraintLayout eventSearchLayout;
    public ConstraintLayout channelLayout;
    public ConstraintLayout savedSearchLayout;
    public int[] pos;
    public int lastSelIndex;
    public int rightButtonMode;
    public UIImageView faceImageView;
    public int autoClickIndex;
    public AbsoluteLayout detailLayout;
    public AbsoluteLayout groupLayout;
    public AbsoluteLayout groupDetailLayout;
    public int contentWidth;
    public int contentHeight;
    public ConstraintLayout resultMenuLayout;
    public ConstraintLayout nameSearchView;
    public ActionCallback callback;
    public CommonTitleBarView titleBar;
    public AbsoluteLayout conditionLayout;
    public TextView sensitivityText;
    public final int cellCountX;
    public final int cellCountY;
    public String address;
    public int picPageIndex;
    public int namePageIndex;
    public final int maxPageCount;
    public TimeoutHandler uiHandler;
    public TextView tipText;
    public ImageView tipImage;
    public ArrayList<ServerMessage.TargetList.Target> nameDataList;
    public ConstraintLayout tipLayout;
    public FaceImageCallback faceInfoCallback;
    public SearchDataHelper searchDataHelper;
    public List<ServerMessage.EventList.Record> searchResults;
    public ArrayList<ComboItem> channelItems;
    public ArrayList<Integer> checkedIndexes;
    public ListView channelListView;
    public TextView countText;
    public ConstraintLayout listLayout;
    public TextView hintText;
    public ArrayList<String> nameList;
    public String currentTitle;
    public String currentFilter;
    public int searchMode;
    public int eventSearchType;
    public boolean fromSearchList;
    public SimpleListAdapter<String> groupAdapter;
    public List<FaceGroupItem> groupList;
    public boolean groupMode;
    public SearchResultView resultView;
    public ArrayList<EventSearchSaveItem> savedSearches;
    public LayoutHelper savedSearchAdapter;
    public ReentrantLock listLock;
    public ArrayList<FaceData> firstFaces;
    public ArrayList<FaceData> pendingItems;
    public int backLevel;
    public List<Channel> eventItems;
    public DeviceConfig deviceConfig;
    public ArrayList<String> cameraNameList;
    public int loadedCount;
    public Context context;

    /**
     * Fields start as empty strings, false and an empty list, never null.
     */
    public class FaceGroupItem {
        public String name = "";
        public String id = "";
        public boolean selected = false;
        public List<ServerMessage.EventList.Record> records = new ArrayList<>();
    }

    public interface ActionCallback {
        void execute();
    }

    public final void showSensitivityDialog() {
        List<String> data = new ArrayList<>();
        data.add(context.getString(StringRes.UI_IPC_Config_Sensitivity_High));
        data.add(context.getString(StringRes.UI_IPC_Config_Sensitivity_Normal));
        data.add(context.getString(StringRes.Configure_Network_SB_Quality_Low));
        // Text matching High selects 0 and Normal selects 1; any other text, including Low,
        // selects 2.
        int checkIndex = !data.get(0).equals(sensitivityText.getText().toString())
                ? data.get(1).equals(sensitivityText.getText().toString()) ? 1 : 2 : 0;
        new SingleSelectDialog(context).setTitle(context.getString(StringRes.FaceFeature_Simulator))
                .setSelectedIndex(checkIndex)
                .setItems(data)
                .setListener(new SingleSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelect(String selectValue, int position) {
                        // Positions 0, 1 and 2 map to similarity 75, 50 and 25; any other position
                        // also gives 25.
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

    public final boolean isSearchNameExists(String name) {
        for (EventSearchSaveItem item : savedSearches) {
            if (item != null) {
                String searchName = item.mSearchName;
                // This is an exact, case-sensitive match; null entries and null names are skipped.
                // name must be non-null once a non-null saved name is compared.
                if (searchName != null && searchName.compareTo(name) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void showPtzTypeDialog2() {
        List<String> data = new ArrayList<>();
        // The last checked item is preselected; with none checked, the first one is.
        int checkIndex = 0;
        for (int i = 0; i < eventTypeItems.size(); i++) {
            data.add(eventTypeItems.get(i).iItemString);
            if (eventTypeItems.get(i).bchecked) {
                checkIndex = i;
            }
        }

        new SingleSelectDialog(context).setTitle(context.getString(StringRes.Configure_Alarm_Trigger_Ptz_Type))
                .setItems(data)
                .setSelectedIndex(checkIndex)
                .setListener(new SingleSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelect(String selectValue, int position) {
                        FaceSearchView.getEventTypeText(FaceSearchView.this).setText(selectValue);
                        for (int i = 0; i < eventTypeItems.size(); i++) {
                            // Every item whose text equals the selected value is checked and the
                            // rest unchecked, so items sharing a text are checked together.
                            eventTypeItems.get(i).bchecked = selectValue.equals(eventTypeItems.get(i).iItemString);
                        }
                    }
                }).show();
    }

    // Loads the saved searches of this device; an old serialized file is converted to JSON once and deleted.
    public final void loadSavedSearches() {
        String deviceAddress = address;
        if (deviceAddress != null && deviceAddress.length() > 0) {
            String savePath = GlobalUnit.fileConfig.getSearchSaveDir() + PathUtil.toFileName(address);
            File file = new File(savePath);
            if (file.exists()) {
                // The JSON file wins; the legacy file is only consulted when no JSON file exists
                // for this address.
                savedSearches = (ArrayList<EventSearchSaveItem>) JsonHelper.parseArray(FileUtil.readText(file), EventSearchSaveItem.class);
            } else {
                String legacyPath = GlobalUnit.fileConfig.getLegacySaveDir() + PathUtil.toFileName(address);
                File legacyFile = new File(legacyPath);
                if (legacyFile.exists()) {
                    try {
                        FileInputStream stream = new FileInputStream(legacyFile);
                        savedSearches = (ArrayList<EventSearchSaveItem>) new ObjectInputStream(stream).readObject();
                        FileUtil.writeText(savePath, JsonHelper.toJson(savedSearches));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The legacy file is deleted even when reading or converting it failed, so it
                    // is tried only once.
                    legacyFile.delete();
                }
            }
        }
        // savedSearches always ends up non-null, also when the address is empty or a load left it
        // null.
        if (savedSearches == null) {
            savedSearches = new ArrayList<>();
        }
    }

    public final void showTargetDialog() {

        new MultiSelectDialog(context).setTitle(context.getString(StringRes.Face_Target))
                .setItems(faceItems)
                .setListener(new MultiSelectDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(List<? extends ComboItem> items) {
                        boolean isAllChecked = true;
                        faceItems.clear();
                        faceItems.addAll(items);
                        StringBuffer selectValue = new StringBuffer();
                        // The shared target list is rebuilt from scratch on every confirm.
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
                            FaceSearchView.getFaceCountText(FaceSearchView.this).setText(FaceSearchView.getContext2(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));
                        } else if (selectValue.length() <= 0) {
                            FaceSearchView.getFaceCountText(FaceSearchView.this).setText(FaceSearchView.getContext2(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));//默认全勾选
                            for (int i = 0; i < faceItems.size(); i++) {
                                faceItems.get(i).bchecked = true;
                                SearchConditionManager.INSTANCE.getTargetList().add(faceItems.get(i).iStrOtherValue);
                            }
                        } else {
                            // Drops the trailing comma, e.g. "A,B," becomes "A,B".
                            FaceSearchView.getFaceCountText(FaceSearchView.this).setText(selectValue.substring(0, selectValue.length() - 1));
                        }
                        updateConditionText();
                    }
                }).show();
    }

    public ArrayList<ServerMessage.TargetList.TargetChannel> mergeChannels(ServerMessage.TargetList.Target target,
            ServerMessage.TargetList.Target other) {
        ArrayList<ServerMessage.TargetList.TargetChannel> list = new ArrayList<>();
        list.addAll(target.channels);
        // Channels of other that equal none of target's channels are appended after all of
        // target's channels; target.channels itself is not changed. For example, target [1, 2] and
        // other [2, 3] give [1, 2, 3]. A channel repeated inside other is added each time.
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

    public final void showTimePicker(boolean isStart) {
        // The dialog starts from the current text of the chosen field.
        new TimeSelectDialog(context).setTime((isStart ? startTimeText : endTimeText).getText().toString())
                .setListener(new TimeSelectDialog.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(String time, long millis) {
                        // Cancel leaves both fields as they were; the millisecond value is not
                        // used.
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

    public final void startPlayback(ArrayList<Integer> channels, long startTime) {
        // Request code 2 and direction 0 are passed as they are. context must be an Activity for
        // the cast below.
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.putExtra("playback_address", address);
        intent.putIntegerArrayListExtra("playback_channel_list", channels);
        intent.putExtra("playback_start_time", startTime);
        intent.putExtra("playback_direction", 0);
        ((Activity) context).startActivityForResult(intent, 2);
    }

    public List<ServerMessage.TargetList.TargetChannel> getCheckedChannels(ServerMessage.TargetList.Target target) {
        List<ServerMessage.TargetList.TargetChannel> list = new ArrayList<>();
        // A null target gives an empty list, never null.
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
                        // A channel id that is not a number throws NumberFormatException, and the
                        // catch returns the channels collected up to that point. The result
                        // follows channelItems order and takes its id and name from the item, not
                        // from the target.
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

    public void onSearchResult(int cmd, byte[] buffer, int length, long id, boolean finished, int start, int total,
            long uniqueId, ServerBase server, int page, int pageSize, int state, List<ServerMessage.FrameItem> frames) {
        // Results that arrive while no result view exists are dropped.
        SearchResultView view = resultView;
        if (view != null) {
            view.showResults(cmd, buffer, length, id, finished, start, total, uniqueId, server, page, pageSize, state,
                    frames);
        }
    }

    public final void playRecord(int itemPosition) {
        try {
            List<ServerMessage.EventList.Record> results = searchResults;
            if (results != null && results.size() > itemPosition) {
                ServerMessage.EventList.Record result = searchResults.get(itemPosition);
                ArrayList<Integer> spSelItemArray = new ArrayList<>();
                DeviceInfo2 info2 = getPlayerHandle(address, Boolean.FALSE);
                if (info2 == null || info2.getSession() == null) {
                    return;
                }
                // Server type 7 always plays channel index 0. Other servers look the channel up by
                // its GUID with the braces removed and shift the result down by one.
                if (info2.getServerType() == 7) {
                    spSelItemArray.add(0);
                } else {
                    spSelItemArray.add(info2.getSession().getChannelIndex(
                            Channel.fromGuid(result.chlId.replace("{", "").replace("}", ""))) - 1);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Everything from the last colon on is dropped before the time is converted and
                // parsed with the seconds pattern.
                String finalChooseTime = result.startTime.substring(0, result.startTime.lastIndexOf(":"));
                finalChooseTime = TimeConverter.convert(finalChooseTime);
                Date date = sdf.parse(finalChooseTime);
                // Playback starts connectTimeout seconds before the record. For example, a
                // connectTimeout of 10 moves the start 10000 ms earlier.
                long currentMsec = date.getTime() - GlobalUnit.connectTimeout * 1000;
                startPlayback(spSelItemArray, currentMsec);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Removes repeated targets and merges their channels into the first occurrence.
    public ArrayList<ServerMessage.TargetList.Target> mergeDuplicateTargets() {
        ArrayList<ServerMessage.TargetList.Target> data = nameDataList;
        // Returns null, not an empty list, when there are no targets.
        if (data != null && data.size() != 0) {
            ArrayList<ServerMessage.TargetList.Target> list = new ArrayList<>();
            ArrayList<Integer> duplicateIndexes = new ArrayList<>();
            for (int i = 0; i < nameDataList.size(); i++) {
                ServerMessage.TargetList.Target target = nameDataList.get(i);
                // Duplicates are decided by Target.equals; the first occurrence keeps its
                // position.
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
                        // The targets in list are the same objects as in nameDataList, so this
                        // merge also changes the first occurrence inside nameDataList. Each later
                        // copy is merged in turn, so three copies of one target end up with the
                        // union of all their channels.
                        target.channels = mergeChannels(target, duplicate);
                        break;
                    }
                }
            }
            return list;
        }
        return null;
    }

    public final void loadPicture(int itemPosition) {
        DeviceInfo2 info2 = getPlayerHandle(address, Boolean.FALSE);
        if (info2 != null && info2.getSession() != null) {
            // Any loading view still shown is removed before a new one is added, so repeated taps
            // do not stack them.
            hideLoading(this);
            showLoading(getContext(), this, contentWidth, contentHeight, 0, 0);
            // One callback is created lazily and reused for every picture request of this view.
            if (faceInfoCallback == null) {
                faceInfoCallback = new FaceImageCallback();
            }
            // itemPosition must be a valid index into searchResults; it is not range-checked here.
            ServerMessage.EventList.Record record = searchResults.get(itemPosition);
            // The request info uses the same frameTime-or-startTime choice as the request below.
            faceInfoCallback.setRequestInfo(GlobalUnit.format("picId=%s,chlId=%s,frameTime=%s", record.picId,
                    record.chlId, TextUtils.isEmpty(record.frameTime) ? record.startTime : record.frameTime));
            showProgress(1);
            // In search mode 258, unless opened from the search list, the record chooses snapshot
            // or picture. A record with neither hides the loading view and requests nothing.
            if (searchMode == 258 && !fromSearchList) {
                if (record.useSnapshot) {
                    info2.getSession().requestSnapshot(record, faceInfoCallback);
                } else if (!record.picUnavailable) {
                    info2.getSession().requestPicture(record, faceInfoCallback);
                } else {
                    hideLoading(this);
                }
            } else if (info2.getServerType() == 7 && eventSearchType == 3) {
                info2.getSession().requestVehiclePicture(String.valueOf(record.picId), record.chlId,
                        TextUtils.isEmpty(record.frameTime) ? record.startTime : record.frameTime, faceInfoCallback);
            } else {
                info2.getSession().requestFacePicture(String.valueOf(record.picId), record.chlId,
                        TextUtils.isEmpty(record.frameTime) ? record.startTime : record.frameTime, faceInfoCallback);
            }
        }
    }

    public final void updatePageButtons(int groupIndex, int groupCount, int itemIndex, int itemCount) {
        if (resultView == null) {
            return;
        }
        // The button states are set on the UI handler's thread while holding listLock.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FaceSearchView.getListLock(FaceSearchView.this).lock();
                FaceSearchView.getResultView(FaceSearchView.this).setPreviousEnable(true);
                FaceSearchView.getResultView(FaceSearchView.this).setNextEnable(true);
                // Next is disabled only on the last item of the last group, and previous only on
                // the first item of the first group. For example, with 3 groups of 5 items, group
                // 2 item 4 disables next. Zero counts also disable next, since groupCount - 1 is
                // -1.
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

    public final void loadGroupPicture(int groupPosition, int childPosition) {
        // Does nothing outside group mode, or when either position is past the end of its list.
        if (groupMode) {
            List<FaceGroupItem> groups = this.groupList;
            if (groups != null && groupPosition < groups.size()
                    && childPosition < this.groupList.get(groupPosition).records.size()) {
                DeviceInfo2 info2 = getPlayerHandle(address, Boolean.FALSE);
                if (info2 != null && info2.getSession() != null) {
                    if (faceInfoCallback == null) {
                        faceInfoCallback = new FaceImageCallback();
                    }
                    // Unlike loadPicture, group pictures always use startTime and show no loading
                    // view; the positions also go into the request info.
                    ServerMessage.EventList.Record record = this.groupList.get(groupPosition).records.get(childPosition);
                    faceInfoCallback.setRequestInfo(GlobalUnit.format(
                            "picId=%s,chlId=%s,frameTime=%s,groupPosition=%s,childPosition=%s", record.picId,
                            record.chlId, record.startTime, groupPosition, childPosition));
                    showProgress(1);
                    info2.getSession().requestGroupPicture(String.valueOf(record.picId), record.chlId, record.startTime,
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
        if (channelItems != null && checkedIndexes != null) {
            int i = 0;
            // Everything is unchecked first, so only the stored indexes end up checked.
            for (int j = 0; j < channelItems.size(); j++) {
                channelItems.get(j).bchecked = false;
            }
            for (; i < checkedIndexes.size(); i++) {
                int index = checkedIndexes.get(i).intValue();
                // Indexes past the end of channelItems are skipped.
                if (channelItems.size() > index) {
                    channelItems.get(index).bchecked = true;
                }
            }
        }
    }

    // Returns the targets with the given name, or the whole list when none matches.
    public final ArrayList<ServerMessage.TargetList.Target> filterByName(List<ServerMessage.TargetList.Target> list,
            String name) {
        ArrayList<ServerMessage.TargetList.Target> matches = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).name.equals(name)) {
                matches.add(list.get(i));
            }
        }
        // When nothing matches, the input list itself is returned and cast rather than copied, so
        // callers must pass an ArrayList and must not expect a separate list.
        return matches.size() <= 0 ? (ArrayList<ServerMessage.TargetList.Target>) list : matches;
    }

    // Closes the topmost visible layer, or hands the back action to the callback.
    public final void handleBack() {
        // Reset on every back press, before any layer is examined.
        autoClickIndex = 0;
        hideKeyboard();
        AbsoluteLayout resultLayout = resultView;
        // Visibility 0 is VISIBLE. The checks run from the topmost layer down, and only the first
        // visible layer is closed per call.
        if (resultLayout != null && resultLayout.getVisibility() == 0) {
            resultView.onBack();
        } else {
            AbsoluteLayout groupDetail = groupDetailLayout;
            if (groupDetail != null && groupDetail.getVisibility() == 0) {
                groupDetailLayout.setVisibility(4);
                removeView(groupDetailLayout);
                groupDetailLayout = null;
                groupLayout.setVisibility(0);
                groupAdapter.notifyDataSetChanged();
                titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Time));
                rightButtonMode = 1;
                titleBar.getRightView().setVisibility(0);
            } else {
                AbsoluteLayout group = groupLayout;
                if (group != null && group.getVisibility() == 0) {
                    groupLayout.setVisibility(4);
                    removeView(groupLayout);
                    groupLayout = null;
                    groupMode = false;
                    titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_Result));
                    titleBar.setRightDrawable(l20.f(context, DrawableIds.button_track_selector));
                    rightButtonMode = 0;
                    titleBar.getRightView().setVisibility(0);
                } else {
                    ViewGroup menu = resultMenuLayout;
                    if (menu != null && menu.getVisibility() == 0) {
                        resultMenuLayout.setVisibility(4);
                        titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_Result));
                        // In mode 257 with exactly one camera name, the track button stays visible
                        // and the method returns before the right view is hidden.
                        if (searchMode == 257) {
                            ArrayList<String> names = this.cameraNameList;
                            if (names != null && names.size() == 1) {
                                titleBar.getRightView().setVisibility(0);
                                titleBar.setRightDrawable(l20.f(context, DrawableIds.button_track_selector));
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
                            picPageIndex = 1;
                            if (nameSearchView == null) {
                                if (searchMode == 258) {
                                    int type = eventSearchType;
                                    if (type == 1) {
                                        titleBar.setTitle(getResources().getString(StringRes.Face_Search));
                                    } else if (type == 2) {
                                        titleBar.setTitle(getResources().getString(StringRes.Pepole_Search));
                                    } else if (type == 3) {
                                        titleBar.setTitle(getResources().getString(StringRes.Vehicle_Search));
                                    } else if (type == 4) {
                                        titleBar.setTitle(getResources().getString(StringRes.Comb_Search));
                                    } else {
                                        titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_By_Event));
                                    }
                                } else {
                                    titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_By_Pic));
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
                                // With backLevel 1, closing the name detail also closes the next
                                // layer down in the same back press.
                                if (backLevel == 1) {
                                    handleBack();
                                }
                            } else {
                                AbsoluteLayout layout1 = nameResultLayout;
                                if (layout1 != null && layout1.getVisibility() == 0) {
                                    removeView(nameResultLayout);
                                    nameResultLayout = null;
                                    // firstFaces is cleared under listLock, which the page-button
                                    // update also holds. Paging restarts at 1 and all name-search
                                    // lists are emptied.
                                    listLock.lock();
                                    firstFaces.clear();
                                    listLock.unlock();
                                    this.cameraNameList.clear();
                                    pendingItems.clear();
                                    namePageIndex = 1;
                                    loadedCount = 0;
                                    backLevel = 0;
                                    eventItems.clear();
                                    resetNameSearch();
                                    titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_By_Name));
                                } else {
                                    ViewGroup channel = channelLayout;
                                    if (channel != null && channel.getVisibility() == 0) {
                                        titleBar.getRightView().setVisibility(8);
                                        channelLayout.setVisibility(4);
                                        // Discards check changes made while the channel list was
                                        // open and puts back the last confirmed selection.
                                        restoreChannelChecks();
                                        updateChannelText();
                                        titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_By_Name));
                                    } else {
                                        ViewGroup tip = tipLayout;
                                        if (tip != null && tip.getVisibility() == 0) {
                                            resetNameSearch();
                                        } else {
                                            AbsoluteLayout condition = conditionLayout;
                                            // Only a condition page with a nonzero eventSearchType
                                            // is closed here; otherwise the back press goes to the
                                            // callback. Closing it swaps back to the event search
                                            // layout and clears the global search conditions.
                                            if (condition != null && condition.getVisibility() == 0 && eventSearchType != 0) {
                                                eventSearchType = 0;
                                                scrollView.removeView(conditionLayout);
                                                scrollView.addView(eventSearchLayout);
                                                conditionLayout = null;
                                                SearchConditionManager.INSTANCE.resetConditions();
                                                titleBar.setTitle(getResources().getString(StringRes.FaceFeature_Search_By_Event));
                                                // The saved-search list reappears only when there
                                                // are saved searches and an adapter exists.
                                                if (savedSearches.size() > 0 && savedSearchAdapter != null) {
                                                    savedSearchLayout.setVisibility(0);
                                                    savedSearchAdapter.setData(savedSearches);
                                                }
                                            } else {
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

    /**
     * Callers treat a null result, or one without a session, as a device that is not available.
     */
    public final DeviceInfo2 getPlayerHandle(String deviceAddress, Boolean flag) {
        return DeviceManager.INSTANCE.getDevice(deviceAddress, flag);
    }

    public final void saveSearches() {
        String deviceAddress = address;
        // Nothing is saved without a device address.
        if (deviceAddress != null && deviceAddress.length() > 0) {
            String savePath = GlobalUnit.fileConfig.getSearchSaveDir() + PathUtil.toFileName(address);
            File file = new File(savePath);
            if (file.exists()) {
                // The old file is deleted before writing, and nothing is written for an empty
                // list. Clearing every saved search therefore leaves no JSON file, and the next
                // loadSavedSearches looks for the legacy file again.
                file.delete();
            }
            try {
                ArrayList<EventSearchSaveItem> list = savedSearches;
                if (list != null && list.size() > 0) {
                    FileUtil.writeText(savePath, JsonHelper.toJson(savedSearches));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void showListLayout() {
        listLayout.setVisibility(0);
        // 8 is GONE, so the hidden tip views take no space in the layout.
        tipText.setVisibility(8);
        tipImage.setVisibility(8);
        tipLayout.setVisibility(8);
    }
}
