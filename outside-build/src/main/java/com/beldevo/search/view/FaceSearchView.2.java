package com.beldevo.search.view;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.beldevo.configure.ComboBaseItem;
import com.beldevo.configure.ComboItem;
import com.beldevo.other.KeyboardUtils;
import com.beldevo.skin.UIImageView;
import com.beldevo.view.CommonTitleBarView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import unnamed.StringRes;
import unnamed.ToastHelper;
import unnamed.MultiSelectDialog;
import unnamed.GlobalUnit;
import unnamed.SearchSuggestionAdapter;
import unnamed.SearchFilterStore;
import unnamed.DrawableIds;
import unnamed.ColorLoader;
import unnamed.ColorIds;
import unnamed.BaseView;
import unnamed.DeviceConfig;
import unnamed.ServerMessage;
import unnamed.DeviceInfo2;
import unnamed.InputDialog;
import unnamed.DimenIds;
import unnamed.ResultPagerAdapter;

public class FaceSearchView extends BaseView {
	public TextView startTimeLabel;
	public ArrayList<ComboItem> typeItems;
	public TextView startTimeText;
	public ArrayList<ComboItem> cameraItems;
	public TextView startTimeArrow;
	public ArrayList<ComboItem> targetItems;
	public TextView targetText;
	public AbsoluteLayout startTimeRow;
	public AbsoluteLayout endTimeRow;
	public AbsoluteLayout filterLayout;
	public AbsoluteLayout contentLayout;
	public ConstraintLayout resultLayout;
	public FaceDialogSpinner eventTypeSpinner;
	public EditText plateNumberEdit;
	public ConstraintLayout bottomBar;
	public FaceDialogSpinner groupSpinner;
	public int goTopIconSize;
	public int selectedIndex;
	public UIImageView goTopImage;
	public int screenWidth;
	public int screenHeight;
	public int margin;
	public int rowHeight;
	public int titleBarHeight;
	public int buttonHeight;
	public CommonTitleBarView titleBar;
	public TextView simulatorText;
	public final int itemSpacing;
	public final int itemPadding;
	public final int pageSize;
	public TextView cancelText;
	public ArrayList<ServerMessage.NameList.Group> nameGroups;
	public EditText searchInput;
	public ConstraintLayout searchBar;
	public ResultListCallback resultCallback;
	public ViewPager resultPager;
	public ResultPagerAdapter pagerAdapter;
	public List<ServerMessage.SearchData.SearchResult> displayResults;
	public ArrayList<ComboItem> groupItems;
	public ArrayList<Integer> checkedGroupIndexes;
	public TextView resultCountText;
	public ConstraintLayout defaultTitleLayout;
	public int searchMode;
	public List<ServerMessage.SearchData.SearchResult> searchResults;
	public List<FaceGroupItem> resultGroups;
	public boolean isSearching;
	public boolean isExpanded;
	public ArrayList<ComboItem> plateColorItems;
	public DeviceConfig deviceConfig;
	public int currentPage;
	public ArrayList<String> historyNames;
	public int startIndex;
	public int endIndex;
	public Context context;

