package com.beldevo.search.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldevo.configure.ComboBaseItem;
import com.beldevo.configure.ComboItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import unnamed.BaseView;
import unnamed.ChannelInfo;
import unnamed.ColorIds;
import unnamed.DeviceInfo2;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.GlobalUnit;
import unnamed.ImageUtil;
import unnamed.ItemListAdapter;
import unnamed.LengthInputFilter;
import unnamed.ServerIpCamera;
import unnamed.ServerMessage;
import unnamed.StringRes;
import unnamed.l20;

public class FaceSearchView extends BaseView {
    public Timer refreshTimer;
    public ArrayList<ComboItem> plateMatchItems;
    public ArrayList<ComboItem> cameraItems;
    public TextView endTimeLabel;
    public TextView endTimeValue;
    public TextView cameraValue;
    public TextView endTimeArrow;
    public AbsoluteLayout endTimeRow;
    public AbsoluteLayout bottomLayout;
    public EditText plateNumberEdit;
    public ConstraintLayout rootLayout;
    public FaceDialogSpinner temperatureSpinner;
    public int[] imageSize;
    public int contentWidth;
    public int contentHeight;
    public int margin;
    public int rowHeight;
    public int bottomMargin;
    public ActionCallback callback;
    public int imageAreaHeight;
    public AbsoluteLayout absLayout;
    public AbsoluteLayout absLayoutB;
    public EditText limitNumEdit;
    public TextView plateMatchValue;
    public final int defaultMode;
    public String address;
    public final int itemHeight;
    public final int cellGap;
    public final int pageLimit;
    public FaceListPanel faceInfoCallback;
    public TextView tipText;
    public ImageView clearIcon;
    public FaceDetailPanel uiHandler;
    public ArrayList<ComboItem> eventTypeItems;
    public int searchType;
    public int searchType2;
    public boolean fromSearchList;
    public ItemListAdapter<String> nameAdapter;
    public boolean faceLocked;
    public boolean hasAudio;
    public boolean returnToSearchList;
    public String facePath;
    public final int maxSaveCount;
    public int currentPage;
    public ArrayList<String> nameList;
    public int columnCount;
    public Context context;

    /**
     * Orders search results by ascending time. Both arguments must be SearchResult, or the cast
     * throws ClassCastException.
     */
    public class ResultComparator implements Comparator {
        @Override
        public int compare(Object obj, Object obj2) {
            ServerMessage.SearchData.SearchResult searchResult = (ServerMessage.SearchData.SearchResult) obj;
            ServerMessage.SearchData.SearchResult searchResult2 = (ServerMessage.SearchData.SearchResult) obj2;
            return searchResult.time.compareTo(searchResult2.time);
        }
    }

    public interface ActionCallback {
        void execute();
    }

