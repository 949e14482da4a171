/*
 * Builds part of a search filter panel inside absolute layouts, along with the grid that shows
 * snapshot results. addTemperatureSpinner adds a single-choice body temperature spinner one row
 * below the top it is given. buildTriggerRow chooses event types from searchType2, the device
 * client's capabilities and the isLoading, isPending, recognitionEnabled and hasAudio flags,
 * stores them in eventTypeItems, then adds a clickable row whose gray tipText summarizes the
 * selection. Both methods read the shared sizing fields rowHeight, margin and contentWidth, so
 * those need values before either is called. ResultAdapter shows results as thumbnails captioned
 * with the time part of their timestamp, and ResultComparator orders results by that timestamp
 * string.
 */
package com.beldevo.search.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.configure.ComboItem;
import com.beldevo.push.PushSliderList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import unnamed.BaseViewLayout;
import unnamed.ColorHelper;
import unnamed.ColorIds;
import unnamed.CommonUtils;
import unnamed.DeviceInfo;
import unnamed.DeviceItem;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.SearchProtocol;
import unnamed.SearchTask;
import unnamed.StringIds;
import unnamed.TemperatureFilterListener;
import unnamed.VersionHelper;

public class FaceSearchView extends BaseViewLayout {
   public int selectedIndex;
   /**
    * Passed to getPlayerHandle to find the device whose protocol version gates the loitering, PVD
    * and video metadata entries.
    */
   public String address;
   public boolean recognitionEnabled;
   /**
    * Gates the four plate entries, which are offered only for search types 3 and 4.
    */
   public boolean hasAudio;
   public boolean faceLocked;
   /**
    * Together with isPending and recognitionEnabled, decides which face-match entries a client
    * outside the face-list protocol gets; isLoading is checked first and wins over isPending.
    */
   public boolean isLoading;
   public boolean isPending;
   public Context context;
   public DeviceInfo deviceInfo;
   public int maxCount2;
   public int cellHeight;
   public int cellPadding;
   public int columnCount;
   /**
    * Selects the event groups buildTriggerRow offers: 1 and 4 get face events, every value but 1
    * gets intrusion, tripwire and smart entry/leave, 3 and 4 get plate events when hasAudio is
    * set, and only 4 gets fire detection.
    */
   public int searchType2;
   public int defaultMode;
   public TextView tipText;
   public TextView genderValueView;
   public FaceDialogSpinner temperatureSpinner;
   public PushSliderList sliderList;

   public EventListView eventListView;
   public ActionCallback callback;
   /**
    * Event type items last built by buildTriggerRow; their bchecked flags hold the current
    * selection that tipText summarizes.
    */
   public ArrayList<ComboItem> eventTypeItems;
   /**
    * Height of each filter row; the temperature spinner sits one rowHeight below the top it is
    * given.
    */
   public int rowHeight;
   /**
    * Horizontal inset used to place the trigger label and the arrow icon.
    */
   public int margin;
   /**
    * Width of each filter row and the reference for right-aligned elements.
    */
   public int contentWidth;
   public int layoutWidth;

   public int counter;
   public SearchTask searchTask;
   public int pageIndex;
   public int pageCount;