	/**
	 * Orders results by comparing startTime as strings, so the order follows the text, not a
	 * parsed time.
	 */
	public class ResultComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			ServerMessage.SearchData.SearchResult s1 = (ServerMessage.SearchData.SearchResult) lhs;
			ServerMessage.SearchData.SearchResult s2 = (ServerMessage.SearchData.SearchResult) rhs;
			return s1.startTime.compareTo(s2.startTime);
		}
	}

	public class FaceGroupItem {
		public String name = "";
		public String id = "";
		public boolean selected = false;
		public List<ServerMessage.SearchData.SearchResult> items = new ArrayList<>();
	}

	/**
	 * Builds the event-type spinner with values 4096 to 4099. 4096 is the "select all" entry and
	 * is selected initially.
	 */
	public final int addEventTypeRow(AbsoluteLayout layout, DeviceInfo2 device, int y, int itemHeight) {
		ArrayList list = new ArrayList<>();
		ComboBaseItem item = new ComboItem();
		item.iItemValue = 4096;
		item.iItemString = getResources().getString(StringRes.Help_Live_Select_All);
		list.add(item);
		ComboBaseItem item1 = new ComboItem();
		item1.iItemValue = 4097;
		item1.iItemString = getResources().getString(StringRes.FaceFeature_Event_Type_General);
		list.add(item1);
		ComboBaseItem item2 = new ComboItem();
		item2.iItemValue = 4098;
		item2.iItemString = getResources().getString(StringRes.Live_FaceFeature_Stranger);
		list.add(item2);
		ComboBaseItem item3 = new ComboItem();
		item3.iItemValue = 4099;
		item3.iItemString = getResources().getString(StringRes.Live_FaceFeature_Reject);
		list.add(item3);
		Context viewContext = getContext();
		int width = screenWidth;
		int height = rowHeight;
		Context viewContext1 = getContext();
		int titleRes = StringRes.Configure_Alarm_Trigger_Ptz_Type;
		(eventTypeSpinner = createSpinner(viewContext, layout, width, height, 0, y, 4, viewContext1.getString(titleRes), getContext().getString(titleRes), itemHeight * 2, false, 0))
				.setValues(list);
		eventTypeSpinner.setSelectedValue(4096);
		// The 2-pixel divider is drawn over the last 2 pixels of this row rather than below it.
		int nextY = y + rowHeight;
		createTextView(context, layout, "", screenWidth, 2, 0, nextY - 2, 1).setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
		return nextY;
	}

	/**
	 * Returns y plus rowHeight plus half a margin. For example, y 100, rowHeight 88 and margin 30
	 * give 203.
	 */
	public final int addPlateNumberRow(AbsoluteLayout layout, int y, int labelWidth, int editWidth) {
		AbsoluteLayout row = createLayout(context, layout, screenWidth, rowHeight, 0, y);
		row.setBackgroundResource(DrawableIds.button_item_line_selector);
		TextView view = createTextView(context, row, getResources().getString(StringRes.Face_Plate_Number), labelWidth, rowHeight, margin, 0, 1);
		view.setTextSize(0, getResources().getDimensionPixelSize(DimenIds.text_common_text));
		view.setTextColor(getResources().getColor(ColorIds.common_text_black));
		// 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT.
		view.setGravity(19);
		Context viewContext = getContext();
		int height = rowHeight;
		int margin1 = margin;
		(plateNumberEdit = createEditText(viewContext, row, "", editWidth, height - margin1, labelWidth + margin1, margin1 / 2, 1, 0)).setSingleLine();
		return rowHeight + margin / 2 + y;
	}

	public final void createTitleBar() {
		addView(titleBar = new CommonTitleBarView(context), screenWidth, rowHeight);
		titleBar.setButtonsVisible(true, true, false).setTitle(getResources().getString(StringRes.FaceFeature_Face_Feature)).setOnBackClickListener(new View.OnClickListener() {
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
		// 4 is View.INVISIBLE, so the right button keeps its space in the bar while hidden.
		titleBar.getRightView().setVisibility(4);
	}

	public final int addSimulatorRow(AbsoluteLayout layout, int y, int valueWidth, int arrowSize, int flags) {
		AbsoluteLayout row = new AbsoluteLayout(context);
		row.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, rowHeight, 0, y));
		row.setBackgroundResource(DrawableIds.button_item_line_selector);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.showSimulatorDialog(FaceSearchView.this);
			}
		});
		layout.addView(row);
		Context context1 = context;
		String string = context1.getString(StringRes.FaceFeature_Simulator);
		int textColor = ColorLoader.getColor(context, ColorIds.common_text_black);
		Resources resources = context.getResources();
		int text_common_text = DimenIds.text_common_text;
		createLabel(context1, row, string, textColor, resources.getDimensionPixelSize(text_common_text), 19, -2, rowHeight, margin, 0, 1);
		Context context2 = context;
		(simulatorText = createLabel(context2, row, context2.getString(StringRes.male), ColorLoader.getColor(context, ColorIds.common_text_gray),
				context.getResources().getDimensionPixelSize(text_common_text), 21, valueWidth, rowHeight, screenWidth - margin * 2 - arrowSize - valueWidth, 0, 1))
				.setText(context.getString(StringRes.UI_IPC_Config_Sensitivity_Normal));
		createTextView(context, row, "", arrowSize, arrowSize, screenWidth - margin - arrowSize, (rowHeight - arrowSize) / 2, 1).setBackgroundResource(DrawableIds.icon_right_arrow_selector);
		// The row is shown only when bit 0 of the flags is set
		if ((flags & 1) != 1) {
			// A hidden row stays in the layout, but y is not advanced, so the next row takes its
			// place.
			row.setVisibility(8);
		} else {
			y += rowHeight;
			createTextView(context, layout, "", screenWidth, 2, 0, y - 2, 1).setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
		}
		return y;
	}

	public final int addStartTimeRow(AbsoluteLayout layout, int y, int valueWidth, int arrowSize, int labelWidth, String time) {
		(startTimeRow = createLayout(context, layout, screenWidth, rowHeight, 0, y)).setBackgroundResource(DrawableIds.button_item_line_selector);
		startTimeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.showTimePicker(FaceSearchView.this, true);
			}
		});
		TextView view = startTimeLabel = createTextView(context, startTimeRow, getResources().getString(StringRes.FileManager_StartTime), labelWidth, rowHeight, margin, 0, 1);
		Resources resources = getResources();
		int text_common_text = DimenIds.text_common_text;
		view.setTextSize(0, resources.getDimensionPixelSize(text_common_text));
		startTimeLabel.setTextColor(getResources().getColor(ColorIds.common_text_black));
		startTimeLabel.setGravity(19);
		(startTimeText = createTextView(getContext(), startTimeRow, "2018-03-21 15:51:00", valueWidth, rowHeight, screenWidth - margin * 2 - arrowSize - valueWidth, 0, 1)).setGravity(21);
		startTimeText.setTextColor(getResources().getColor(ColorIds.common_text_gray));
		startTimeText.setTextSize(0, getResources().getDimensionPixelSize(text_common_text));
		startTimeText.setSingleLine();
		startTimeText.setEllipsize(TextUtils.TruncateAt.END);
		(startTimeArrow = createTextView(context, startTimeRow, "", arrowSize, arrowSize, screenWidth - margin - arrowSize, (rowHeight - arrowSize) / 2, 1)).setBackgroundResource(DrawableIds.icon_right_arrow_selector);
		// Start of the given day
		startTimeText.setText(time.substring(0, 11) + "00:00:00");
		// Returns y unchanged; the caller must add this row's height.
		return y;
	}

	/**
	 * Matches the keyword case-insensitively against group names only, not member names, and adds
	 * one item per member of each matching group. A null or empty keyword, or no groups, gives an
	 * empty list, and groups with no members are skipped.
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
	 * Clears the shared store's target types and refills them in step with the items built here.
	 * Because every item starts checked, the store matches the initial selection.
	 */
	public final int addTargetRow(AbsoluteLayout layout, DeviceInfo2 device, int y, int valueWidth, int arrowSize, int unused1, int unused2) {
		ArrayList list = new ArrayList<>();
		SearchFilterStore store = SearchFilterStore.INSTANCE;
		store.getTargetTypes().clear();
		// Mode 3 leaves out the person target.
		if (searchMode != 3) {
			ComboBaseItem item = new ComboItem();
			item.iItemValue = 4097;
			item.iStrOtherValue = "male,female";
			item.iItemString = getResources().getString(StringRes.Face_Person);
			item.bchecked = true;
			list.add(item);
			store.getTargetTypes().add(item.iStrOtherValue);
		}
		int mode = searchMode;
		// Modes 1 and 2 leave out the car and motor targets. The motor target is also left out
		// when isMotorTargetHidden(device) is true.
		if (mode != 1 && mode != 2) {
			ComboBaseItem item = new ComboItem();
			item.iItemValue = 4098;
			item.iStrOtherValue = "car";
			item.iItemString = getResources().getString(StringRes.Face_Car_New);
			item.bchecked = true;
			list.add(item);
			store.getTargetTypes().add(item.iStrOtherValue);
			if (!isMotorTargetHidden(device)) {
				ComboBaseItem item1 = new ComboItem();
				item1.iItemValue = 4099;
				item1.iStrOtherValue = "motor";
				item1.iItemString = getResources().getString(StringRes.Motorcycle_Or_Bicycle);
				item1.bchecked = true;
				list.add(item1);
				store.getTargetTypes().add(item1.iStrOtherValue);
			}
		}
		targetItems = list;
		AbsoluteLayout row = new AbsoluteLayout(context);
		row.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, rowHeight, 0, y));
		row.setBackgroundResource(DrawableIds.button_item_line_selector);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaceSearchView.showTargetDialog(FaceSearchView.this);
			}
		});
		layout.addView(row);
		Context context1 = context;
		String string = context1.getString(StringRes.Face_Target);
		int textColor = ColorLoader.getColor(context, ColorIds.common_text_black);
		Resources resources = context.getResources();
		int text_common_text = DimenIds.text_common_text;
		createLabel(context1, row, string, textColor, resources.getDimensionPixelSize(text_common_text), 19, -2, rowHeight, margin, 0, 1);
		Context context2 = context;
		(targetText = createLabel(context2, row, context2.getString(StringRes.UIPushConfigureView_Open_All), ColorLoader.getColor(context, ColorIds.common_text_gray),
				context.getResources().getDimensionPixelSize(text_common_text), 21, valueWidth, rowHeight, screenWidth - margin * 2 - arrowSize - valueWidth, 0, 1))
				.setSingleLine();
		targetText.setEllipsize(TextUtils.TruncateAt.END);
		createTextView(context, row, "", arrowSize, arrowSize, screenWidth - margin - arrowSize, (rowHeight - arrowSize) / 2, 1).setBackgroundResource(DrawableIds.icon_right_arrow_selector);
		// Returns y unchanged; this row's height is not added.
		return y;
	}

	public void clearSearch() {
		searchInput.setText("");
		hideKeyboard();
		hideViews();
	}

	/**
	 * After selection, the label is "all" when every camera is checked, including an empty list.
	 * Otherwise it is the checked names joined by commas, e.g. A checked, B unchecked, C checked
	 * gives "A,C".
	 */
	public final void showCameraDialog() {
		new MultiSelectDialog(context).setTitle(context.getString(StringRes.Configure_Live_CamearName)).setItems(cameraItems).setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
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
					// index is reset on every pass, so it is always 0 when the loop ends and the
					// fallback loop below starts at the first item.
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
					FaceSearchView.getCameraText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));
				} else if (buffer.length() <= 0) {
					// Nothing selected: fall back to all
					FaceSearchView.getCameraText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));
					// Re-checks every item so the stored selection matches the "all" label.
					for (; index < FaceSearchView.this.cameraItems.size(); index++) {
						FaceSearchView.this.cameraItems.get(index).bchecked = true;
					}
				} else {
					// Drops the trailing comma left by the last append.
					FaceSearchView.getCameraText(FaceSearchView.this).setText(buffer.substring(0, buffer.length() - 1));
				}
			}
		}).show();
	}

	/**
	 * Rebuilds resultGroups from searchResults. A new group starts wherever the calendar day
	 * (first 10 characters of startTime) changes, or the channel changes within the same day.
	 * Empty or null results leave resultGroups empty.
	 */
	public final void groupRecords() {
		List<FaceGroupItem> groups = this.resultGroups;
		if (groups != null) {
			groups.clear();
		} else {
			this.resultGroups = new ArrayList<>();
		}
		List<ServerMessage.SearchData.SearchResult> results = searchResults;
		if (results != null && results.size() != 0) {
			// Grouping only compares neighbours, so the list must be sorted first. Without the
			// sort, one day or channel could be split into several groups.
			Collections.sort(searchResults, new ResultComparator());
			// Entries are "startIndex--isNewDay" markers for each group
			ArrayList list = new ArrayList<>();
			list.add("0--true");
			int index = 0;
			// Stops one short of the end because each step compares an item with the one after it.
			while (index < searchResults.size() - 1) {
				ServerMessage.SearchData.SearchResult current = searchResults.get(index);
				String day = current.startTime.substring(0, 10);
				List<ServerMessage.SearchData.SearchResult> results1 = searchResults;
				index++;
				ServerMessage.SearchData.SearchResult next = results1.get(index);
				if (day.equals(next.startTime.substring(0, 10))) {
					// Channel names are compared after trimming, so names differing only in
					// surrounding spaces stay in one group.
					if (current.channelName.trim().equals(next.channelName.trim())) {
						continue;
					}
					list.add(index + "--false");
					continue;
				}
				list.add(index + "--true");
			}
			for (int i = 0; i < list.size(); i++) {
				String newDay = "false";
				int start = 0;
				int end;
				try {
					String marker = (String) list.get(i);
					start = Integer.valueOf(marker.substring(0, marker.indexOf("--")));
					newDay = marker.substring(marker.indexOf("--") + 2, marker.length());
					// The last marker's group runs to the end of searchResults; every other group
					// ends where the next marker starts.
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
				// Assumes startTime and endTime have at least 11 characters; everything from index
				// 11 on is the clock part.
				String startClock = startTime.substring(11, startTime.length());
				String endTime = last.endTime;
				group.id = startClock + "-" + endTime.substring(11, endTime.length()) + " " + first.channelName;
				// subList is a view backed by searchResults. Re-sorting or resizing searchResults
				// makes these item lists invalid, so groupRecords must be rerun afterwards.
				group.items = searchResults.subList(start, end);
				// selected is true only for groups that begin a new day.
				group.selected = Boolean.valueOf(newDay);
				this.resultGroups.add(group);
			}
		}
	}

	public final void onSearchButtonClick() {
		startSearch();
	}

	/**
	 * Replaces groupItems with one checked entry per group, except groups whose index is 9.
	 */
	public void updateGroupList(ServerMessage.AlarmGroupList groupList) {
		ArrayList<ComboItem> list = groupItems;
		if (list == null) {
			groupItems = new ArrayList<>();
		} else {
			list.clear();
		}
		int firstIndex = -1;
		for (ServerMessage.AlarmGroupList.Group group : groupList.groups) {
			ComboBaseItem item = new ComboItem();
			// The group index becomes the item value and the guid goes into iStrOtherValue.
			int value = item.iItemValue = group.index;
			item.iStrOtherValue = group.guid;
			if (value == 9) {
				continue;
			}
			// An unnamed "allow" group is labelled with the allow text plus its index. A named
			// group uses its own name.
			if (group.property.equals("allow")) {
				item.iItemString = getResources().getString(StringRes.Live_FaceFeature_Allow) + String.valueOf(group.index);
				if (!TextUtils.isEmpty(group.name)) {
					item.iItemString = group.name;
				}
			} else if (group.property.equals("reject")) {
				item.iItemString = getResources().getString(StringRes.Live_FaceFeature_Reject);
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
		startSearch();
	}

	public final void showSaveDialog() {
		InputDialog dialog = new InputDialog(context);
		Context context1 = context;
		int titleRes = StringRes.Face_Search_New_Name;
		// Names are limited to 24 characters.
		dialog.setTitle(context1.getString(titleRes)).setHint(context.getString(titleRes)).setMaxLength(24).setTip(context.getString(StringRes.Face_Search_View_Tip)).setListener(new InputDialog.OnInputListener() {
			@Override
			public void onCommit(String name) {
				if (name != null && name.length() > 0) {
					if (FaceSearchView.isRecordNameExist(FaceSearchView.this, name)) {
						dialog.setCanDismiss(false);
						ToastHelper.show(FaceSearchView.getViewContext(FaceSearchView.this), FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.Face_Search_Name_Exist));
					} else {
						FaceSearchView.this.mainPanel.refresh();
						dialog.setCanDismiss(true);
						if (FaceSearchView.saveSearchRecord(FaceSearchView.this, name)) {
							ToastHelper.show(FaceSearchView.getViewContext(FaceSearchView.this), FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.Face_Search_Save_Success));
						} else {
							ToastHelper.show(FaceSearchView.getViewContext(FaceSearchView.this), FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.Face_Search_Save_Fail));
						}
					}
				}
			}

			@Override
			public void onCancel() {}
		}).show();
	}

	public void initSize() {
		setBackgroundColor(getResources().getColor(ColorIds.common_content_gray_bg));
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
		// rowHeight and buttonHeight are read from the same dimension and are always equal after
		// this call.
		screenWidth = GlobalUnit.screenWidth;
		screenHeight = GlobalUnit.screenHeight;
		margin = getResources().getDimensionPixelSize(DimenIds.common_margin_15);
		titleBarHeight = getResources().getDimensionPixelSize(DimenIds.common_custom_title_bar_height);
		Resources resources = getResources();
		int common_line_button_height = DimenIds.common_line_button_height;
		rowHeight = resources.getDimensionPixelSize(common_line_button_height);
		buttonHeight = getResources().getDimensionPixelSize(common_line_button_height);
		goTopIconSize = getResources().getDimensionPixelSize(DimenIds.face_go_top_icon_size);
	}

	public final void showSearchBar() {
		// 0 is View.VISIBLE. Returning early avoids reopening the keyboard while the bar is
		// already shown.
		if (searchBar.getVisibility() == 0) {
			return;
		}
		defaultTitleLayout.setVisibility(8);
		cancelText.setVisibility(0);
		searchBar.setVisibility(0);
		KeyboardUtils.showSoftInput(searchInput);
	}

	/**
	 * Same selection and label rules as showCameraDialog, applied to plateColorItems.
	 */
	public final void showPlateColorDialog() {
		new MultiSelectDialog(context).setTitle(context.getString(StringRes.License_Plate_Color)).setItems(plateColorItems).setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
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
					FaceSearchView.getPlateColorText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));
				} else if (buffer.length() <= 0) {
					// Nothing selected: fall back to all
					FaceSearchView.getPlateColorText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));
					// Re-checks every colour so the stored selection matches the "all" label.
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
	 * Same selection and label rules as showCameraDialog, applied to typeItems.
	 */
	public final void showTypeDialog() {
		new MultiSelectDialog(context).setTitle(context.getString(StringRes.Configure_Alarm_Trigger_Ptz_Type)).setItems(typeItems).setOnSelectListener(new MultiSelectDialog.OnSelectListener() {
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
					FaceSearchView.getTypeText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));
				} else if (buffer.length() <= 0) {
					// Nothing selected: fall back to all
					FaceSearchView.getTypeText(FaceSearchView.this).setText(FaceSearchView.getViewContext(FaceSearchView.this).getString(StringRes.UIPushConfigureView_Open_All));
					// Re-checks every type so the stored selection matches the "all" label.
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
	 * Stores positions in groupItems, not group index values. The list is rebuilt each call and
	 * left untouched when groupItems is null.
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
}
