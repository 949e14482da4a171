package com.beldevo.search.view;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.search.item.EventSearchSaveItem;
import java.util.ArrayList;
import java.util.List;
import unnamed.StringRes;
import unnamed.ExpandableGroupAdapter;
import unnamed.DrawableIds;
import unnamed.ColorIds;
import unnamed.FaceImageLoader;
import unnamed.BaseView;
import unnamed.DeviceConfig;
import unnamed.ServerMessage;
import unnamed.DeviceInfo2;
import unnamed.DimenIds;
import unnamed.AppLog;

public class FaceSearchView extends BaseView {
    public TextView titleTextView;
    public TextView hintTextView;
    public ConstraintLayout channelLayout;
    public ConstraintLayout timeLayout;
    public ConstraintLayout eventTypeLayout;
    public FaceDialogSpinner faceSpinner;
    public ConstraintLayout targetTypeLayout;
    public ConstraintLayout filterLayout;
    public int currentPage;
    public int screenWidth;
    public int screenHeight;
    public int titleHeight;
    public ActionCallback callback;
    public int itemHeight;
    public AbsoluteLayout contentLayout;
    public AbsoluteLayout resultLayout;
    public TextView faceCountView;
    public EditText searchEdit;
    public TextView eventCountView;
    public final int itemSpacing;
    public final int itemPadding;
    public final int labelHeight;
    public final int iconSize;
    public final int imageSize;
    public ExpandableGroupAdapter<String> faceGroupAdapter;
    public List<FaceGroupItem> groupList;
    public boolean isSearching;
    public GridView resultGridView;
    public ResultAdapter resultAdapter;
    public SearchFilterView filterView;
    public int selectedChannel;
    public ArrayList<EventSearchSaveItem> savedItems;
    public int selectedIndex;
    public DeviceConfig deviceConfig;
    public int searchType;
    public ArrayList<String> channelIds;
    public Context context;

    /**
     * selected decides whether the group row shows its header and title. items holds the results
     * whose thumbnails are filled in as images arrive.
     */
    public class FaceGroupItem {
        public String name = "";
        public String id = "";
        public List<ServerMessage.SearchData.SearchResult> items = new ArrayList<>();
        public boolean selected = false;
    }