   /**
    * Adds the body temperature spinner one row below top and returns its top, so the caller can
    * stack the next row. There are four choices: all (value 15, checked and preselected), normal,
    * abnormal and a custom include range.
    */
   public final int addTemperatureSpinner(AbsoluteLayout layout, DeviceItem device, int top, int padding) {
      ArrayList items = new ArrayList();
      ComboItem item = new ComboItem();
      item.iItemValue = 15;
      item.iStrOtherValue = "all";
      item.bchecked = true;
      item.iItemString = this.getResources().getString(StringIds.Configure_Alarm_Trigger_ALL);
      items.add(item);
      item = new ComboItem();
      item.iItemValue = 18;
      item.iStrOtherValue = "normal";
      item.iItemString = this.getResources().getString(StringIds.Configure_NVMS_Record_Normal_Rec);
      items.add(item);
      item = new ComboItem();
      item.iItemValue = 19;
      item.iStrOtherValue = "abnormal";
      item.iItemString = this.getResources().getString(StringIds.Information_Abnormal);
      items.add(item);
      item = new ComboItem();
      item.iItemValue = 20;
      item.iStrOtherValue = "include";
      item.iItemString = this.getResources().getString(StringIds.Custom_Temperature);
      // The unit string sets the default custom range: 36.0 to 37.5 when it is ℃, otherwise both
      // bounds are passed through toFahrenheit and turned into strings.
      String unit = CommonUtils.getTemperatureUnit(device.getClient().getTemperatureUnitType());
      if (unit.equals("℃")) {
         item.maxTemperature = "37.5";
         item.minTemperature = "36.0";
      } else {
         item.maxTemperature = "" + CommonUtils.toFahrenheit(37.5F);
         item.minTemperature = "" + CommonUtils.toFahrenheit(36.0F);
      }

      items.add(item);
      int spinnerTop = top + this.rowHeight;
      this.temperatureSpinner = this.addFaceSpinner(
         this.getContext(),
         layout,
         this.contentWidth,
         this.rowHeight,
         0,
         spinnerTop,
         4,
         this.getContext().getString(StringIds.Body_Temperature),
         this.getContext().getString(StringIds.Body_Temperature),
         padding * 2,
         false,
         0
      );
      // Single choice with no OK button, so a tap selects at once and fires onItemClick.
      this.temperatureSpinner.setMultipleChoiceWithOKBtn(false);
      this.temperatureSpinner.setValues(items);
      this.temperatureSpinner.setMultipleChoice(false);
      // 15 is the value of the all item, which matches the only bchecked flag set above.
      this.temperatureSpinner.setSelectedValue(15);
      this.temperatureSpinner.setItemInterface(new FaceDialogSpinner.ItemInterface() {
         @Override
         public void onItemClick(FaceDialogSpinner spinner, BaseAdapter adapter, int position, int id) {
            if (adapter != null) {
               ComboItem selected = (ComboItem)adapter.getItem(position);
               if (selected != null) {
                  // Only the custom range reacts here, so picking all, normal or abnormal changes
                  // nothing in this listener. Example: a range of 36.0 to 37.5 in ℃ shows as
                  // 36.0℃-37.5℃ on the spinner.
                  if ("include".equals(selected.iStrOtherValue)) {
                     String range = selected.minTemperature + unit + "-" + selected.maxTemperature + unit;
                     FaceSearchView.accessSpinner(FaceSearchView.this).setDisplayText(range);
                     TemperatureFilterListener listener = FaceSearchView.this.temperatureListener;
                     // temperatureListener is optional; without it the display text still updates,
                     // but no range is reported.
                     if (null != listener) {
                        listener.onTemperatureRange(selected.minTemperature, selected.maxTemperature, 9, "input", 32, unit);
                     }
                  }
               }
            }
         }

         @Override
         public void onValueChanged(int value) {
         }

         @Override
         public void onDismiss() {
         }
      });
      return spinnerTop;
   }