    public final int layoutPlateMatch(AbsoluteLayout absoluteLayout, DeviceInfo2 deviceInfo2, int i, int i2, int i3) {
        ArrayList arrayList = new ArrayList<>();
        // Plate match rows exist only for searchType2 3. Otherwise nothing is built,
        // plateMatchItems is left as it was, and the y passed in is returned unchanged.
        if (searchType2 == 3) {
            int i4 = i + margin / 2;
            // "All" starts checked and each specific list starts unchecked, matching the "All"
            // text the value label shows at first.
            ComboBaseItem allItem = new ComboItem();
            allItem.iItemValue = 21;
            allItem.iStrOtherValue = "plateMatchAll";
            allItem.iItemString = getResources().getString(StringRes.Configure_Alarm_Trigger_ALL);
            allItem.bchecked = true;
            arrayList.add(allItem);
            ComboBaseItem whiteListItem = new ComboItem();
            whiteListItem.iItemValue = 13;
            whiteListItem.iStrOtherValue = "plateMatchWhiteList";
            whiteListItem.iItemString = getResources().getString(StringRes.Face_Plate_Match) + "-"
                    + getResources().getString(StringRes.Live_FaceFeature_Allow);
            whiteListItem.bchecked = false;
            arrayList.add(whiteListItem);
            ComboBaseItem blackListItem = new ComboItem();
            blackListItem.iItemValue = 12;
            blackListItem.iStrOtherValue = "plateMatchBlackList";
            blackListItem.iItemString = getResources().getString(StringRes.Face_Plate_Match) + "-"
                    + getResources().getString(StringRes.Live_FaceFeature_Reject);
            blackListItem.bchecked = false;
            arrayList.add(blackListItem);
            ComboBaseItem temporaryItem = new ComboItem();
            temporaryItem.iItemValue = 22;
            temporaryItem.iStrOtherValue = "plateMatchTempoeary";
            temporaryItem.iItemString = getResources().getString(StringRes.Face_Plate_Match) + "-"
                    + getResources().getString(StringRes.Face_Temporary_Plate);
            temporaryItem.bchecked = false;
            arrayList.add(temporaryItem);
            ComboBaseItem strangerItem = new ComboItem();
            strangerItem.iItemValue = 14;
            strangerItem.iStrOtherValue = "plateMatchStranger";
            strangerItem.iItemString = getResources().getString(StringRes.Face_Plate_Match) + "-"
                    + getResources().getString(StringRes.Face_Strange_Plate);
            strangerItem.bchecked = false;
            arrayList.add(strangerItem);
            this.plateMatchItems = arrayList;
            AbsoluteLayout absoluteLayout2 = new AbsoluteLayout(this.context);
            absoluteLayout2.setLayoutParams(new AbsoluteLayout.LayoutParams(this.contentWidth, this.rowHeight, 0, i4));
            absoluteLayout2.setBackgroundResource(DrawableIds.button_item_line_selector);
            absoluteLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlateMatchDialog(FaceSearchView.this);
                }
            });
            absoluteLayout.addView(absoluteLayout2);
            Context context = this.context;
            // Gravity 19 is left with vertical centring, 21 is right with vertical centring, and
            // 17 is centred.
            createLabel(context, absoluteLayout2, context.getString(StringRes.Configure_Alarm_Trigger_Ptz_Type), l20.d(this.context, ColorIds.common_text_black), this.context.getResources().getDimensionPixelSize(DimenIds.text_common_text), 19, -2, this.rowHeight, this.margin, 0, 1);
            Context context2 = this.context;
            // The value label is i2 wide and right-aligned. It ends one margin before the arrow
            // icon, which sits one margin from the right edge.
            TextView createLabel = createLabel(context2, absoluteLayout2, context2.getString(StringRes.Configure_Alarm_Trigger_ALL), l20.d(this.context, ColorIds.common_text_gray), this.context.getResources().getDimensionPixelSize(DimenIds.text_common_text), 21, i2, this.rowHeight, this.contentWidth - this.margin * 2 - i3 - i2, 0, 1);
            this.plateMatchValue = createLabel;
            createLabel.setSingleLine();
            this.plateMatchValue.setEllipsize(TextUtils.TruncateAt.END);
            // The arrow is centred vertically. With rowHeight 100 and an icon of 40 it sits at y
            // 30.
            createTextView(this.context, absoluteLayout2, "", i3, i3, this.contentWidth - this.margin - i3, (this.rowHeight - i3) / 2, 1).setBackgroundResource(DrawableIds.icon_right_arrow_selector);
            // This returns the row's top, not its bottom, so the caller adds rowHeight.
            return i4;
        }
        return i;
    }

    public final int layoutPlateNumber(AbsoluteLayout absoluteLayout, int i, int i2, int i3) {
        AbsoluteLayout row = createLayout(this.context, absoluteLayout, this.contentWidth, this.rowHeight, 0, i);
        row.setBackgroundResource(DrawableIds.button_item_line_selector);
        row.setVisibility(0);
        TextView label = createTextView(this.context, row, getResources().getString(StringRes.Face_Plate_Number), i2, this.rowHeight, this.margin, 0, 1);
        label.setTextSize(0, getResources().getDimensionPixelSize(DimenIds.text_common_text));
        label.setTextColor(getResources().getColor(ColorIds.common_text_black));
        label.setGravity(19);
        // The edit box is rowHeight minus margin high and placed at margin/2, leaving a margin/2
        // gap above and below. It starts one margin after the i2-wide label.
        this.plateNumberEdit = createEditText(getContext(), row, "", i3, this.rowHeight - this.margin, i2 + this.margin, this.margin / 2, 1, 0);
        this.plateNumberEdit.setSingleLine();
        // This returns the row's top, not its bottom.
        return i;
    }

    // paramFlags: 0x1 shows the top line, 0x10 the result limit row, 0x100 the filter rows
    public final void buildFaceSection(ViewGroup group,
                                  int mainH, int titleY, int bgColor, int paramFlags) {
        // Labels take 40% of the width and values 60%, each less one margin. With width 1000 and
        // margin 30, labelW is 370 and valW is 570. The limit box then starts at 400 and ends at
        // 970, one margin from the right edge.
        int i6 = (int) (contentWidth * 0.4d);
        int dimenPixelSize = margin;
        int labelW = i6 - dimenPixelSize;
        int dimenPixelSize2 = getResources().getDimensionPixelSize(DimenIds.screen_size_70px);
        // This offset centres the limit edit box vertically in its row.
        int dimenPixelSize3 = (rowHeight - dimenPixelSize2) / 2;
        int rowX = (int) (contentWidth * 0.5d);
        int iconSize = getResources().getDimensionPixelSize(DimenIds.common_more_icon_size);
        InputFilter[] inputFilters = {new LengthInputFilter(4)};
        int valW = ((int) (contentWidth * 0.6d)) - dimenPixelSize;

        absLayoutB = createLayout(context, group, contentWidth, mainH, 0, titleY);
        AbsoluteLayout layMain = createLayout(context, absLayoutB, contentWidth, -2, 0, 0);
        layMain.setBackgroundColor(0);

        AbsoluteLayout scrollContent = createLayout(context, layMain, contentWidth, dimenPixelSize, 0, titleY);
        scrollContent.setBackgroundColor(0);

        TextView lineTop = createTextView(context, layMain, "", contentWidth, 2, 0, -2, 1);
        lineTop.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));

        if ((paramFlags & 1) != 1) {
            // Visibility 8 is View.GONE.
            lineTop.setVisibility(8);
        }

        TextView labelLimit = createLabel(getContext(), layMain,
                getResources().getString(StringRes.FaceFeature_Result_Limit_Num),
                getResources().getColor(ColorIds.common_text_black),
                getResources().getDimensionPixelSize(DimenIds.text_common_text),
                19, labelW, rowHeight, dimenPixelSize, 0, 1);

        if ((paramFlags & 16) != 16)
            labelLimit.setVisibility(8);

        EditText limitEdit = createEditText(getContext(), layMain, "0", valW, dimenPixelSize2,
                labelW + dimenPixelSize,
                dimenPixelSize3 + 0,
                1, 1);
        limitNumEdit = limitEdit;
        limitEdit.setEllipsize(TextUtils.TruncateAt.END);
        limitEdit.setFilters(inputFilters);
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, so the limit box accepts digits only.
        limitEdit.setInputType(2);
        // Left padding scales with the screen: 5 px per 640 px of width, so a 1080-wide screen
        // gives 8 px.
        limitEdit.setPadding((GlobalUnit.screenWidth * 5) / 640, 0, 0, 0);

        // The limit row uses height only when flag 0x10 is set. Otherwise the rows below start at
        // 0 and the limit box and its bottom line are hidden.
        int rowTopLimit = 0;
        if ((paramFlags & 16) == 16)
            rowTopLimit += rowHeight;
        else
            limitEdit.setVisibility(8);

        // This line sits on the last 2 px of the limit row.
        TextView lineBottom = createTextView(context, layMain, "", contentWidth, 2, 0, rowTopLimit - 2, 1);
        lineBottom.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));

        if ((paramFlags & 16) != 16) {
            lineBottom.setVisibility(8);
        }

        int rowTopStart = rowTopLimit;
        // A margin/2 gap separates the filter rows from the limit row.
        if ((paramFlags & 256) == 256) {
            rowTopStart = rowTopLimit + margin / 2;
        }

        // The current time, in this format, is the default for both the start and end rows. The
        // end row keeps only its first 11 characters.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        int rowBottomStart = addStartTimeRow(layMain, rowTopStart, rowX, iconSize, labelW, today) + rowHeight;

        // Full-width separators are used without filter rows or when opened from the search list.
        // Otherwise they are inset by one margin on each side.
        if ((paramFlags & 256) != 256 || fromSearchList) {
            TextView line = createTextView(context, layMain, "",
                    contentWidth, 2, 0, rowBottomStart - 2, 1);
            line.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
        } else {
            TextView line = createTextView(context, layMain, "",
                    contentWidth - margin * 2, 2, margin, rowBottomStart - 2, 1);
            line.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
        }

        int rowBottomEnd = layoutEndTimeRow(layMain, rowBottomStart, rowX, iconSize, labelW, today) + rowHeight;
        DeviceInfo2 device = getPlayerHandle(address, Boolean.FALSE);
        // Set when any filter rows were added, so a closing separator is drawn under the last one.
        boolean flag = false;

        if ((paramFlags & 256) == 256) {
            DeviceInfo2 deviceInfo = getPlayerHandle(address, Boolean.TRUE);

            // Device type 7 offers only the plate match rows, and only when searchType2 is 3.
            if (deviceInfo.getDeviceType() == 7) {
                if (searchType2 == 3) {
                    int platePanelY = layoutPlateMatch(layMain, device, rowBottomEnd, rowX, iconSize) + rowHeight;
                    TextView separator = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                            margin, platePanelY - 2, 1);
                    separator.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
                    rowBottomEnd = layoutPlateNumber(layMain, platePanelY, labelW, valW);
                    flag = true;
                }
            } else if (!fromSearchList) {
                layMain.setBackgroundColor(getResources().getColor(ColorIds.common_content_gray_bg));
                int cameraEnd = layoutCameraRow(layMain, device, rowBottomEnd, rowX, iconSize);

                int triggerEnd = buildTriggerRow(layMain, device, cameraEnd, rowX, iconSize);

                // The order of the rows is significant: each builder returns the top of its last
                // row, and the next row starts one rowHeight (plus any gap) below it.
                if (searchType2 == 3 || searchType2 == 4) {
                    int targetLine = triggerEnd + rowHeight;
                    TextView line = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                            margin, targetLine - 2, 1);
                    line.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
                    triggerEnd = addTargetRow(layMain, device, targetLine, rowX, iconSize, labelW, valW);
                }

                if (searchType2 == 2 || searchType2 == 3 || searchType2 == 4) {
                    int attrLine = triggerEnd + rowHeight;
                    TextView line = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                            margin, attrLine - 2, 1);
                    line.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
                    triggerEnd = addEventAttributeRow(layMain, attrLine, rowX, iconSize, searchType2);
                }

                int attrEnd = triggerEnd;
                if (searchType2 == 3 || searchType2 == 4) {
                    // The plate colour row is added only if the server reports support for it. The
                    // wear mask row is added only when hasAudio is set.
                    int carPanelY = attrEnd + rowHeight + margin / 2;
                    int plateEnd = carPanelY;
                    if (deviceInfo.getServerInfo() != null && deviceInfo.getServerInfo().supportsPlateColor()) {
                        int carEnd = addPlateColorRow(layMain, device, carPanelY, rowX, iconSize, labelW, valW);
                        plateEnd = carEnd + rowHeight;
                        TextView line = createTextView(context, layMain, "", contentWidth - margin * 2, 2,
                                margin, plateEnd - 2, 1);
                        line.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
                    }
                    if (hasAudio) {
                        plateEnd = addWearMaskRow(layMain, plateEnd, labelW, valW);
                    }
                    attrEnd = plateEnd;
                }

                int tempEnd = attrEnd;
                // The temperature rows are added only for searchType2 1 with server temperature
                // support. This is the same test that hides the camera row.
                if (searchType2 == 1 && device.getServerInfo().supportsFaceTemperature()) {
                    int rowIconSize = getResources().getDimensionPixelSize(DimenIds.screen_size_92px);
                    int tempRowVisible = addTemperatureLabelRow(layMain, attrEnd + rowHeight, rowIconSize);
                    tempEnd = addTemperatureSpinner(layMain, device, tempRowVisible, rowIconSize);
                }
                rowBottomEnd = tempEnd;
                flag = true;
            } else {
                int deviceIcon = getResources().getDimensionPixelSize(DimenIds.screen_size_92px);
                TextView separator = createTextView(context, layMain, "", contentWidth, 2, 0, rowBottomEnd - 2, 1);
                separator.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
                rowBottomEnd = addEventTypeRow(layMain, device, rowBottomEnd, deviceIcon);
                flag = true;
            }
        }

        if (flag) {
            TextView separator = createTextView(context, layMain, "", contentWidth, 2, 0, rowBottomEnd - 2, 1);
            separator.setBackgroundColor(getResources().getColor(ColorIds.common_line_ea));
        }

        addSimulatorRow(layMain, rowBottomEnd, rowX, iconSize, paramFlags);
        layoutButtons(mainH, paramFlags);
    }

    public void enterSearchMode() {
        searchType = 257;
        initView();
        initTitleBar();
        createNameSearchView();
    }

    public final void layoutButtons(int i, int i2) {
        int dimenPixelSize = context.getResources().getDimensionPixelSize(DimenIds.common_margin_15);
        int dimenPixelSize2 = context.getResources().getDimensionPixelSize(DimenIds.common_rectangle_button_height);
        int i3 = (i - dimenPixelSize2) - dimenPixelSize;
        // The save button appears only when the flags equal 256 exactly, not when other bits are
        // set as well. Buttons stack up from the bottom. With height 1000, button height 90 and
        // margin 30, search alone sits at 880. With save, save takes 880 and search moves up to
        // 760.
        if (i2 == 256) {
            TextView saveButton = createLabel(getContext(), absLayoutB, context.getString(StringRes.FaceFeature_Save_Search), l20.d(context, ColorIds.common_button_text_blue_unpressed), context.getResources().getDimensionPixelSize(DimenIds.text_common_text), 17, contentWidth - (dimenPixelSize * 2), context.getResources().getDimensionPixelSize(DimenIds.common_rectangle_button_height), dimenPixelSize, i3, 1);
            saveButton.setBackgroundResource(DrawableIds.button_rectangle_white_selector);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At most 10 saved searches are allowed, and a null list counts as none saved.
                    if (getSavedSearches(FaceSearchView.this) == null || getSavedSearches(FaceSearchView.this).size() < 10) {
                        showResultPanel(FaceSearchView.this);
                    } else {
                        FaceSearchView faceSearchView = FaceSearchView.this;
                        faceSearchView.showMessage(getContext2(faceSearchView), getContext2(FaceSearchView.this).getString(StringRes.Face_Search_Save_Max_Num_Tip));
                    }
                }
            });
            i3 = (i - (dimenPixelSize2 * 2)) - (dimenPixelSize * 2);
        }
        TextView searchButton = createLabel(getContext(), absLayoutB, context.getString(StringRes.FaceFeature_Start_Search), l20.d(context, ColorIds.button_rectangle_white_text_selector), context.getResources().getDimensionPixelSize(DimenIds.text_common_text), 17, contentWidth - (dimenPixelSize * 2), context.getResources().getDimensionPixelSize(DimenIds.common_rectangle_button_height), dimenPixelSize, i3, 1);
        searchButton.setBackgroundResource(DrawableIds.button_rectangle_blue_selector);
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

    public void setFacePath(String str) {
        this.facePath = str;
    }

    @Override
    public void onOptionSelected(int i) {
        // Option 8 saves the search under the entered name. A duplicate name leaves the form state
        // intact so the name can be changed. On any other non-empty name the state is cleared
        // before saving.
        if (8 == i) {
            String name = SearchFormState.getName();
            if (name != null && name.length() > 0) {
                if (isSearchNameExists(name)) {
                    showMessage(this.context, this.context.getString(StringRes.Face_Search_Name_Exist));
                    return;
                }
                SearchFormState.clear();
                if (saveSearchCondition(name)) {
                    showMessage(this.context, this.context.getString(StringRes.Face_Search_Save_Success));
                } else {
                    showMessage(this.context, this.context.getString(StringRes.Face_Search_Save_Fail));
                }
            } else {
                showMessage(this.context, this.context.getString(StringRes.Face_Search_View_Tip));
            }
        } else if (9 == i) {
            DeviceInfo2 playerHandle = getPlayerHandle(address, Boolean.FALSE);
            String minTemperature = SearchFormState.getMinTemperature();
            String maxTemperature = SearchFormState.getMaxTemperature();
            // If either bound is empty the dialog is dropped without a message.
            if (TextUtils.isEmpty(minTemperature) || TextUtils.isEmpty(maxTemperature)) {
                SearchFormState.clear();
                return;
            }
            String f = "";
            // Non-numeric text makes parseFloat throw NumberFormatException.
            Float fValueOf = Float.parseFloat(minTemperature);
            Float fValueOf2 = Float.parseFloat(maxTemperature);
            // If min is above max, the method returns without clearing so the entered values stay.
            // Equal bounds are accepted.
            if (fValueOf.floatValue() > fValueOf2.floatValue()) {
                Context context = this.context;
                showMessage(context, context.getString(StringRes.Search_By_Event_Temperature_Tips));
                return;
            }
            // Without server info the unit symbol stays empty and only the numbers are shown.
            if (playerHandle != null && playerHandle.getServerInfo() != null) {
                f = ServerIpCamera.temperatureUnitSymbol(playerHandle.getServerInfo().getServerName());
            }
            // This formats with one decimal in the default locale. For example, 36 and 37.5 become
            // "36.0" and "37.5", joined with a dash and each followed by the unit symbol.
            String minText = String.format("%.1f", fValueOf);
            String maxText = String.format("%.1f", fValueOf2);
            String str = minText + f + "-" + maxText + f;
            ComboBaseItem comboItemD = this.temperatureSpinner.getSelectedItem();
            // With no selected spinner item, only the displayed text changes.
            if (comboItemD != null) {
                comboItemD.minTemperature = minText;
                comboItemD.maxTemperature = maxText;
            }
            this.temperatureSpinner.setDisplayText(str);
            SearchFormState.clear();
        }
    }

    public void enterViewMode() {
        this.searchType = 256;
        initView();
        initTitleBar();
        layoutImagePreview();
    }

    public final int layoutCameraRow(AbsoluteLayout absoluteLayout, DeviceInfo2 deviceInfo2, int i, int i2, int i3) {
        ArrayList arrayList = new ArrayList<>();
        if (deviceInfo2 != null && deviceInfo2.getServerInfo() != null) {
            List channelList = deviceInfo2.getServerInfo().getChannelList();
            // The item value is the index in the full channel list. Hidden channels that are
            // skipped therefore leave gaps in the values.
            for (int i4 = 0; i4 < channelList.size(); i4++) {
                ComboBaseItem comboItem = new ComboItem();
                comboItem.iItemValue = i4;
                comboItem.iStrOtherValue = "{" + ((ChannelInfo) channelList.get(i4)).guid.asString() + "}";
                // A blank channel name leaves the item text unset.
                if (!TextUtils.isEmpty(((ChannelInfo) channelList.get(i4)).name)) {
                    comboItem.iItemString = ((ChannelInfo) channelList.get(i4)).name.trim();
                }
                comboItem.bchecked = true;
                // For face-supported devices hidden channels are left out. For other devices every
                // channel is listed, plus one entry for deleted channels.
                if (isFaceDeviceSupported(deviceInfo2)) {
                    if (!((ChannelInfo) channelList.get(i4)).hidden) {
                        arrayList.add(comboItem);
                    }
                } else {
                    arrayList.add(comboItem);
                }
            }
            if (!isFaceDeviceSupported(deviceInfo2)) {
                ComboBaseItem comboItem2 = new ComboItem();
                // Its value is the list size, so it follows the last channel entry.
                comboItem2.iItemValue = arrayList.size();
                comboItem2.iStrOtherValue = "{00000000-0000-0000-0000-000000000000}";
                comboItem2.iItemString = getResources().getString(StringRes.Face_Deleted_Chan);
                comboItem2.bchecked = true;
                arrayList.add(comboItem2);
            }
        }
        this.cameraItems = arrayList;
        int dimenPixelSize = margin / 2;
        int i5 = i + dimenPixelSize;
        AbsoluteLayout absoluteLayout2 = new AbsoluteLayout(this.context);
        absoluteLayout2.setLayoutParams(new AbsoluteLayout.LayoutParams(this.contentWidth, this.rowHeight, 0, i5));
        absoluteLayout2.setBackgroundResource(DrawableIds.button_item_line_selector);
        absoluteLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGroupNames(FaceSearchView.this);
            }
        });
        absoluteLayout.addView(absoluteLayout2);
        Context context = this.context;
        createLabel(context, absoluteLayout2, context.getString(StringRes.Configure_Live_CamearName), l20.d(this.context, ColorIds.common_text_black), this.context.getResources().getDimensionPixelSize(DimenIds.text_common_text), 19, -2, this.rowHeight, this.margin, 0, 1);
        Context context2 = this.context;
        TextView createLabel = createLabel(context2, absoluteLayout2, context2.getString(StringRes.UIPushConfigureView_Open_All), l20.d(this.context, ColorIds.common_text_gray), this.context.getResources().getDimensionPixelSize(DimenIds.text_common_text), 21, i2, this.rowHeight, (this.contentWidth - (this.margin * 2)) - i3 - i2, 0, 1);
        this.cameraValue = createLabel;
        createLabel.setSingleLine();
        this.cameraValue.setEllipsize(TextUtils.TruncateAt.END);
        createTextView(this.context, absoluteLayout2, "", i3, i3, this.contentWidth - this.margin - i3, (this.rowHeight - i3) / 2, 1).setBackgroundResource(DrawableIds.icon_right_arrow_selector);
        // The row is hidden for searchType2 1 without temperature support. In that case the next
        // row starts at y + margin/2 and overlays it. When shown, the next row starts at y +
        // rowHeight + margin.
        if (searchType2 != 1 || deviceInfo2.getServerInfo().supportsFaceTemperature()) {
            i5 += this.rowHeight + dimenPixelSize;
            absoluteLayout2.setVisibility(View.VISIBLE);
        } else {
            absoluteLayout2.setVisibility(View.INVISIBLE);
        }
        return i5;
    }

    public final void layoutImagePreview() {
        this.absLayout = createLayout(this.context, this, this.contentWidth, this.contentHeight - this.rowHeight, 0, this.rowHeight);
        // The image area is what remains after five rows, the bottom margin and two margins
        // (margin/2 above the image and 3*margin/2 below it). With contentHeight 1600, rowHeight
        // 100, bottomMargin 60 and margin 30 this gives 1040, and imageAreaHeight becomes 980.
        int i = this.contentHeight - (this.rowHeight * 5) - this.bottomMargin;
        int i4 = this.margin;
        this.imageAreaHeight = i - (i4 / 2) - (i4 * 3 / 2);
        int[] size = ImageUtil.getImageSize(this.facePath);
        this.imageSize = size;
        float f = (float) this.contentWidth / size[0];
        float f2 = (float) this.imageAreaHeight / size[1];
        // Use the smaller of the two ratios so the image fits both ways and keeps its aspect. A
        // 400x800 image in a 1000-wide, 980-high area scales by 1.225 to 490x980 and is centred at
        // x 255. This is why FIT_XY does not distort it.
        if (!(f < f2)) {
            f = f2;
        }
        int i5 = (int) (size[0] * f);
        int i6 = (int) (size[1] * f);
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(ImageUtil.decodeBitmap(this.facePath));
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(i5, i6, (this.contentWidth - i5) / 2, this.margin / 2));
        this.absLayout.addView(imageView);
        AbsoluteLayout absoluteLayout = this.absLayout;
        int i7 = this.contentHeight;
        int i8 = this.imageAreaHeight;
        int i9 = this.rowHeight;
        int i10 = this.margin;
        // The section starts 3/2 margin below the image area and its height ends exactly at the
        // bottom of absLayout. With contentHeight 1600, rowHeight 100 and margin 30,
        // imageAreaHeight 980 gives y 1025 and height 475, which is 1500 in all. The flags are 1
        // (top line only) when the face is locked and 17 (top line plus limit row) otherwise, so
        // no filter rows or save button appear here.
        buildFaceSection(absoluteLayout, (i7 - i8 - i9) - i10 * 3 / 2, i8 + i10 * 3 / 2, 4, faceLocked ? 1 : 17);
    }

    public final int layoutEndTimeRow(AbsoluteLayout absoluteLayout, int i, int i2, int i3, int i4, String str) {
        this.endTimeRow = createLayout(this.context, absoluteLayout, this.contentWidth, this.rowHeight, 0, i);
        this.endTimeRow.setBackgroundResource(DrawableIds.button_item_line_selector);
        this.endTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceStatusVisible(FaceSearchView.this, false);
            }
        });
        TextView createTextView = createTextView(this.context, this.endTimeRow, getResources().getString(StringRes.FileManager_EndTime), i4, this.rowHeight, this.margin, 0, 1);
        this.endTimeLabel = createTextView;
        createTextView.setTextSize(0, getResources().getDimensionPixelSize(DimenIds.text_common_text));
        this.endTimeLabel.setTextColor(getResources().getColor(ColorIds.common_text_black));
        this.endTimeLabel.setGravity(19);
        // This placeholder is replaced by the end of the selected day below.
        TextView createTextView2 = createTextView(getContext(), this.endTimeRow, "2018-03-21 17:07:00", i2, this.rowHeight, (this.contentWidth - (this.margin * 2)) - i3 - i2, 0, 1);
        this.endTimeValue = createTextView2;
        createTextView2.setGravity(21);
        this.endTimeValue.setTextColor(getResources().getColor(ColorIds.common_text_gray));
        this.endTimeValue.setTextSize(0, getResources().getDimensionPixelSize(DimenIds.text_common_text));
        this.endTimeValue.setSingleLine();
        this.endTimeValue.setEllipsize(TextUtils.TruncateAt.END);
        TextView createTextView3 = createTextView(getContext(), this.endTimeRow, "", i3, i3, this.contentWidth - this.margin - i3, (this.rowHeight - i3) / 2, 1);
        this.endTimeArrow = createTextView3;
        createTextView3.setBackgroundResource(DrawableIds.icon_right_arrow_selector);
        // end of the selected day
        this.endTimeValue.setText(str.substring(0, 11) + "23:59:59");
        // This returns the row's top, so the caller adds rowHeight.
        return i;
    }
}
