/*
 * The row and the dialog must be built in a set order. setData reads the layout params, which must
 * already exist, and stores the titles. init then builds the row and the dialog content from them.
 * Only after that may setMultipleChoice, setMultipleChoiceWithOKBtn, setValues or setViewClickable
 * run, since they touch views init creates. In OK-button mode the flag must be set before
 * setValues, because the adapter decides at construction whether to copy the items. Choice state
 * lives in each ComboItem's bchecked flag plus selectedIndex. updateSelectAllState turns the flags
 * into the summary text and the select-all box.
 */
package com.beldevo.facedetection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.comelitgroup.tvtappandroid.R;

import unnamed.BaseView;
import unnamed.DisplayUtil;
import unnamed.LayoutMetrics;
import com.beldevo.configure.ComboItem;

/**
 * Row that shows a title and the current choice; tapping it opens an AlertDialog listing
 * ComboItem entries in single-choice, multiple-choice or multiple-choice-with-OK mode.
 */
public class FaceDialogSpinner extends BaseView {
	public Context context;
		
	/**
	 * -1 means no choice; getSelectedValue reports that as -1, getSelectedPosition as 0.
	 */
	public int selectedIndex = -1;
	/**
	 * Copied from the layout params in updateSizes; they stay 0 if init runs before setData.
	 */
	public int baseWidth = 0;	
	public int baseHeight = 0;
	
	public String title = "";				// 標題
	public String baseTitle = "";			// 中間標題
	
	public int padding = 0;
	public int titleLeftPadding;
	
	public TextView baseTitleView = null;
	public ConstraintLayout baseView = null;
	public TextView selectedTextView = null;
	public TextView arrowView = null;
	public ArrayList<ComboItem> items;				// 列表值
	public ItemAdapter itemAdapter;					// 列表值Adapter
		
	public AlertDialog dialog = null;
	public ListView listView = null;
	
	/**
	 * Dialog row height and width, set by updateSizes and applied to the window in showDialog.
	 */
	public int itemHeight = 0;
	public int dialogWidth = 0;
	
	public boolean titleHighlightEnabled = false;
	
	/**
	 * Passed back unchanged to onItemSelectedWithAdapter; nothing else reads it.
	 */
	public int mode = 0;
	
	public LinearLayout contentView;
	/**
	 * Gates the row tap; setViewClickable also restyles the row to match.
	 */
	public boolean viewClickable = true;
	public boolean multipleChoice = false;						// 是否多选
	public boolean multipleChoiceWithOkBtn = false;
	public CheckBox selectAllBox = null;
	public TextView okButton = null;
	public TextView titleView = null;
	
	/**
	 * When true, a single-choice pick highlights the row title (only if titleHighlightEnabled).
	 */
	public boolean showNameSelect = true;
	
