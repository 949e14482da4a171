/*
 * Builds a dropdown control out of absolutely positioned children: a stroked background, an
 * optional leading icon, a text field that is either a read-only TextView or an editable EditText,
 * and a triangle button that opens a PopupWindow listing SpinnerItem rows. Callers first set
 * sizing through configure or configureWithFlag, which call updateSizes to turn design metrics
 * into pixels for the current screen and orientation. They then build the views with initLayout or
 * refresh, and supply data with setValues or setItems. Tapping the triangle runs showPopup, which
 * places the popup by direction, popupMode and referenceView. Tapping a row updates selectedIndex
 * and the shown text, may notify an ItemClickListener, and dismisses the popup. The popupShowing
 * flag is shared by the triangle listener and the dismiss listeners to track whether the popup is
 * open.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

import unnamed.BaseLayoutView;
import unnamed.LayoutMetrics;
import android.text.InputFilter.LengthFilter;
import unnamed.SpinnerItem;
import unnamed.StrokedImageView;
import unnamed.GlobalUnit;

public class DropView extends BaseLayoutView {
	public StrokedImageView  iconView = null;
	public StrokedImageView  frameView = null;
    //方向  以方向为标准  0：左 1：上 2：右 3：下
	 public int direction = 3;//下
    //大小及坐标
    public int layoutWidth = 100;
    public int layoutHeight = 40;
    /**
     * Border colour used by both stroked image views; configure sets it from its stockColor
     * argument.
     */
    public int strokeColor;
    /**
     * Popup width in pixels; configure raises it to at least minWidth, and resizeWidth or
     * resizeWithItems can replace it.
     */
    public int width;
    /**
     * Popup height in pixels, computed at the end of updateSizes as headerHeight plus itemCount
     * rows.
     */
    public int height;
    /**
     * Height of the shadow strip at the bottom of the radar popup, scaled from
     * LayoutMetrics.dropShadowHeight.
     */
    public int headerHeight;
    /**
     * Number of rows the popup is sized for; change it with setItemCount before updateSizes runs,
     * otherwise height still uses the old count.
     */
    public int itemCount = 4;
    public int itemHeight = 0;
    public int iconSize;
    public int itemPadding;
    public int popupGap;
    /**
     * Width of the triangle hit area at the right edge of the control; the text field width is
     * reduced by this amount.
     */
    public int clickWidth = 0;
    public int dividerHeight = 1;
    /**
     * Lower bound for the popup width, applied in configure.
     */
    public int minWidth;
    /**
     * Left inset of the text field; updateSizes sets it to zero on narrow controls and to
     * itemPadding otherwise.
     */
    public int iconSpace;

    // TextView引用
    public EditText inputText;
    public TextView valueText;

    public AbsoluteLayout triangleLayout;
    // 外层弹窗Layout
    public AbsoluteLayout popupContent;

    // 弹窗对齐方式 1:与控件左边对齐 其他:与控件右边对齐
    public int popupMode = 0;

    // 列表项文字是否居中对齐
    public boolean centerText = false;
    // 参考View，用来计算弹窗显示位置
    public ViewGroup referenceView = null;
    public ListView listView;
    public PopupWindow popupWindow;
    // Adapter监听
    public ItemClickListener itemListener;
    // 显示弹窗监听
    public ShowPopupListener showListener;
    public DropAdapter adapter;

    // 开启雷达
    public boolean radar = false;
    public TextView radarHeader = null;

    public ArrayList<SpinnerItem> items;
    /**
     * -1 means nothing is selected; getSelectedValue and getSelectedText then return 0 and "".
     */
    public int selectedIndex = -1;
    public Context context;

    // 三角按钮资源
    public int triangleResource;

    // 背景填充色
    public int fillColor = Color.WHITE;
    // 背景透明度
    public int textBgAlpha = 0xFF;

    public int iconResource;
    public int iconWidth;
    public int iconMargin;

    public boolean showIcon = true;

    /**
     * True while the popup is considered open; the triangle listener sets it and both dismiss
     * listeners clear it.
     */
    public boolean popupShowing = false;
    /**
     * Gates triangle clicks in clickListener and picks black or gray text when the text field is
     * created.
     */
    public boolean enabled = true;
    /**
     * Decides which text field exists: valueText when true, inputText when false; the other one
     * stays null.
     */
    public boolean useTextView;

    /**
     * Builds the plain popup: a stroked frame filling the popup, an optional radar title row with
     * a divider, and a ListView inset by itemPadding on the sides and by the frame stroke at top
     * and bottom. Run it after configure and updateSizes, since it reads width, height, itemHeight
     * and itemPadding.
     */
    @SuppressLint("NewApi")
	public final void initPopupWindow() {

        popupContent = new AbsoluteLayout(context);
        AbsoluteLayout.LayoutParams layoutParams;

        // 设置边框
        layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        frameView = new StrokedImageView(context);
        frameView.setStyle(strokeColor, Color.WHITE, 255, GlobalUnit.dpToPx(getContext(), 5));
        popupContent.addView(frameView, layoutParams);

        int itemTop = 0;
        // 开启雷达
        if (radar) {
            // itemTop is the title row height, which is one row plus one pixel plus the divider,
            // and the list starts below it; for example itemHeight 40 and dividerHeight 1 give 42.
            itemTop = itemHeight + 1+dividerHeight;
            TextView radarTitle = new TextView(context);
            radarTitle.setText(getResources().getString(
                    R.string.ServerList_Radar_Device));
            radarTitle.setBackgroundResource(R.drawable.rader_shader);
            radarTitle.setGravity(Gravity.CENTER);
            radarTitle.setTextSize(GlobalUnit.normalTextSize);
            radarTitle.setTextColor(getResources().getColor(
                    R.color.common_title_bg));
            // The title and the divider are inset by 1dp on each side so they do not cover the
            // frame stroke.
            popupContent.addView(radarTitle, new AbsoluteLayout.LayoutParams(
                    width - GlobalUnit.dpToPx(getContext(), 2), itemTop, GlobalUnit.dpToPx(getContext(), 1), GlobalUnit
                            .dpToPx(getContext(), 1)));
            ImageView image=new ImageView(getContext());
            image.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    width - GlobalUnit.dpToPx(getContext(),2), dividerHeight, GlobalUnit.dpToPx(getContext(), 1),GlobalUnit.dpToPx(getContext(), 1)+itemTop));
            image.setBackgroundColor(getResources().getColor(
                    R.color.common_line));
            popupContent.addView(image);
        }

        int offset = frameView.getStrokeWidth();
        listView = new ListView(context);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        listView.setVerticalScrollBarEnabled(true);
        listView.setScrollBarSize(2);
        listView.setDivider(null);
        listView.setSelector(R.drawable.info_listview_shape);
        listView.setVerticalScrollBarEnabled(true);
        // List height is all rows minus the stroke at both ends minus the title; for example 4
        // rows of 40 with stroke 2 and no radar give 160 - 4 = 156, placed at y = 2.
        layoutParams = new AbsoluteLayout.LayoutParams(width - itemPadding
        		* 2, itemCount * itemHeight - offset * 2-itemTop, itemPadding, itemTop+offset);
        popupContent.addView(listView, layoutParams);

        popupWindow = new PopupWindow(popupContent);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Together with outside-touchable and focusable, the background drawable lets a touch
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clearing the flag here lets the next triangle tap open the popup again, whatever
                // closed it.
                popupShowing = false;
                if (getShowListener(DropView.this) != null) {
                    getShowListener(DropView.this).onDismiss();
                }
            }
        });
    }

    /**
     * Adds the inline children in order: background, optional icon, text field, then triangle
     * area. Each call adds new views, so it expects width fields from updateSizes and the icon
     * settings from setIconConfig to be set first.
     */
    @SuppressLint("NewApi")
	public final void initViews() {

        AbsoluteLayout.LayoutParams layoutParams;
        // The stroked background covers the whole control and is used only when showIcon is set;
        // fillColor and textBgAlpha set its fill.
        if (showIcon) {
            layoutParams = new AbsoluteLayout.LayoutParams(layoutWidth, layoutHeight, 0, 0);
            iconView = new StrokedImageView(context);
            iconView.setLayoutParams(layoutParams);
            iconView.setStyle(strokeColor, fillColor, textBgAlpha, GlobalUnit.dpToPx(getContext(), 5));
            addView(iconView);
        }
        // Leading icon, square and vertically centred; layoutHeight 40 and iconWidth 20 put it 10
        // px from the top, iconMargin from the left.
        if (iconWidth > 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResource);
        
            layoutParams = new AbsoluteLayout.LayoutParams(iconWidth,
                    iconWidth, iconMargin,
                    (layoutHeight - iconWidth) / 2);
            addView(icon, layoutParams);
        }

        if (useTextView) {
            valueText = new TextView(context);
           
            valueText.setTextSize(GlobalUnit.normalTextSize);

            valueText.setTextColor(enabled?Color.BLACK:Color.GRAY);
            valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            valueText.setSingleLine();
            valueText.setEllipsize(TextUtils.TruncateAt.END);
            valueText.setText("");      
            // With an icon, the text starts after the icon plus three margins and its width drops
            // by the same amount; for example layoutWidth 200, iconSpace 10, clickWidth 40,
            // iconWidth 20 and iconMargin 5 give width 115 at x = 35.
            if (iconWidth > 0) {
                layoutParams = new AbsoluteLayout.LayoutParams(layoutWidth
                        - iconSpace - clickWidth-iconWidth-iconMargin*3, layoutHeight,
                        iconWidth+iconMargin*3, 0);
            } else {
                layoutParams = new AbsoluteLayout.LayoutParams(layoutWidth
                        - iconSpace - clickWidth, layoutHeight, iconSpace, 0);
            }
            addView(valueText, layoutParams);
		} else {

			LengthFilter mTextLimitFilter = new LengthFilter(100);
			inputText = new EditText(context);
			inputText.setBackgroundColor(Color.TRANSPARENT);
			inputText.setTextSize(GlobalUnit.normalTextSize);
		
			inputText.setTextColor(enabled?Color.BLACK : Color.GRAY);
			inputText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			inputText.setSingleLine();
			inputText.setEllipsize(TextUtils.TruncateAt.END);
			// A small left padding keeps editable text off the border, since the EditText
			// background is made transparent.
			inputText.setPadding(5, 0, 0, 0);
			if (iconWidth != 0) {
				layoutParams = new AbsoluteLayout.LayoutParams(layoutWidth
						- iconSpace - clickWidth-iconWidth-iconMargin*3, layoutHeight,
						iconWidth+iconMargin*3, 0);
			} else {
				layoutParams = new AbsoluteLayout.LayoutParams(layoutWidth
						- iconSpace - clickWidth, layoutHeight, iconSpace, 0);
			}
			addView(inputText, layoutParams);
		}

        // The triangle area fills the right-hand clickWidth strip, and it is the only child wired
        // to clickListener, so only it opens the popup.
        triangleLayout = new AbsoluteLayout(context);
        layoutParams = new AbsoluteLayout.LayoutParams(clickWidth, layoutHeight,
                layoutWidth - clickWidth, 0);
        addView(triangleLayout, layoutParams);
        triangleLayout.setOnClickListener(clickListener);
        // 三角按钮切图
        TextView triangleImg = new TextView(context);
        triangleImg.setBackgroundResource(triangleResource);
        // The triangle image is centred in that strip; clickWidth 40 and iconSize 26 put it at x =
        // 7.
        layoutParams = new AbsoluteLayout.LayoutParams(iconSize, iconSize,
                (clickWidth - iconSize) / 2, (layoutHeight - iconSize) / 2);
        triangleLayout.addView(triangleImg, layoutParams);

    }

 
    /**
     * Dismissing triggers the dismiss listener, which resets popupShowing and tells the
     * ShowPopupListener.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    /**
     * Returns the selected item's value, or 0 when nothing is selected, items is null or the index
     * is past the end, so 0 can also be a real item's value.
     */
    public int getSelectedValue() {
     

   	 if (selectedIndex<0){
   		 return 0;
   	 }
   	if (items != null && items.size() > selectedIndex && selectedIndex >= 0) {
       return items.get(selectedIndex).value;
   } else {
       return 0;
   }
   }

    /**
     * Returns the selected item's text, or "" under the same conditions as getSelectedValue.
     */
    public String getSelectedText() {
    	if (items != null && items.size() > selectedIndex && selectedIndex >= 0) {
            return items.get(selectedIndex).text;
        } else {
            return "";
        }
    }

    /**
     * Reads whatever is currently shown in the active text field, which may be typed text and not
     * an item.
     */
    public String getText2(){
        if (useTextView) {
            return valueText.getText().toString();
        }else{
        	return  inputText.getText().toString();
        }
    }

    public boolean isColorEnabled() {
        return enabled;
    }

    public ArrayList<SpinnerItem> getItems() {
        return items;
    }

    /**
     * Builds the inline views first and then the popup; both depend on sizes from configure and
     * updateSizes.
     */
    public void initLayout() {
        initViews();
        initPopupWindow();
    }

    public BaseAdapter getAdapter() {
        if (adapter != null) {
            return adapter;
        }
        return null;
    }

    public int getDropViewHeight() {
        return height;
    }
    public int getDropViewWidth(){
    	return width;
    }

    /**
     * Reads the control size from its layout params, so layout params must be set before any
     * caller runs this. Other metrics are scaled from a 1136 by 640 design, using the screen's
     * long edge for 1136 units and its short edge for 640, with the edges swapped by orientation.
     * For example, in landscape with screenWidth 1920, iconSize = 26 * 1920 / 1136 = 43 after
     * integer division.
     */
    public final void updateSizes() {
        layoutWidth=getLayoutParams().width;
        layoutHeight=getLayoutParams().height;
        Configuration conf = context.getResources().getConfiguration();
       
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	headerHeight = LayoutMetrics.dropShadowHeight
					* GlobalUnit.screenWidth / 1136;
        	// Without radar the gap between control and popup is 10 design units; with radar it
        	// equals the shadow height.
        	popupGap = !radar ? GlobalUnit.screenWidth * 10 / 1136 : headerHeight;
        	dividerHeight = 1;
            clickWidth = LayoutMetrics.dropClickWidth
                    * GlobalUnit.screenHeight / 640;
            itemHeight = LayoutMetrics.dropItemHeight
                    * GlobalUnit.screenWidth / 1136;
         
            iconSize = 26 * GlobalUnit.screenWidth / 1136;
          
            minWidth = 88 * GlobalUnit.screenWidth / 1136;
            itemPadding = LayoutMetrics.dropItemPadding * GlobalUnit.screenWidth
                    / 1136;
            // Controls narrower than 150 short-edge units get no left text inset, leaving more
            // room for the text.
            if (layoutWidth < 150 * GlobalUnit.screenHeight / 640) {
                iconSpace = 0;
            } else {
                iconSpace = itemPadding;
            }
        } else {
        	headerHeight = LayoutMetrics.dropShadowHeight
					* GlobalUnit.screenHeight / 1136;
        	popupGap = !radar ? GlobalUnit.screenHeight * 10 / 1136
					: headerHeight;
        	dividerHeight = 1;
            clickWidth = LayoutMetrics.dropClickWidth
                    * GlobalUnit.screenWidth / 640;
            itemHeight = LayoutMetrics.dropItemHeight
                    * GlobalUnit.screenHeight / 1136;
            minWidth = 88 * GlobalUnit.screenHeight / 1136;
            itemPadding = LayoutMetrics.dropItemPadding * GlobalUnit.screenHeight
                    / 1136;
            iconSize = 26 * GlobalUnit.screenHeight / 1136;
          
            if (layoutWidth < 150 * GlobalUnit.screenWidth / 640) {
                iconSpace = 0;
            } else {
                iconSpace = itemPadding;
            }
        }
        // For example headerHeight 10, itemCount 4 and itemHeight 50 give a popup height of 210.
        height = headerHeight + itemCount * itemHeight;
    }

    /**
     * 让输入框获取焦点
     */
    public void requestEditFocus() {
        if (inputText != null) {
            inputText.requestFocus();
        }
    }

    /**
     * Replaces the item list, attaches a new adapter that copies it, and needs listView, so the
     * popup must already be built. In radar mode it toggles popupContent children from index 1, or
     * 2 when radarHeader exists, up to itemCount - 1: hidden when items exceed itemCount, shown
     * when fewer, unchanged when equal.
     */
    public void setValues(ArrayList<SpinnerItem> items) {
        this.items = items;
        adapter = new DropAdapter(this.items);
        listView.setAdapter(adapter);
        if (radar) {
            if (items.size() > itemCount) {
                int i = radarHeader == null ? 1 : 2;
                for (; i < itemCount; i++) {
                	popupContent.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            } else if (items.size() < itemCount) {
                int i = radarHeader == null ? 1 : 2;
                for (; i < itemCount; i++) {
                	popupContent.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Positions use window coordinates of this control and of referenceView. Direction 0 puts the
     * popup to the left, 1 above with popupGap, 2 to the right and 3 below; any other value shows
     * nothing.
     */
    public final void showPopup() {
        int[] location = new int[2];
        getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int parentBottom = 0;
        if (referenceView != null) {
            int[] pLoc = new int[2];
            referenceView.getLocationInWindow(pLoc);
            // parentBottom stays 0 without a reference view, but it is only used when
            // referenceView is set.
            parentBottom = pLoc[1] + referenceView.getHeight();
        }
        switch (direction) {
        case 0:
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x - width,
                    y);
            break;
        case 1:
            popupWindow.showAtLocation(useTextView ?valueText :inputText, Gravity.NO_GRAVITY, x,
                    y - height - popupGap);
            break;
        case 2:
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x + layoutWidth, y);
            break;
        case 3:
            // popupMode 1 aligns the popup's left edge with the control; other modes align right
            // edges through x - (width - layoutWidth), so x 100, layoutWidth 200 and width 300
            // give x = 0.
            if (popupMode == 1) {
                // If the popup would extend past the reference view's bottom, it is lifted so its
                // bottom meets parentBottom; y 500, layoutHeight 40, gap 10, height 210 and
                // parentBottom 700 give 760 > 700, so top = 490.
                if (referenceView != null
                        && (y + layoutHeight + popupGap + height) > parentBottom) {
                    popupWindow.showAtLocation(useTextView ?valueText :inputText, Gravity.NO_GRAVITY, x,
                            parentBottom - height);
                } else {
                	
                    popupWindow.showAtLocation(useTextView ?valueText :inputText, Gravity.NO_GRAVITY, x, y
                            + layoutHeight + popupGap);
                }
            } else {
                if (referenceView != null
                        && (y + layoutHeight + popupGap + height) > parentBottom) {
                    popupWindow.showAtLocation(useTextView ?valueText :inputText, Gravity.NO_GRAVITY, x
                            - (width - layoutWidth), parentBottom - height);
                } else {
                    popupWindow.showAtLocation(useTextView ?valueText :inputText, Gravity.NO_GRAVITY, x
                            - (width - layoutWidth), y + layoutHeight
                            + popupGap);
                }
            }
            break;
        }
    }

    // 根据值来选择
    public void selectByValue(int value) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            SpinnerItem item = items.get(i);
            if (item.value == value) {
            	listView.setSelection(i);
                selectedIndex = i;
                setDisplayText(item.text);
                return;
            }
        }
        selectedIndex = -1;
        if (useTextView) {
            if(valueText!=null)
            {
             valueText.setText("");
            }
		}else{
			if(inputText!=null)
            {
 			inputText.setText("");
            }
		}
       
    }

    /**
     * Selects the first item whose text equals the argument; with no match the current selection
     * and text are left unchanged.
     */
    public void selectByText(String text) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            SpinnerItem item = items.get(i);
            if (item.text.equals(text)) {
                listView.setSelection(i);
                selectedIndex = i;
                setDisplayText(item.text);
                return;
            }
        }

    }

    /**
     * Writes to whichever text field is active; the field must already exist through initViews.
     */
    public void setDisplayText(String text){
        if (useTextView) {
            valueText.setText(text);
        }else{
        	 inputText.setText(text);
        }
       
    }
    
    /**
     * Only affects the editable field; in TextView mode it does nothing.
     */
    public void setInputEnabled(boolean enabled) {
		if(inputText!=null)
        {
			inputText.setEnabled(enabled);
        }
	}

    /**
     * Changes only the text colour to black or the line_bg colour; it does not change the enabled
     * field.
     */
    public void setTextColorEnabled(boolean enabled) {

        int textColor = enabled ? Color.BLACK : getResources().getColor(
                R.color.line_bg);
        if (useTextView) {
            valueText.setTextColor(textColor);
        } else {
            inputText.setTextColor(textColor);
        }
    }

    /**
     * Updates the flag that gates triangle clicks and also recolours the text.
     */
    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        setTextColorEnabled(enabled);
    }
    
    /**
     * Adds the inline views and builds the radar-style popup in place of the one from
     * initPopupWindow; enableRadar decides whether a header row is added.
     */
    public void refresh(boolean enableRadar) {
        initViews();
        initRadarPopup(enableRadar);
    }
    

    /**
     * Recomputes metrics, takes the new popup width, and lays out the inline children and the
     * plain popup again. It uses frameView and valueText, so it fits a control built with
     * initPopupWindow in TextView mode.
     */
    public void resizeWidth(int width) {

        updateSizes();
        this.width = width;
        if (iconView != null) {
            setViewBounds(iconView, layoutWidth, layoutHeight, 0, 0);
        }
        if (iconWidth > 0) {
            setViewBounds(valueText, layoutWidth - iconSpace
            		- clickWidth-iconWidth-iconMargin*3 , layoutHeight,
                    iconWidth+iconMargin*3, 0);
        } else {
            setViewBounds(valueText, layoutWidth - iconSpace
                    - clickWidth , layoutHeight, iconSpace, 0);
        }

        setViewBounds(triangleLayout, clickWidth, layoutHeight, layoutWidth - clickWidth,
                0);
        setViewBounds(frameView, this.width, height, 0, 0);
        // The list is inset by the frame stroke so the border stays visible above and below it.
        int offset = frameView.getStrokeWidth();
        setViewBounds(listView, this.width - itemPadding * 2, itemCount
                * itemHeight - offset * 2, itemPadding, offset);

        popupWindow.setWidth(this.width);
        popupWindow.setHeight(height);
    }

    /**
     * Lays out the control and the radar popup from initRadarPopup for a new width, using a
     * narrower item padding. clickWidth becomes the triangle size plus that padding on both sides;
     * for example padding 10 and iconSize 43 give 63.
     */
    public void resizeWithItems(int width) {
        updateSizes();
        int longSide = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? GlobalUnit.screenWidth : GlobalUnit.screenHeight;
        itemPadding =LayoutMetrics.dropNarrowPadding * longSide / 1136;
        clickWidth = 2*itemPadding + iconSize;
        this.width = width;
        if (iconView != null) {
            setViewBounds(iconView, layoutWidth, layoutHeight, 0, 0);
        }
        if (iconWidth > 0) {
            setViewBounds(valueText, layoutWidth - iconSpace - clickWidth-iconWidth-iconMargin*3,layoutHeight,iconWidth+iconMargin*3,0);
        } else {
            setViewBounds(valueText, layoutWidth - iconSpace
                    - clickWidth,layoutHeight, iconSpace, 0);
        }

        setViewBounds(triangleLayout, clickWidth, layoutHeight,
                layoutWidth - clickWidth, 0);
        if (triangleLayout.getChildCount() >= 1) {
            View triangleImg = triangleLayout.getChildAt(0);
            setViewBounds(triangleImg, iconSize, iconSize,
                    (clickWidth - iconSize) / 2,
                    (layoutHeight - iconSize) / 2);
        }
        // Rows in this layout are always centred, whatever configure set.
        centerText = true;
        // List height is the popup minus the header row and the bottom shadow; height 210,
        // itemHeight 50 and headerHeight 10 give 150.
        int h=height-itemHeight-headerHeight;
        int sw=width; 
       setViewBounds(radarHeader, sw, itemHeight, 0, 0);
       int cnt=popupContent.getChildCount();
       // Child 0 is the white content area from initRadarPopup, sized to everything above the
       // shadow.
       if(cnt>=1)
        setViewBounds(popupContent.getChildAt(0), this.width, height-headerHeight, 0, 0);
       
       // 分隔线
       for(int i=2;i<cnt-2;i++){
    	   View img=popupContent.getChildAt(i);
    	   setViewBounds(img, width - itemPadding
                  * 2, dividerHeight, itemPadding, itemHeight*i-dividerHeight);
       }
       // 底部阴影
       setViewBounds(popupContent.getChildAt(cnt-2), width, headerHeight, 0,height-headerHeight);
       
       // The list starts one row down, below the radar header.
       setViewBounds(listView, sw - itemPadding
              * 2, h, itemPadding, itemHeight);
      
        popupWindow.setWidth(this.width);
        popupWindow.setHeight(height);
    }

    public void setClickWidth(int clickWidth) {
        this.clickWidth = clickWidth;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Focusability is passed to the active text field; the control itself is not changed.
     */
    @Override
    public void setFocusable(boolean focused) {
        if (useTextView) {
            valueText.setFocusable(focused);
        } else {
            inputText.setFocusable(focused);
        }
    }

    /**
     * Only the editable field has a hint; in TextView mode this does nothing.
     */
    public void setHint(String hint) {
        if (inputText != null) {
            inputText.setHint(hint);
            inputText.setHintTextColor(getResources().getColor(
                    R.color.common_text_hint));
        }
    }

    /**
     * Takes effect on the next updateSizes, which recomputes height from it.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemInterface(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setOnShowPopupWindowListener(ShowPopupListener popupListener) {
        this.showListener = popupListener;
    }

    public void setRadar(boolean radar) {
        this.radar = radar;
    }

    public void setReferenceView(ViewGroup referenceView) {
        this.referenceView = referenceView;
    }

    /**
     * Scrolls the list only; selectedIndex and the shown text are not changed.
     */
    public void setSelection(int selection) {
        listView.setSelection(selection);
    }

    /**
     * A disabled control always shows gray, whatever colour is passed.
     */
    public void setShowTextColor(int textColor) {
        if (useTextView) {
            valueText.setTextColor(enabled?textColor:Color.GRAY);
		}else{
			inputText.setTextColor(enabled?textColor:Color.GRAY);
		}
    }
    public void setSingleLine(boolean isSingle) {
        if (useTextView) {
            valueText.setSingleLine(isSingle);
		}else
        {
        inputText.setSingleLine(isSingle);
        }
    }

    /**
     * Only read when initViews creates the background, so it must be called before that.
     */
    public void setTextBackgroudApha(int alpha) {
        textBgAlpha = alpha;

    }

    public void setTextColor(int textColor) {
        if (useTextView) {
            valueText.setTextColor(textColor);
		}else
			inputText.setTextColor(textColor);
    }

    /**
     * Hiding the triangle also clears enabled, so clickListener stops opening the popup; showing
     * it sets enabled again only if it was hidden.
     */
    public void setTriangleVisible(boolean visible) {
        if (visible) {
            if (triangleLayout.getVisibility() == View.GONE
                    || triangleLayout.getVisibility() == View.INVISIBLE) {
                triangleLayout.setVisibility(View.VISIBLE);
                enabled = true;
            }
        } else {
            triangleLayout.setVisibility(View.INVISIBLE);
            enabled = false;
        }
    }
  

    /**
     * Adapter for the popup list. The constructor and setItems copy the given list, so later
     * changes to the caller's list are not seen. getView takes row text from the owning DropView's
     * items, while the click handler looks the item up in this adapter's own copy.
     */
    public class DropAdapter extends BaseAdapter {
        public ArrayList<SpinnerItem> items = null;

        public DropAdapter(ArrayList<SpinnerItem> items) {
            this.items = new ArrayList<SpinnerItem>();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are an AbsoluteLayout with a full-width label and a divider on the bottom pixel
         * row; the holder is kept in the view's tag so recycled rows skip this setup.
         */
        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new AbsoluteLayout(getContext());
                holder = new ViewHolder();

                holder.label = new TextView(getContext());
                holder.label.setTextSize(GlobalUnit.normalTextSize);
                holder.label.setTextColor(getResources().getColor(
                        R.color.dropview_text));
                holder.label
                        .setLayoutParams(new AbsoluteLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight
                                        - dividerHeight, 0, 0));

                holder.label.setGravity(Gravity.CENTER);
                ((AbsoluteLayout) convertView).addView(holder.label);

                holder.divider = new ImageView(getContext());
                holder.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight, 0,
                        itemHeight - dividerHeight));
                holder.divider.setBackgroundColor(getResources().getColor(
                        R.color.common_line));
                ((AbsoluteLayout) convertView).addView(holder.divider);

               
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows outside the current items list are returned without text, highlight or click
            // handler.
            if (position <= getItemsOf(DropView.this).size() - 1&& position >= 0) {
                SpinnerItem item = (SpinnerItem) getItemsOf(DropView.this).get(position);
                holder.label.setText(item.text);

                // 设置了字符串的居中方式不同文本框

                if (isCentered(DropView.this)) {
                    holder.label.setGravity(Gravity.CENTER);
                } else {
                    holder.label.setGravity(Gravity.LEFT
                            | Gravity.CENTER_VERTICAL);
                }

                // The row's id holds its position so the shared click handler knows which item was
                // tapped.
                convertView.setId(position);
                // 有输入框时高亮包含输入内容的项，否则高亮选中项
                if (getEditTextOf(DropView.this) != null) {
                    if (!getEditTextOf(DropView.this).getText().toString().equals("")
                            && item.text.indexOf(getEditTextOf(DropView.this).getText()
                                            .toString()) != -1) {

                        convertView.setTag(R.id.tag_first, true);
                        holder.label.setTextColor(getResources().getColor(
                                R.color.common_button_click));
                    } else {
                        convertView.setTag(R.id.tag_first, false);
                        holder.label.setTextColor(getResources().getColor(
                                R.color.dropview_text));
                    }
                } else {
                    if (getSelectedIndexOf(DropView.this) == position) {
                        convertView.setTag(R.id.tag_first, true);
                        holder.label.setTextColor(getResources().getColor(
                                R.color.common_button_click));
                    } else {
                        convertView.setTag(R.id.tag_first, false);
                        holder.label.setTextColor(getResources().getColor(
                                R.color.dropview_text));
                    }
                }

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The selection is stored before any check, so it changes even when the
                        // listener is not called.
                        setSelectedIndex(DropView.this, view.getId());
                        if (getAdapterOf(DropView.this) != null) {
                            SpinnerItem item = (SpinnerItem) getItemsOfAdapter(DropAdapter.this).get(
                                    view.getId());
                            if (item != null) {
                            	String text = getText2();
                            	if (getItemListener(DropView.this) == null) {
                                    setDisplayText(item.text);
                                }
                                // With a listener, text and notification happen only when the
                                // field is empty or the item text does not contain it; typed
                                // "Door" and item "Front Door" leave both untouched.
                                if (getItemListener(DropView.this) != null && text != null && (text.isEmpty() || !item.text.contains(text))) {
                                    setDisplayText(item.text);
                                    getItemListener(DropView.this).onItemClick(DropView.this, getAdapterOf(DropView.this),
                                            view.getId(), 0);
                                }

                            }
                        }

                        // Refreshes rows so the highlight follows the new selection, then closes
                        // the popup.
                        notifyDataSetChanged();
                        dismissPopup();
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView label;
            public ImageView divider;
        }

		/**
		 * A null list is ignored; otherwise the adapter's copy is replaced and the list redrawn.
		 */
		public void setItems(ArrayList<SpinnerItem> items) {
			if (items == null) return;
      		this.items.clear();
               this.items.addAll(items);

			notifyDataSetChanged();
			
		}

		public static ArrayList getItemsOfAdapter(DropAdapter dropAdapter) {
			return dropAdapter.items;
		}
    }

    /**
     * Called after a row tap with the row position; id is always passed as 0.
     */
    public static interface ItemClickListener {
        public abstract void onItemClick(final DropView parent,
                final BaseAdapter adapterView, int position, long id);
    }

    /**
     * onDismiss comes from the popup's dismiss listener; onPopupStateChanged comes from triangle
     * taps with the new popupShowing value.
     */
    public static interface ShowPopupListener {
        public abstract void onDismiss();

        public void onPopupStateChanged(boolean show);
    }

  


    /**
     * Ignores taps while disabled. If the popup is neither showing nor flagged open, it shows it
     * and sets the flag; otherwise it only clears the flag. Either way the listener is told the
     * new state.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isEnabledFlag(DropView.this)) {
                return;
            }

            if (getPopupWindow(DropView.this) != null) {
                if (!getPopupWindow(DropView.this).isShowing()
                        && !popupShowing) {
                    callShowPopup(DropView.this);
                    popupShowing = true;
                } else {
                    popupShowing = false;
                }
                if (getShowListener(DropView.this) != null) {
                    getShowListener(
                    		DropView.this)
                            .onPopupStateChanged(popupShowing);
                }

            }
        }
    };

	/**
	 * The attribute set is not read; sizing comes from configure and layout params.
	 */
	public DropView(Context context, AttributeSet attrs) {
		super(context);
		this.context = context;

	}

	/**
	 * Requires the adapter created by setValues. In radar mode the row threshold is itemCount, or
	 * itemCount - 1 when radarHeader takes a row; itemCount 5 with a header hides the extra
	 * children above 4 items and shows them below 4.
	 */
	public void setItems(ArrayList<SpinnerItem> items){
        if (items == null) {
            return;
        }
        this.items = items;
        adapter.setItems(this.items);

        if(radar){
            if (items.size() > (radarHeader == null?itemCount:itemCount-1)) {
                int i = radarHeader == null ? 1 : 2;
                for (; i < itemCount; i++) {
                    popupContent.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            } else if (items.size() < (radarHeader == null?itemCount:itemCount-1)) {
                int i = radarHeader == null ? 1 : 2;
                for (; i < itemCount; i++) {
                    popupContent.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
	}

	/**
	 * Static accessors through which the adapter and listeners read and write this view's fields.
	 */
	public static ShowPopupListener getShowListener(DropView dropView) {
		
		return dropView.showListener;
	}

	public static boolean isEnabledFlag(DropView dropView) {
		
		return dropView.enabled ;
	}

	public static ItemClickListener getItemListener(DropView dropView) {
		
		return dropView.itemListener ;
	}

	public static PopupWindow getPopupWindow(DropView dropView) {
	
		return dropView.popupWindow;
	}
	public static  void callShowPopup(DropView dropView) {
		
		dropView.showPopup();
	}

	public static ArrayList getItemsOf(DropView dropView) {
	
		return dropView.items;
	}

	public static boolean isCentered(DropView dropView) {
		
		return dropView.centerText;
	}

	public static EditText getEditTextOf(DropView dropView) {

		return dropView.inputText;
	}

	public static int getSelectedIndexOf(DropView dropView) {

		return dropView.selectedIndex;
	}
	
	public static int setSelectedIndex(DropView dropView, int index) {
		return dropView.selectedIndex = index;
	}

	public static DropAdapter getAdapterOf(DropView dropView) {
		
		return dropView.adapter;
	}

	 /**
	  * A positive iconWidth adds a leading icon and shifts the text; call before initViews so
	  * layout uses it.
	  */
	 public void setIconConfig(int iconWidth, int iconMargin,int resId){
		this.iconWidth = iconWidth;
		this.iconMargin = iconMargin;
		 this.iconResource = resId;
	 }

	/**
	 * Calls updateSizes first so minWidth is current before clamping; width 50 with minWidth 66
	 * becomes 66. Layout params must already be set, and useTextView must be set before initViews
	 * runs.
	 */
	public  void  configure(int width,int direction,int resource,boolean enabled,int popupMode,int stockColor,boolean centerText,boolean useTextView){
			updateSizes();
		this.centerText = centerText;
		  this.popupMode = popupMode;
		  this.strokeColor = stockColor;
		this.triangleResource = resource;
		this.direction = direction;
		this.enabled = enabled;
	    this.width = width;
	    if (width < minWidth)
	    {
	    	this.width  = minWidth;
	    }
	    this.useTextView = useTextView;
	}

	/**
	 * Sets showIcon and then applies configure.
	 */
	public  void  configureWithFlag(int width,int direction,int resource,boolean enabled,int popupMode,int stockColor,boolean centerText,boolean useTextView,boolean showIcon){
		this.showIcon = showIcon;
		configure(width, direction, resource, enabled, popupMode, stockColor, centerText, useTextView);
		
		 
	}
	  /**
	   * Builds the radar-style popup: a white content area above the shadow, an optional header
	   * row, divider lines, a bottom shadow strip and the list. The child order matters, because
	   * resizeWithItems and the visibility loops find children by index.
	   */
	  public void initRadarPopup(boolean enableRadar) {
	        int popupWidth = width;
	        popupContent = new AbsoluteLayout(context);
	        AbsoluteLayout.LayoutParams layoutParams;
	        
	        
	        AbsoluteLayout  content = new AbsoluteLayout(getContext());
	        layoutParams = new AbsoluteLayout.LayoutParams(width, height-headerHeight, 0, 0);
	        popupContent.addView(content,layoutParams);
	        content.setBackgroundColor(Color.WHITE);

	        int itemTop = 0;
	        int radarTop=0;
	        // 开启雷达
	        if (enableRadar) {
	            radarHeader = new TextView(context);
	            radarHeader.setText(getResources()
	                    .getString(R.string.ServerList_Radar_Device));
	            radarHeader.setBackgroundColor(getResources().getColor(
	                    R.color.dialogSpinner_title_bg));
	            radarHeader.setGravity(Gravity.CENTER);
	            radarHeader.setTextSize(GlobalUnit.normalTextSize);
	            radarHeader.setTextColor(getResources().getColor(
	                    R.color.common_text));
	            popupContent.addView(radarHeader, new AbsoluteLayout.LayoutParams(
	                    popupWidth, itemHeight, 0, 0));
	            
	            // With a header the list starts one row down, and the divider loop starts at 1 so
	            // the first line falls below the second row.
	            radarTop =itemHeight ;
	            itemTop = 1;
	        }

	        // 分隔线
	        for (; itemTop < itemCount-1; itemTop++) {
	        	TextView line = addTextView(getContext(),popupContent, "", popupWidth
	                  - itemPadding * 2, dividerHeight, itemPadding,
	                    itemHeight*(itemTop+1) - dividerHeight, 1);
	            line.setBackgroundColor(getResources().getColor(
	                    R.color.common_line));

	          
	                line.setId(itemCount);
	            
	        }
	        // 底部阴影
	        TextView line = addTextView(getContext(),popupContent, "", popupWidth,
	        		headerHeight, 0, height-headerHeight, 1);
              line.setBackgroundResource(R.drawable.shadow_line);
	    

	        listView = new ListView(context);
	        listView.setBackgroundColor(Color.TRANSPARENT);
	        listView.setCacheColorHint(Color.TRANSPARENT);
	        listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
	        listView.setDivider(null);
	        listView.setSelector(R.drawable.info_listview_shape);
	        listView.setVerticalScrollBarEnabled(true);
	        // List height is the popup minus header and shadow; height 210, radarTop 50 and
	        // headerHeight 10 give 150 at y = 50.
	        layoutParams = new AbsoluteLayout.LayoutParams(popupWidth - itemPadding
	        		* 2, height-radarTop-headerHeight, itemPadding, radarTop);
	        popupContent.addView(listView, layoutParams);
	      

	        popupWindow = new PopupWindow(popupContent);
	        popupWindow.setWidth(width);
	        popupWindow.setHeight(height);
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setTouchable(true);
	        popupWindow.setFocusable(true);
	        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

	            @Override
	            public void onDismiss() {
	                // Same reset as in initPopupWindow, so the triangle can reopen this popup.
	                popupShowing = false;
	                if (getShowListener(DropView.this) != null) {
	                    getShowListener(DropView.this).onDismiss();
	                }
	            }
	        });
	    }
/**
 * Sizing and views are set up later through configure and initLayout or refresh.
 */
public DropView(Context context) {
		super(context);
		this.context = context;
	}


}