    public class TimeoutHandler extends Handler {
        /**
         * Handler() binds to the looper of the constructing thread, and the toasts and view calls
         * in handleMessage need that to be the UI thread.
         */
        public TimeoutHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            FaceSearchView.onTimerTick(FaceSearchView.this);
            switch (msg.what) {
                // Message 0 also stops a running search while the hint panel is showing. Message 1
                // only closes the loading indicator and shows the timeout toast.
                case 0:
                    if (FaceSearchView.getHintPanel(FaceSearchView.this) != null && FaceSearchView.getHintPanel(FaceSearchView.this).getVisibility() == View.VISIBLE) {
                        FaceSearchView.getSearchTaskView(FaceSearchView.this).stopSearch();
                    }
                    FaceSearchView searchView = FaceSearchView.this;
                    searchView.dismissLoading(searchView);
                    FaceSearchView searchView2 = FaceSearchView.this;
                    searchView2.showToast(FaceSearchView.getContext2(searchView2), searchView2.getResources().getString(StringRes.Application_UI_Operation_Timeout));
                    break;
                case 1:
                    FaceSearchView searchView3 = FaceSearchView.this;
                    searchView3.dismissLoading(searchView3);
                    FaceSearchView searchView4 = FaceSearchView.this;
                    searchView4.showToast(FaceSearchView.getContext2(searchView4), searchView4.getResources().getString(StringRes.Application_UI_Operation_Timeout));
                    break;
            }
            // The base Handler.handleMessage does nothing.
            super.handleMessage(msg);
        }
    }

    public class FaceResultAdapter extends ExpandableGroupAdapter<String> {
        public FaceResultAdapter(List<FaceGroupItem> groups) {
            super(groups);
        }

        @Override
        public int getColumnCount(int groupPosition) {
            // This count must stay equal to the divisor used for imageSize in getChildItemView, or
            // the images will not fill a row.
            return 10;
        }

        @Override
        public View getChildItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            AbsoluteLayout layout;
            // With a getRowCount of 1080 the margin is 1080 * 20 / 640 = 33, with the remainder
            // dropped, and each image is (1080 - 66) / 10 = 101.
            int itemMargin = (FaceSearchView.getRowCount(FaceSearchView.this) * 20) / 640;
            int imageSize = (FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2)) / 10;
            if (convertView == null) {
                layout = new AbsoluteLayout(FaceSearchView.this.getContext());
                convertView = layout;
                layout.setBackgroundColor(FaceSearchView.this.getResources().getColor(ColorIds.common_content_white_bg));
                ItemViewHolder holder = new ItemViewHolder();
                holder.imageView = new ImageView(FaceSearchView.this.getContext());
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // This drawable stays only until the bind below replaces it.
                holder.imageView.setImageResource(DrawableIds.cfg_schedule);
                layout.addView(holder.imageView, new AbsoluteLayout.LayoutParams(imageSize, imageSize, 0, 0));
                FaceSearchView.this.addTextView(FaceSearchView.this.getContext(), layout, "", itemMargin + imageSize, itemMargin, 0, imageSize, 1);
                convertView.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            // Out-of-range positions leave a recycled view showing its previous image.
            if (groupPosition >= 0 && groupPosition < groups.size() && childPosition >= 0 && childPosition < ((FaceGroupItem) groups.get(groupPosition)).items.size()) {
                // A missing thumbnail shows the no_image drawable. If the bytes cannot be decoded,
                // decodeByteArray returns null and the image view is cleared.
                if (((FaceGroupItem) groups.get(groupPosition)).items.get(childPosition).thumbnailData == null) {
                    holder.imageView.setImageResource(DrawableIds.no_image);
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
            int titleHeight = FaceSearchView.this.getResources().getDimensionPixelSize(DimenIds.screen_size_88px);
            int itemMargin = FaceSearchView.this.getResources().getDimensionPixelSize(DimenIds.screen_size_20px);
            int topOffset = FaceSearchView.this.getResources().getDimensionPixelSize(DimenIds.screen_size_8px);
            int arrowSize = FaceSearchView.this.getResources().getDimensionPixelSize(DimenIds.screen_size_26px);
            if (convertView == null) {
                AbsoluteLayout layout = new AbsoluteLayout(FaceSearchView.this.getContext());
                convertView = layout;
                layout.setBackgroundColor(FaceSearchView.this.getResources().getColor(ColorIds.common_content_white_bg));
                ItemViewHolder holder = new ItemViewHolder();
                holder.headerView = FaceSearchView.this.addTextView(FaceSearchView.this.getContext(), layout, "", FaceSearchView.getRowCount(FaceSearchView.this), itemMargin / 2, 0, 0, 1);
                holder.headerView.setBackgroundColor(FaceSearchView.this.getResources().getColor(ColorIds.common_content_white_bg));
                holder.titleView = new TextView(FaceSearchView.this.getContext());
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel dimension is applied
                // unscaled.
                holder.titleView.setTextSize(0, FaceSearchView.this.getResources().getDimensionPixelSize(DimenIds.text_size_32px));
                holder.titleView.setTextColor(FaceSearchView.this.getContext().getResources().getColor(ColorIds.common_text_black));
                holder.titleView.getPaint().setFakeBoldText(true);
                // 19 is Gravity.LEFT | Gravity.CENTER_VERTICAL (3 | 16).
                holder.titleView.setGravity(19);
                holder.titleView.setSingleLine();
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(holder.titleView, new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2), titleHeight, itemMargin, topOffset));
                // If the dimensions resolve to 8, 88 and 26 px, the divider sits at y 96, the
                // subtitle at 97 and the arrow at 97 + (88 - 26) / 2 = 128.
                int topOffset2 = topOffset + titleHeight;
                holder.dividerView = FaceSearchView.this.addTextView(FaceSearchView.this.getContext(), layout, "", FaceSearchView.getRowCount(FaceSearchView.this), 1, 0, topOffset2, 1);
                holder.dividerView.setBackgroundColor(FaceSearchView.this.getResources().getColor(ColorIds.common_line_ea));
                int topOffset3 = topOffset2 + 1;
                holder.subtitleView = new TextView(FaceSearchView.this.getContext());
                holder.subtitleView.setTextSize(0, FaceSearchView.this.getResources().getDimensionPixelSize(DimenIds.text_common_text));
                holder.subtitleView.setTextColor(FaceSearchView.this.getContext().getResources().getColor(ColorIds.common_text_black));
                holder.subtitleView.setGravity(19);
                holder.subtitleView.setSingleLine();
                holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(holder.subtitleView, new AbsoluteLayout.LayoutParams(FaceSearchView.getRowCount(FaceSearchView.this) - (itemMargin * 2), titleHeight, itemMargin, topOffset3));
                holder.arrowView = FaceSearchView.this.addTextView(FaceSearchView.this.getContext(), layout, "", arrowSize, arrowSize, FaceSearchView.getRowCount(FaceSearchView.this) - arrowSize - itemMargin, ((titleHeight - arrowSize) / 2) + topOffset3, 1);
                holder.arrowView.setBackgroundResource(DrawableIds.icon_right_arrow_selector);
                convertView.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            // Both branches below set every visibility and position, because a recycled view may
            // last have shown a group in the other state.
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

    /**
     * The tag's form picks the branch. A tag with "groupPosition" fills group thumbnails, and one
     * with "position" fills a result by index. Any other tag must equal the stored one, and then
     * it updates the current pager item.
     */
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
            // Every update is posted to the timeout handler, so list and view changes run on that
            // handler's looper thread.
            FaceSearchView.getTimeoutHandler(FaceSearchView.this).post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        if (tag.contains("groupPosition")) {
                            // A response whose tag no longer equals the latest stored one is
                            // dropped.
                            if (!isCurrentTag(tag)) {
                                return;
                            }
                            try {
                                // Returning here, or leaving through the catch, skips every
                                // setRangeValues call, so this response requests no further
                                // position.
                                if (imgObject.imageData == null) {
                                    return;
                                }
                                // Only null or INVISIBLE counts as hidden here. A GONE layout
                                // passes this check, then matches neither branch below, so nothing
                                // is stored.
                                if ((FaceSearchView.getRightLayout(FaceSearchView.this) == null || FaceSearchView.getRightLayout(FaceSearchView.this).getVisibility() == View.INVISIBLE)
                                        && (FaceSearchView.getBottomRightLayout(FaceSearchView.this) == null || FaceSearchView.getBottomRightLayout(FaceSearchView.this).getVisibility() == View.INVISIBLE)) {
                                    return;
                                }
                                // The tag holds both indexes, each after a 14-character key and separated by one character
                                int groupstartPos = tag.indexOf("groupPosition");
                                int childstartPos = tag.indexOf("childPosition");
                                // For a tag such as "groupPosition=2;childPosition=15" the group
                                // text runs from groupstartPos + 14 to one character before
                                // "childPosition", giving 2, and the child text runs to the end,
                                // giving 15. A non-numeric part throws NumberFormatException,
                                // which the catch below absorbs.
                                int groupPosition = Integer.valueOf(tag.substring(groupstartPos + 14, childstartPos - 1));
                                int childPosition = Integer.valueOf(tag.substring(childstartPos + 14, tag.length()));
                                if (FaceSearchView.getRightLayout(FaceSearchView.this) == null || FaceSearchView.getRightLayout(FaceSearchView.this).getVisibility() != View.VISIBLE) {
                                    if (FaceSearchView.getBottomRightLayout(FaceSearchView.this) == null || FaceSearchView.getBottomRightLayout(FaceSearchView.this).getVisibility() != View.VISIBLE) {
                                    } else if (FaceSearchView.this.groupList != null) {
                                        FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).thumbnailData = imgObject.imageData;
                                        FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).imageTime = imgObject.imageTime;
                                        FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).targetType = imgObject.targetType;
                                        FaceSearchView.getPagerAdapter(FaceSearchView.this).notifyDataSetChanged();
                                        // The bottom-right panel walks every child of the current
                                        // group and never moves on to another group.
                                        if (childPosition < FaceSearchView.this.groupList.get(groupPosition).items.size() - 1) {
                                            FaceSearchView.setRangeValues(FaceSearchView.this, groupPosition, childPosition + 1);
                                        }
                                    }
                                } else if (FaceSearchView.this.groupList != null) {
                                    FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).thumbnailData = imgObject.imageData;
                                    FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).imageTime = imgObject.imageTime;
                                    FaceSearchView.this.groupList.get(groupPosition).items.get(childPosition).targetType = imgObject.targetType;
                                    FaceSearchView.getFaceItemAdapter(FaceSearchView.this).notifyDataSetChanged();
                                    // In the right panel a group is walked only up to child index
                                    // 10, so at most 11 thumbnails per group. After that, or after
                                    // the group's last child, loading moves to child 0 of the next
                                    // group. After the last group nothing further is requested.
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
                            // "position=" is 9 characters, so the index is everything after it;
                            // "position=7" gives 7. These responses are applied by index without
                            // comparing against the stored tag.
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
                            // Loading is closed before the null check, so it also closes when no
                            // image came back.
                            FaceSearchView.this.dismissLoading(FaceSearchView.this);
                            if (imgObject.imageData == null) {
                                return;
                            }
                            // The response is applied to whichever pager page is current when it
                            // runs, once the tag check above has passed.
                            ServerMessage.SearchData.SearchResult result = (ServerMessage.SearchData.SearchResult) FaceSearchView.getResultItems(FaceSearchView.this).get(FaceSearchView.getViewPager(FaceSearchView.this).getCurrentItem());
                            // The image bytes are copied into a new array sized to the source, so
                            // the stored result does not share that buffer. featureData is kept by
                            // reference.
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
                        searchView.dismissLoading(searchView);
                        FaceSearchView searchView2 = FaceSearchView.this;
                        searchView2.showToast(searchView2.getContext(), searchView2.getResources().getString(StringRes.FaceFeature_FACE_NOT_EXIST));
                    } else if (code == 536871085) {
                        FaceSearchView searchView3 = FaceSearchView.this;
                        searchView3.dismissLoading(searchView3);
                        // The current pager item is marked as having no feature and handed back to
                        // updateItem.
                        ServerMessage.SearchData.SearchResult result2 = (ServerMessage.SearchData.SearchResult) FaceSearchView.getResultItems(FaceSearchView.this).get(FaceSearchView.getViewPager(FaceSearchView.this).getCurrentItem());
                        result2.noFeature = true;
                        FaceSearchView.getSearchTask(FaceSearchView.this).updateItem(FaceSearchView.getViewPager(FaceSearchView.this).getCurrentItem(), result2);
                    } else {
                        // Any other nonzero code only closes the loading indicator.
                        FaceSearchView searchView4 = FaceSearchView.this;
                        searchView4.dismissLoading(searchView4);
                    }
                }
            });
        }

        public final boolean isCurrentTag(String value) {
            String current = tag;
            // Null or empty on either side never matches, so until setTag stores a non-empty value
            // no response counts as current.
            return current != null && value != null && !TextUtils.isEmpty(current) && !TextUtils.isEmpty(value) && tag.equals(value);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Progress reports are ignored.
         */
        @Override
        public void onProgress(int result, String key, int length) {
        }
    }

    public class FaceData {
        public String name;
        public String path;
        public byte[] imageData;
        public boolean selected = false;
    }

    public static class FaceTextHelper {
        public static String getTargetTypeName(Context context, String type) {
            // type must not be null. An unknown value gives an empty string, and "motor" and
            // "moto" share one label.
            if (type.equals("person")) {
                return context.getResources().getString(StringRes.Face_Person);
            }
            if (type.equals("car")) {
                return context.getResources().getString(StringRes.Face_Car_New);
            }
            if (type.equals("motor") || type.equals("moto")) {
                return context.getResources().getString(StringRes.Motorcycle_Or_Bicycle);
            }
            if (type.equals("face")) {
                return context.getResources().getString(StringRes.Face_Target_Face);
            }
            if (type.equals("plate")) {
                return context.getResources().getString(StringRes.Face_Plate);
            }
            return type.equals("firepoint") ? context.getResources().getString(StringRes.Target_Detail_Fire) : "";
        }

        public static String getAlarmTypeName(Context context, String type, boolean isLive, boolean isWhiteList) {
            // isLive is checked before isWhiteList, and both only matter for faceMatchWhiteList
            // and faceMatchStranger. A null type throws, and an unknown one gives an empty string.
            if (type.equals("faceDetection")) {
                return context.getResources().getString(StringRes.FaceFeature_Alarm_Face_Detection);
            }
            if (type.equals("faceMatchWhiteList")) {
                return isLive ? context.getResources().getString(StringRes.Face_Match) + "-" + context.getResources().getString(StringRes.Face_than) : isWhiteList ? context.getResources().getString(StringRes.Face_Match) + "-" + context.getResources().getString(StringRes.Face_Recognition_Success) : context.getResources().getString(StringRes.Face_Match) + "-" + context.getResources().getString(StringRes.Live_FaceFeature_Allow);
            } else if (type.equals("faceMatchBlackList")) {
                return context.getResources().getString(StringRes.Face_Match) + "-" + context.getResources().getString(StringRes.Live_FaceFeature_Reject);
            } else if (type.equals("faceMatchStranger")) {
                return isLive ? context.getResources().getString(StringRes.Face_Match) + "-" + context.getResources().getString(StringRes.Face_Missed) : context.getResources().getString(StringRes.Face_Match) + "-" + context.getResources().getString(StringRes.Live_FaceFeature_Stranger);
            } else if (type.equals("intrusion")) {
                return context.getResources().getString(StringRes.PushConfigure_Message_PEA);
            } else {
                if (type.equals("tripwire")) {
                    return context.getResources().getString(StringRes.PushConfigure_Message_TRIPWIRE);
                }
                if (type.equals("smartEntry")) {
                    return context.getResources().getString(StringRes.Face_Smart_Entry);
                }
                if (type.equals("smartLeave")) {
                    return context.getResources().getString(StringRes.Face_Smart_Leave);
                }
                if (type.equals("passLine")) {
                    return context.getResources().getString(StringRes.Face_Pass_Line);
                }
                if (type.equals("plateDetection")) {
                    return context.getResources().getString(StringRes.Face_Plate_Detection);
                }
                if (type.equals("plateMatchWhiteList")) {
                    return context.getResources().getString(StringRes.Face_Plate_Match) + "-" + context.getResources().getString(StringRes.Face_Recognition_Success);
                } else if (type.equals("plateMatchBlackList")) {
                    return context.getResources().getString(StringRes.Face_Plate_Match) + "-" + context.getResources().getString(StringRes.Live_FaceFeature_Reject);
                } else if (type.equals("plateMatchStranger")) {
                    return context.getResources().getString(StringRes.Face_Plate_Match) + "-" + context.getResources().getString(StringRes.Face_Strange_Plate);
                } else {
                    if (type.equals("videoMetadata")) {
                        return context.getResources().getString(StringRes.Face_Video_MetaData);
                    }
                    if (type.equals("smartLoitering")) {
                        return context.getResources().getString(StringRes.Face_Loitering_Detection);
                    }
                    if (type.equals("smartPvd")) {
                        return context.getResources().getString(StringRes.Face_PVD_Detection);
                    }
                    return type.equals("fireDetection") ? context.getResources().getString(StringRes.FaceFeature_Alarm_Fire_Detection) : "";
                }
            }
        }

        public static String toFilterKey(int index) {
            // Index 5, other values below 4096 and anything above 4099 return null, which callers
            // must handle. The list keys run white, stranger, black, unlike the event keys 2 to 4,
            // which run white, black, stranger.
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

    public interface ActionCallback {
        void execute();
    }
}