	public ItemListener itemListener;
	public BaseClickListener baseClickListener;

	
	public FaceDialogSpinner(Context context) {
		super(context);
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewClickable && dialog != null && !dialog.isShowing()) {
					showDialog();
					if(baseClickListener != null){
						baseClickListener.onBaseClick();
					}
				}
			}
		};
		// Kept for inflation, resource lookups in updateSizes and the toast in showDialog.
		this.context = context;
	}
	
	public FaceDialogSpinner(Context context, AttributeSet attributeset) {
		super(context);
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewClickable && dialog != null && !dialog.isShowing()) {
					showDialog();
					if(baseClickListener != null){
						baseClickListener.onBaseClick();
					}
				}
			}
		};
		this.context = context;
	}
	
	public final void initDialog(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated unattached; showDialog installs it as the dialog's content.
		contentView = (LinearLayout) inflater.inflate(R.layout.face_dialog_view, this, false);
		titleView = contentView.findViewById(R.id.tvFaceDialogTitle);
		titleView.setText(title);
		
		selectAllBox = contentView.findViewById(R.id.cbFaceDialogBox);
		selectAllBox.setChecked(false);
		// Hidden until setMultipleChoice(true) shows it.
		selectAllBox.setVisibility(View.GONE);
		selectAllBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Writes to the adapter's items. These are the spinner's own objects, except in
				// OK-button mode, where they are copies.
				boolean flag = selectAllBox.isChecked();
				selectAllBox.setChecked(flag);
				ArrayList<ComboItem> adapterItems = itemAdapter.getItemList();
				if(adapterItems != null){
					for(int i=0;i<adapterItems.size();i++){
						adapterItems.get(i).bchecked = flag;
					}
				}
				itemAdapter.notifyDataSetChanged();
			}
		});
		
		okButton = contentView.findViewById(R.id.tvFaceDialogOk);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// In OK mode the list holds copies, so nothing reaches the spinner's items until
				// here. If at least one copy is checked, the flags are copied back by index, but
				// only when both lists have the same size. If none is checked, every item is set
				// checked, e.g. three items all unchecked become three checked and the summary
				// shows the open-all text.
				boolean isSelected = false;
				ArrayList<ComboItem> itemList = itemAdapter.getItemList();
				for(int i=0;i<itemList.size();i++){
					if(itemList.get(i).bchecked == true){
						isSelected = true;
						break;
					}
				}
				if(isSelected){
					if(items.size() == itemList.size()){
						for(int i=0;i<itemList.size();i++){
							items.get(i).bchecked = itemList.get(i).bchecked;
						}
					}
				}else{
					for(int i=0;i<items.size();i++){
						items.get(i).bchecked = true;
					}
				}
				updateSelectAllState();
				dialog.dismiss();
			}
		});
		
		listView = (ListView) contentView.findViewById(R.id.lvFaceDialogContent);
		// Created empty; its content and size are set in showDialog.
		dialog = new AlertDialog.Builder(getContext()).create();
	}
	
	public final void initBaseView() {
		baseView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.face_dialog_base_view, this, false);
		// Placed at 0,0 with the size read by updateSizes.
		addView(baseView, new AbsoluteLayout.LayoutParams(baseWidth, baseHeight, 0, 0));
		baseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewClickable) {
					if(dialog != null && !dialog.isShowing()) {
						showDialog();
						if(baseClickListener != null){
							baseClickListener.onBaseClick();
						}
					}
				}
			}
		
		});
		
		baseTitleView = baseView.findViewById(R.id.tvFaceDialogBaseTitle);
		baseTitleView.setTextSize(DisplayUtil.titleTextSize);
		baseTitleView.setText(baseTitle);
		
		selectedTextView = baseView.findViewById(R.id.tvFaceDialogBaseSelText);
		selectedTextView.setTextSize(DisplayUtil.selectedTextSize);
		
		// Positioned from padding and titleLeftPadding, so updateSizes must have run first.
		arrowView = createArrowView(getContext(), baseView, "", padding, padding, (baseWidth - titleLeftPadding - padding), (baseHeight - padding) / 2, 1);
		arrowView.setEnabled(true);
	}

	public void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Returns -1 for no choice, and 0 when items is null or the index lies past the end, e.g.
	 * index 5 with 3 items.
	 */
	public int getSelectedValue() {
		if(selectedIndex < 0){
			return -1;
		}
		
		if (items != null && items.size() > selectedIndex) {
			return items.get(selectedIndex).iItemValue;	
		}
		
		return 0;
	}
		
	/**
	 * No choice maps to 0, the same value as the first row.
	 */
	public int  getSelectedPosition() {
		if( selectedIndex < 0){								
			return 0;
		}
		return selectedIndex;	
	}

	/**
	 * 獲取當前被選中的資料項.
	 */
	public ComboItem getSelectedItem() {
		// Chosen by bchecked, not selectedIndex; in multiple-choice mode this is the first checked
		// item in list order.
		if (items == null || items.size() <= 0) {
			return null;
		}
		for (ComboItem item : items) {
			if (item.bchecked) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 獲取資料項列表.
	 */
	public ArrayList<ComboItem> getItemList(){
		return items;
	}
	
	/**
	 * The row comes first; both steps read titles and sizes stored by setData.
	 */
	public void init() {				
		initBaseView();
		initDialog();
	}
	
	/**
	 * Scales against the long screen side in landscape and the short side in portrait, on a 640
	 * reference. For example, a long side of 1920 gives a landscape dialog 1536 wide, while
	 * portrait uses the full short side.
	 */
	public final void updateSizes()
	{
		baseWidth = this.getLayoutParams().width;
		baseHeight = this.getLayoutParams().height;
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int marginlayout = DisplayUtil.shortSide * 20 / 1136;
			titleLeftPadding = LayoutMetrics.landscapePadding * DisplayUtil.longSide / 640;
			padding = LayoutMetrics.basePadding * DisplayUtil.longSide / 640;
			
			itemHeight = this.getResources().getDimensionPixelSize(R.dimen.screen_size_88px);
			dialogWidth =  DisplayUtil.longSide * 4/5;
			
			int drawableRight = LayoutMetrics.rowSpacing * DisplayUtil.shortSide / 1136;
		}
		else {
			int marginlayout = DisplayUtil.longSide * 20 / 1136;
			titleLeftPadding = LayoutMetrics.portraitPadding * DisplayUtil.shortSide /  640;
			padding = LayoutMetrics.basePadding * DisplayUtil.shortSide / 640;
			
			itemHeight = getResources().getDimensionPixelSize(R.dimen.screen_size_88px);
			dialogWidth = DisplayUtil.shortSide;
			
			int drawableRight = LayoutMetrics.rowSpacing * DisplayUtil.longSide / 1136;
		}
	}
	
	public void setData(String baseTitle,
			String title,boolean titleHighlightEnabled, int mode) {
		// Sizes are computed before the titles are stored; both must be in place before init.
		updateSizes();
		this.title = title;
		this.baseTitle = baseTitle;
		this.titleHighlightEnabled = titleHighlightEnabled;
		this.mode = mode;
	}
	
	/**
	 * Null until setValues has run.
	 */
	public BaseAdapter getAdapter() {
		if (itemAdapter != null) {
			return itemAdapter;
		}
		return null;
	}
	
	/**
	 * One pass tracks whether every item is checked (flag) or none is (flag2), and joins the
	 * checked labels with commas. For A checked, B unchecked and C checked, the summary reads
	 * "A,C" and the box is cleared. A null or empty list shows the no-channel text instead.
	 */
	public void updateSelectAllState(){
		boolean flag = true;
		boolean flag2 = true;
		String msg = "";
		
		if(items != null && items.size() > 0){
			for(int i=0;i < items.size();i++){
				ComboItem item = items.get(i);
				if(!item.bchecked){
					flag = false;
				}else{
					if(msg.equals("")){
						msg += item.iItemString;
					}else{
						msg += "," + item.iItemString;
					}
					flag2 = false;
				}
			}
			
			if(flag){
				setSelectedText(getResources().getString(R.string.UIPushConfigureView_Open_All));
				selectAllBox.setChecked(true);
			}else if(flag2){
				setSelectedText(getResources().getString(R.string.UIPushConfigureView_Close_All));
				selectAllBox.setChecked(false);
			}else{
				setSelectedText(msg);
				selectAllBox.setChecked(false);
			}
		}else{
			setSelectedText(getResources().getString(R.string.Push_Configure_No_Channel));
			selectAllBox.setChecked(false);
		}
	}
	
	public void showDialog() {
		// Covers both a missing list and setValues never having run.
		if(items == null || items.size() <= 0 || itemAdapter == null){
			showToast(context, getResources().getString(R.string.FaceFeature_GetGroupList_Fail));
			return;
		}
		
		// Resyncs the adapter before each showing; in OK mode this drops unconfirmed edits from an
		// earlier opening.
		itemAdapter.updateItems(items);
		
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// Set after show() so the layout AlertDialog installs when first shown does not replace
		// it.
		dialog.setContentView(contentView);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dialogWidth;
		// One extra row for the title, plus at most eight item rows. With a row height of 88 and
		// 12 items, that is 88 + 88 × 8 = 792.
		params.height = itemHeight + itemHeight * (Math.min(8, items.size()));
		params.gravity = Gravity.BOTTOM;//底部左右顯示
		dialog.getWindow().setAttributes(params);
	}
	
	public void setSelection(int position) {
		listView.setSelection(position);
	}
	
	/**
	 * Matches the first item with that value and does not change any bchecked flag. -1 shows the
	 * empty-choice text and leaves selectedIndex alone. An unmatched value clears both the index
	 * and the text.
	 */
	public void setSelectedValue(int value) {
		if (items == null) {
			return;
		}
		if(value == -1){
			selectedTextView.setText(getResources().getString(R.string.Local_GesturePsw_Null));
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			ComboItem item = items.get(i);
			if (item.iItemValue == value) {
				listView.setSelection(i);
				selectedIndex = i;
				if (selectedTextView != null) {
					selectedTextView.setText(item.iItemString);
				}
				return;
			}
		}
		selectedIndex = -1;
		if (selectedTextView != null) {
			selectedTextView.setText("");
		}
	}
		
	public void setBaseClickCallback(BaseClickListener baseClickListener){	
		this.baseClickListener = baseClickListener;		
	}	
	
	public void setOnShowPopupWindowListener(PopupWindowListener mPopupWindowListener){
	}
	
	public void setIsShowNameSelect(boolean flag){
		showNameSelect = flag;
	}
	
	public void setItemCount(int count) {
	}
	
	public void setItemInterface(ItemListener itemListener){
		this.itemListener = itemListener;
	}
	
	/**
	 * Needs initDialog first. Picks change the shared items directly, so the summary is refreshed
	 * on every dismissal.
	 */
	public void setMultipleChoice(boolean flag){
		multipleChoice = flag;
		if(multipleChoice){
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleView.setPadding(titleLeftPadding, 0, 0, 0);
			selectAllBox.setVisibility(View.VISIBLE);
			if(dialog != null){
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            @Override
		            public void onDismiss(DialogInterface dialog) {
		            	updateSelectAllState();
		            }
		        });
			}
		}else{
			selectAllBox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must come before setValues so that the adapter copies the items.
	 */
	public void setMultipleChoiceWithOKBtn(boolean flag){
		multipleChoiceWithOkBtn = flag;
		if(multipleChoiceWithOkBtn){
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleView.setPadding(titleLeftPadding, 0, 0, 0);
			okButton.setVisibility(View.VISIBLE);
			if(dialog != null){
				// Replaces any dismiss listener set by setMultipleChoice, so in this mode only the
				// OK button refreshes the summary.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {

					}
				});
			}
		}else{
			okButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call builds a new adapter; the caller's list object becomes the spinner's own.
	 */
	public void setValues(ArrayList<ComboItem> items) {
		this.items = items;
		itemAdapter = new ItemAdapter(items);
		listView.setAdapter(itemAdapter);
	}
	
	/**
	 * Needs initBaseView first, since it restyles the row's views.
	 */
	public void setViewClickable(boolean flag){
		viewClickable = flag;
		if(viewClickable){
			baseView.setBackgroundResource(R.drawable.cfg_btn_click);
			baseTitleView.setTextColor(getResources().getColor(R.color.common_text));
			selectedTextView.setTextColor(getResources().getColor(R.color.common_text_right));
			arrowView.setEnabled(true);
		}else{
			baseView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			baseTitleView.setTextColor(getResources().getColor(R.color.common_text_right));
			selectedTextView.setTextColor(getResources().getColor(R.color.common_text_right));
			arrowView.setEnabled(false);
		}
	}
	
	public void setSelectedText(String title){
		selectedTextView.setText(title);
	}
	
	/**
	 * Does nothing unless highlighting was enabled through setData.
	 */
	public void setTitleHighlight(boolean flag){
		if(baseTitleView != null && titleHighlightEnabled){
			if(flag){
				baseTitleView.setTextColor(getResources().getColor(R.color.common_button_click));
			}else{
				baseTitleView.setTextColor(getResources().getColor(R.color.common_text));
			}
		}
	}
	
	/** MARK 處理item的選中狀態變化以及選中項的變化. */
	public class ItemAdapter extends BaseAdapter {
		/**
		 * A separate list holding the spinner's item objects, or copies of them in OK-button mode.
		 */
		public ArrayList<ComboItem> items = null;
		
		public ItemAdapter(ArrayList<ComboItem> items) {
			if (items == null) {
				return;
			}
			this.items = new ArrayList<ComboItem>();
			// The mode is read once here, so toggling it later does not change how this adapter
			// holds items.
			if(multipleChoiceWithOkBtn){
				for(int i=0;i<items.size();i++){
					ComboItem item = new ComboItem();
					item.iItemString = items.get(i).iItemString;
					item.iItemValue = items.get(i).iItemValue;
					item.bchecked = items.get(i).bchecked;
					this.items.add(item);
				}
			}else{
				this.items.addAll(items);
			}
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
		
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.face_dialog_item_view, arg2, false);		
				viewHolder.title = view.findViewById(R.id.tvFaceDialogItemTitle);
				viewHolder.checkBox = view.findViewById(R.id.cbFaceDialogItemBox);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			
			// Positions outside the list return the view without binding it.
			if (position > items.size() - 1 || position < 0) {
				return view;
			}
			
			// Rows are recycled across positions, so the listener is rebuilt on every bind to
			// capture the current position.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleItem(position);
					notifyDataSetChanged();
				}
			});
			
			if(multipleChoice || multipleChoiceWithOkBtn){
				viewHolder.title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.title.setGravity(Gravity.CENTER);
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			
			ComboItem item = items.get(position);
			viewHolder.title.setText(item.iItemString);
			
			if(item.bchecked){
				viewHolder.checkBox.setChecked(true);
				viewHolder.title.setTextColor(getResources().getColor(R.color.common_button_click));
			}else{
				viewHolder.checkBox.setChecked(false);
				viewHolder.title.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
			}
			
			// Row and checkbox ids carry the position, which the click handler reads back through
			// getId.
			view.setId(position);
			viewHolder.checkBox.setId(position);
			if(multipleChoice || multipleChoiceWithOkBtn){
				
			}else{
				// In single-choice mode the title colour follows selectedIndex, overriding the
				// colour chosen from bchecked.
				if(selectedIndex == position){
					viewHolder.title.setTextColor(getResources().getColor(R.color.common_button_click));
				}else{
					viewHolder.title.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
				}
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				//響應單選
				@Override
				public void onClick(View view) {
					// Set in every mode, including the multiple-choice ones.
					selectedIndex = view.getId();
					if(multipleChoice || multipleChoiceWithOkBtn){
						//聯動資料到listview
						toggleItem(position);
					}else{
						// Single choice clears every flag, then checks the tapped item and shows
						// its label. It reports the pick with the adapter before dismissing, and
						// reports the position afterwards.
						if(itemAdapter != null){
							for(ComboItem item : items){
								item.bchecked = false;
							}
							ComboItem item = items.get(view.getId());
							if(item != null){
								FaceDialogSpinner.this.setSelectedText(item.iItemString);
								item.bchecked = true;
							}
							if(itemListener != null){
								itemListener.onItemSelectedWithAdapter(FaceDialogSpinner.this, itemAdapter, view.getId(), mode);
							}			
							if(dialog != null){
								dialog.dismiss();//消失
							}
							if(itemListener != null){
								itemListener.onItemSelected(view.getId());
							}
							if(showNameSelect){
								FaceDialogSpinner.this.setTitleHighlight(true);
							}
						}
					}
					// Redraws rows so that the checkbox states and colours reflect the change.
					notifyDataSetChanged();
				}
			});
			
			return view;
		}
		
		public void updateItems(ArrayList<ComboItem> items){
			if(items == null){
				return;
			}
			// In OK mode the copies keep their identity and take the spinner's flags by index, and
			// only when the sizes match. Otherwise the list is refilled with the spinner's own
			// objects.
			if(multipleChoiceWithOkBtn){
				if(FaceDialogSpinner.this.items.size() == this.items.size()){
					for(int i=0;i<this.items.size();i++){
						this.items.get(i).bchecked = FaceDialogSpinner.this.items.get(i).bchecked;
					}
				}
			}else{
				this.items.clear();
				this.items.addAll(items);
			}
			this.notifyDataSetChanged();
		}
		
		public ArrayList<ComboItem> getItemList(){
			return items;
		}
		
		/**
		 * Unchecking clears the select-all box, and checking the last unchecked item sets it. For
		 * example, toggling the third of three items when the other two are checked sets the box.
		 */
		public final void toggleItem(int i){
			if(items != null && i < items.size()){
				items.get(i).bchecked = !items.get(i).bchecked;
				if(!items.get(i).bchecked){
					selectAllBox.setChecked(false);
				}else{
					boolean flag = true;
					for(int j=0;j<items.size();j++){
						if(!items.get(j).bchecked){
							flag = false;
						}
					}
					if(flag){
						selectAllBox.setChecked(true);
					}
				}
			}
		}

		public class ViewHolder {
			public TextView title;
			public CheckBox checkBox;
		}
    }
	
	/** COMMENT: Interfaces for caller to get user's modification */
	public interface ItemListener {
		public void onItemSelected(int position);
		public void onItemSelectedWithAdapter(FaceDialogSpinner spinner, BaseAdapter spinnerAdapter, int position,int mode);
	}

	public interface BaseClickListener{
		/**
		 * Called from a row tap once showDialog has been called, even if that call only showed the
		 * toast.
		 */
		public void onBaseClick();
	}
	
	public interface PopupWindowListener{
	}
}