   /**
    * Builds the event type list for the current search type and device, stores it in
    * eventTypeItems, then adds the trigger row at top and returns top unchanged. The row itself
    * spans from top to top plus rowHeight.
    */
   public final int buildTriggerRow(AbsoluteLayout layout, DeviceItem device, int top, int valueLeft, int arrowSize) {
      ArrayList items = new ArrayList();
      ComboItem item;
      if (this.searchType2 == 1 || this.searchType2 == 4) {
         // Face-list protocol clients get their own by* value set, and only byAll is checked here.
         // The other branches check every item they add.
         if (device.getClient().isFaceListProtocol()) {
            item = new ComboItem();
            item.iItemValue = 4096;
            item.iStrOtherValue = "byAll";
            item.iItemString = this.getResources().getString(StringIds.Help_Live_Select_All);
            item.bchecked = true;
            items.add(item);
            item = new ComboItem();
            item.iItemValue = 4103;
            item.iStrOtherValue = "bySnap";
            item.iItemString = this.getResources().getString(StringIds.FaceFeature_Alarm_Face_Detection);
            items.add(item);
            item = new ComboItem();
            item.iItemValue = 4099;
            item.iStrOtherValue = "byBlackList";
            item.iItemString = this.getResources().getString(StringIds.Face_Match)
               + "-"
               + this.getResources().getString(StringIds.Live_FaceFeature_Reject);
            items.add(item);
            item = new ComboItem();
            item.iItemValue = 4102;
            item.iStrOtherValue = "byVIPList";
            item.iItemString = this.getResources().getString(StringIds.Face_Match) + "-" + this.getResources().getString(StringIds.VIP);
            items.add(item);
            item = new ComboItem();
            item.iItemValue = 4097;
            item.iStrOtherValue = "byWhiteList";
            item.iItemString = this.getResources().getString(StringIds.Face_Match)
               + "-"
               + this.getResources().getString(StringIds.Live_FaceFeature_Allow);
            items.add(item);
            item = new ComboItem();
            item.iItemValue = 4098;
            item.iStrOtherValue = "byStrangerList";
            item.iItemString = this.getResources().getString(StringIds.Live_FaceFeature_Stranger);
            items.add(item);
         } else {
            // Plain face detection is offered only for devices that isFaceDeviceSupported rejects.
            if (!this.isFaceDeviceSupported(device)) {
               item = new ComboItem();
               item.iItemValue = 1;
               item.iStrOtherValue = "faceDetection";
               item.iItemString = this.getResources().getString(StringIds.FaceFeature_Alarm_Face_Detection);
               item.bchecked = true;
               items.add(item);
            }

            if (this.isLoading) {
               item = new ComboItem();
               item.iItemValue = 2;
               item.iStrOtherValue = "faceMatchWhiteList";
               item.iItemString = this.getResources().getString(StringIds.Face_Match)
                  + "-"
                  + this.getResources().getString(StringIds.Face_than);
               item.bchecked = true;
               items.add(item);
               item = new ComboItem();
               item.iItemValue = 4;
               item.iStrOtherValue = "faceMatchStranger";
               item.iItemString = this.getResources().getString(StringIds.Face_Match)
                  + "-"
                  + this.getResources().getString(StringIds.Face_Missed);
               item.bchecked = true;
               items.add(item);
            } else if (this.isPending) {
               if (this.recognitionEnabled) {
                  item = new ComboItem();
                  item.iItemValue = 2;
                  item.iStrOtherValue = "faceMatchWhiteList";
                  item.iItemString = this.getResources().getString(StringIds.Face_Match)
                     + "-"
                     + this.getResources().getString(StringIds.Face_Recognition_Success);
                  item.bchecked = true;
                  items.add(item);
                  item = new ComboItem();
                  item.iItemValue = 4;
                  item.iStrOtherValue = "faceMatchStranger";
                  item.iItemString = this.getResources().getString(StringIds.Face_Match)
                     + "-"
                     + this.getResources().getString(StringIds.Live_FaceFeature_Stranger);
                  item.bchecked = true;
                  items.add(item);
               }
            } else {
               item = new ComboItem();
               item.iItemValue = 2;
               item.iStrOtherValue = "faceMatchWhiteList";
               item.iItemString = this.getResources().getString(StringIds.Face_Match)
                  + "-"
                  + this.getResources().getString(StringIds.Live_FaceFeature_Allow);
               item.bchecked = true;
               items.add(item);
               item = new ComboItem();
               item.iItemValue = 3;
               item.iStrOtherValue = "faceMatchBlackList";
               item.iItemString = this.getResources().getString(StringIds.Face_Match)
                  + "-"
                  + this.getResources().getString(StringIds.Live_FaceFeature_Reject);
               item.bchecked = true;
               items.add(item);
               item = new ComboItem();
               item.iItemValue = 4;
               item.iStrOtherValue = "faceMatchStranger";
               item.iItemString = this.getResources().getString(StringIds.Face_Match)
                  + "-"
                  + this.getResources().getString(StringIds.Live_FaceFeature_Stranger);
               item.bchecked = true;
               items.add(item);
            }
         }
      }

      if (this.searchType2 != 1) {
         item = new ComboItem();
         item.iItemValue = 7;
         item.iStrOtherValue = "intrusion";
         item.iItemString = this.getResources().getString(StringIds.PushConfigure_Message_PEA);
         item.bchecked = true;
         items.add(item);
         item = new ComboItem();
         item.iItemValue = 6;
         item.iStrOtherValue = "tripwire";
         item.iItemString = this.getResources().getString(StringIds.PushConfigure_Message_TRIPWIRE);
         item.bchecked = true;
         items.add(item);
         item = new ComboItem();
         item.iItemValue = 9;
         item.iStrOtherValue = "smartEntry";
         item.iItemString = this.getResources().getString(StringIds.Face_Smart_Entry);
         item.bchecked = true;
         items.add(item);
         item = new ComboItem();
         item.iItemValue = 10;
         item.iStrOtherValue = "smartLeave";
         item.iItemString = this.getResources().getString(StringIds.Face_Smart_Leave);
         item.bchecked = true;
         items.add(item);
         // Pass line and the version-gated entries below are offered only when
         // isFaceDeviceSupported rejects the device.
         if (!this.isFaceDeviceSupported(device)) {
            item = new ComboItem();
            item.iItemValue = 8;
            item.iStrOtherValue = "passLine";
            item.iItemString = this.getResources().getString(StringIds.Face_Pass_Line);
            item.bchecked = true;
            items.add(item);
            // A null handle or client skips every version-gated entry that follows.
            DeviceItem handle = this.getPlayerHandle(this.address, false);
            // Loitering and PVD events need protocol version 1_4_9 or later
            if (handle != null && handle.getClient() != null && VersionHelper.compare(handle.getClient().getVersion(handle.getAddress()), "1_4_9", "_") >= 0) {
               // Loitering is added for search types 2 and 4, and PVD for types 3 and 4, so type 4
               // gets both.
               if (this.searchType2 == 2 || this.searchType2 == 4) {
                  item = new ComboItem();
                  item.iItemValue = 19;
                  item.iStrOtherValue = "smartLoitering";
                  item.iItemString = this.getResources().getString(StringIds.Face_Loitering_Detection);
                  item.bchecked = true;
                  items.add(item);
               }

               if (this.searchType2 == 3 || this.searchType2 == 4) {
                  item = new ComboItem();
                  item.iItemValue = 20;
                  item.iStrOtherValue = "smartPvd";
                  item.iItemString = this.getResources().getString(StringIds.Face_PVD_Detection);
                  item.bchecked = true;
                  items.add(item);
               }
            }

            // Video metadata needs protocol 1_4_7 or later, a lower bar than loitering and PVD,
            // and applies to every search type that reaches this block.
            if (handle != null && handle.getClient() != null && VersionHelper.compare(handle.getClient().getVersion(handle.getAddress()), "1_4_7", "_") >= 0) {
               item = new ComboItem();
               item.iItemValue = 17;
               item.iStrOtherValue = "videoMetadata";
               item.iItemString = this.getResources().getString(StringIds.Face_Video_MetaData);
               item.bchecked = true;
               items.add(item);
            }
         }
      }

      if ((this.searchType2 == 3 || this.searchType2 == 4) && this.hasAudio) {
         item = new ComboItem();
         item.iItemValue = 11;
         item.iStrOtherValue = "plateDetection";
         item.iItemString = this.getResources().getString(StringIds.Face_Plate_Detection);
         item.bchecked = true;
         items.add(item);
         item = new ComboItem();
         item.iItemValue = 13;
         item.iStrOtherValue = "plateMatchWhiteList";
         item.iItemString = this.getResources().getString(StringIds.Face_Plate_Match)
            + "-"
            + this.getResources().getString(StringIds.Face_Recognition_Success);
         item.bchecked = true;
         items.add(item);
         item = new ComboItem();
         item.iItemValue = 12;
         item.iStrOtherValue = "plateMatchBlackList";
         item.iItemString = this.getResources().getString(StringIds.Face_Plate_Match)
            + "-"
            + this.getResources().getString(StringIds.Live_FaceFeature_Reject);
         item.bchecked = true;
         items.add(item);
         item = new ComboItem();
         item.iItemValue = 14;
         item.iStrOtherValue = "plateMatchStranger";
         item.iItemString = this.getResources().getString(StringIds.Face_Plate_Match)
            + "-"
            + this.getResources().getString(StringIds.Face_Strange_Plate);
         item.bchecked = true;
         items.add(item);
      }

      // Fire detection appears only for search type 4, and only when the client reports support
      // for it.
      if (this.searchType2 == 4 && device.getClient().supportsFireDetection()) {
         item = new ComboItem();
         item.iItemValue = 16;
         item.iStrOtherValue = "fireDetection";
         item.iItemString = this.getResources().getString(StringIds.FaceFeature_Alarm_Fire_Detection);
         item.bchecked = true;
         items.add(item);
      }

      // Stored before the row is built, so the click dialogs and the selection reset below work on
      // this same list.
      this.eventTypeItems = items;
      AbsoluteLayout row = new AbsoluteLayout(this.context);
      row.setLayoutParams(new AbsoluteLayout.LayoutParams(this.contentWidth, this.rowHeight, 0, top));
      row.setBackgroundResource(DrawableIds.button_item_line_selector);
      // A face search of type 1 opens the face event dialog; any other case opens the generic
      // event type dialog.
      row.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (FaceSearchView.accessIsFaceSearch(FaceSearchView.this) && FaceSearchView.accessSearchType(FaceSearchView.this) == 1) {
               FaceSearchView.showFaceEventDialog(FaceSearchView.this);
            } else {
               FaceSearchView.showEventTypeDialog(FaceSearchView.this);
            }
         }
      });
      layout.addView(row);
      Context rowContext = this.context;
      this.addStyledLabel(
         rowContext,
         row,
         rowContext.getString(StringIds.Configure_Alarm_Trigger_Ptz_Type),
         ColorHelper.getColor(this.context, ColorIds.common_text_black),
         this.context.getResources().getDimensionPixelSize(DimenIds.text_common_text),
         19,
         -2,
         this.rowHeight,
         this.margin,
         0,
         1
      );
      rowContext = this.context;
      // The value text fills the space between valueLeft and the arrow. With contentWidth 1080,
      // margin 30, arrowSize 40 and valueLeft 300 it is 1080 - 60 - 40 - 300 = 680 wide, and its
      // end is ellipsized when the text overflows.
      this.tipText = this.addStyledLabel(rowContext, row, rowContext.getString(StringIds.FaceFeature_Alarm_Face_Detection), ColorHelper.getColor(this.context, ColorIds.common_text_gray), this.context.getResources().getDimensionPixelSize(DimenIds.text_common_text), 21, valueLeft, this.rowHeight, this.contentWidth - this.margin * 2 - arrowSize - valueLeft, 0, 1);
      this.tipText.setSingleLine();
      this.tipText.setEllipsize(TextUtils.TruncateAt.END);
      // The arrow sits margin from the right edge at x = contentWidth - margin - arrowSize and is
      // centered vertically by (rowHeight - arrowSize) / 2.
      this.addTextView(this.context, row, "", arrowSize, arrowSize, this.contentWidth - this.margin - arrowSize, (this.rowHeight - arrowSize) / 2, 1).setBackgroundResource(DrawableIds.icon_right_arrow_selector);
      // Resets the selection to this device's default: face-list clients keep only byAll (4096)
      // checked, and the tip reads select all.
      if (device.getClient().isFaceListProtocol()) {
         for (int i = 0; i < this.eventTypeItems.size(); ++i) {
            if (this.eventTypeItems.get(i).iItemValue == 4096) {
               this.eventTypeItems.get(i).bchecked = true;
            } else {
               this.eventTypeItems.get(i).bchecked = false;
            }
         }

         this.tipText.setText(this.getResources().getString(StringIds.Help_Live_Select_All));
      } else if (this.isPending && this.searchType2 == 1) {
         for (int i = 0; i < this.eventTypeItems.size(); ++i) {
            if (this.eventTypeItems.get(i).iItemValue == 1) {
               this.eventTypeItems.get(i).bchecked = true;
            } else {
               this.eventTypeItems.get(i).bchecked = false;
            }
         }
      } else {
         // In every other case all items stay checked as built, so the tip reads open all.
         this.tipText.setText(this.context.getString(StringIds.UIPushConfigureView_Open_All));
      }

      return top;
   }

   /**
    * Orders snap results by comparing their time strings as text. This matches time order only
    * while every timestamp uses the same fixed-width layout; any element that is not a result item
    * throws ClassCastException.
    */
   public class ResultComparator implements Comparator {
      @Override
      public int compare(Object first, Object second) {
         SearchProtocol.SnapResult.Item left = (SearchProtocol.SnapResult.Item)first;
         SearchProtocol.SnapResult.Item right = (SearchProtocol.SnapResult.Item)second;
         return left.time.compareTo(right.time);
      }
   }

   /**
    * Feeds snapshot results to a grid, one cell per result in list order. The list passed in is
    * held as given, not copied.
    */
   public class ResultAdapter extends BaseAdapter {
      public Context context = null;
      public List<SearchProtocol.SnapResult.Item> results = null;
      public int columns = 0;

      public ResultAdapter(Context context, int columns, List<SearchProtocol.SnapResult.Item> results) {
         this.results = results;
         this.context = context;
         this.columns = columns;
      }

      /**
       * Static accessors let the inner click listener reach the results and the column count.
       */
      public static List accessResults(ResultAdapter adapter) {
         return adapter.results;
      }

      public static int accessColumns(ResultAdapter adapter) {
         return adapter.columns;
      }

      @Override
      public int getCount() {
         return this.results.size();
      }

      @Override
      public Object getItem(int position) {
         return this.results.get(position);
      }

      /**
       * Ids are only positions, so an item's id shifts when the list changes.
       */
      @Override
      public long getItemId(int position) {
         return (long)position;
      }

      @Override
      public View getView(int position, View view, ViewGroup parent) {
         ViewHolder holder;
         // Cells are built once and then recycled; the ViewHolder kept in the tag holds their
         // child views, so later binds only refresh content.
         if (view == null) {
            // Sized for two cells per row with three gaps. A list width of 1000 and spacing of 20
            // give (1000 - 60) / 2 = 470 wide and 470 * 7 / 10 = 329 tall.
            int itemWidth = (FaceSearchView.accessListWidth(FaceSearchView.this) - FaceSearchView.accessItemSpacing(FaceSearchView.this) * 3) / 2;
            int itemHeight = itemWidth * 7 / 10;
            int labelHeight = FaceSearchView.this.getResources().getDimensionPixelSize(DimenIds.screen_size_40px);
            holder = new ViewHolder();
            AbsoluteLayout itemLayout = new AbsoluteLayout(this.context);
            // -1 is opaque white, the cell background behind the thumbnail.
            itemLayout.setBackgroundColor(-1);
            itemLayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            holder.thumbnail = FaceSearchView.this.addImageView(this.context, itemLayout, DrawableIds.no_image, itemWidth, itemHeight, 0, 0, 1);
            // Caption bar of the fixed label height, pinned to the bottom edge of the cell over
            // the thumbnail.
            holder.nameView = FaceSearchView.this.addTextView(FaceSearchView.this.getContext(), itemLayout, "111", itemWidth, labelHeight, 0, itemHeight - labelHeight, 1);
            // Opaque black with alpha set to 150 of 255 gives a translucent strip, so the
            // thumbnail shows through behind the caption.
            holder.nameView.setBackgroundColor(-16777216);
            holder.nameView.getBackground().setAlpha(150);
            int iconSize = FaceSearchView.accessPlayIconSize(FaceSearchView.this);
            // The play icon is square and centered on the thumbnail both ways.
            holder.playLabel = FaceSearchView.this.addTextView(FaceSearchView.this.getContext(), itemLayout, "", iconSize, FaceSearchView.accessPlayIconSize(FaceSearchView.this), (itemWidth - FaceSearchView.accessPlayIconSize(FaceSearchView.this)) / 2, (itemHeight - FaceSearchView.accessPlayIconSize(FaceSearchView.this)) / 2, 1);
            holder.playLabel.setBackgroundResource(DrawableIds.button_file_play_selector);
            itemLayout.setTag(holder);
            view = itemLayout;
         } else {
            holder = (ViewHolder)view.getTag();
         }

         // The caption drops the first 11 characters of time, so every timestamp must be at least
         // that long; a shorter one throws StringIndexOutOfBoundsException.
         SearchProtocol.SnapResult.Item result = this.results.get(position);
         byte[] image = result.image;
         // Null image bytes fall back to the no_image drawable. Recycled cells need this branch
         // too, so an earlier thumbnail is not left showing.
         if (image != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            holder.thumbnail.setImageBitmap(bitmap);
         } else {
            holder.thumbnail.setImageResource(DrawableIds.no_image);
         }

         // show the time part of the timestamp
         holder.nameView.setText(result.time.substring(11, result.time.length()));
         // The position is written as the view id on every bind, so a click on a recycled cell
         // looks up the result the cell currently shows.
         view.setId(position);
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
               SearchProtocol.SnapResult.Item clickedResult = (SearchProtocol.SnapResult.Item)ResultAdapter.accessResults(ResultAdapter.this).get(clicked.getId());
               // Hands the clicked position, the column count and the clicked result to
               // onResultClicked.
               FaceSearchView.onResultClicked(FaceSearchView.this, clicked.getId(), ResultAdapter.accessColumns(ResultAdapter.this), clickedResult);
            }
         });
         return view;
      }

      /**
       * Child views of one grid cell, created once when the cell is built and kept in its tag.
       */
      public class ViewHolder {
         public ImageView thumbnail;
         public TextView playLabel;
         public TextView nameView;
      }
   }
}
