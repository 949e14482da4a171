/*
 * Draws a row-shaped picker that shows a title, the current choice and an arrow, and opens an
 * AlertDialog with a titled list of SpinnerItem rows when tapped. updateSizes scales LayoutMetrics
 * values to the screen, initSpinnerView and initPopup build the views from those sizes, and
 * setValues wraps the items in an ItemAdapter for the dialog's list. In single choice, a row tap
 * records selectedIndex, shows the row's text, notifies ItemInterface and closes the dialog. In
 * the multiple-choice modes rows toggle their checked flag, a tick button in the title toggles all
 * of them, and the shown text becomes a summary of the checked names; with the OK button the
 * adapter edits copies that OK writes back to items. The calls must run in order: setSpinnerData
 * before initViews, and initViews before setValues and the mode setters, because each step reads
 * fields or views that the one before fills in.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

import unnamed.BaseLayoutView;
import unnamed.CustomClickListener;
import unnamed.GlobalUnit;
import unnamed.LayoutMetrics;
import unnamed.SpinnerItem;
import unnamed.ToggleImageView;

public class DialogSpinner extends BaseLayoutView {
	public Context context;
	/**
	 * Index into items of the single choice; -1 means none, which getSelectedValue reports as -1
	 * and getSelectedIndex reports as 0.
	 */
	public int selectedIndex = -1;
	public ArrayList<SpinnerItem> items;
	public int itemCount = 4;
	public EditText hintEditText;
	public AlertDialog dropDialog;
	public ListView listView;
	public int dropViewHeight;
	public int dropViewWidth;
	public int spinnerWidth = 0;
	public int spinnerHeight = 0;
	public String displayText = "";
	public int arrowSize = 0;
	public int textMargin;
	public TextView titleText = null;
	public AbsoluteLayout spinnerLayout = null;
	public TextView selectedText = null;
	public TextView arrowView = null;
	public AbsoluteLayout triangleView;
	public int spacing;
	public int rowHeight = 0;
	public int popupWidth = 0;
	public int popupHeight = 0;
	public int valueWidth = 0;
	/**
	 * When true, updateTitleColor recolors titleText after a choice; when false that method does
	 * nothing.
	 */
	public boolean highlightEnabled = false;
	/**
	 * Set as the id of spinnerLayout and passed back as viewId in onItemChosen, so one
	 * ItemInterface can tell several spinners apart.
	 */
	public int viewId = 0;
	public boolean viewClickable = true;
	/**
	 * Plain multiple choice: rows edit the spinner's items directly, and the summary is refreshed
	 * whenever the dialog closes.
	 */
	public boolean multipleChoice = false;
	/**
	 * Multiple choice with OK: rows edit the adapter's copies, and only okClickListener writes
	 * them back to items.
	 */
	public boolean multipleChoiceWithOk = false;
	public int checkMargin = 0;
	public int buttonSize;

	/**
	 * Its tag holds a Boolean meaning all rows are checked; its own click handler reads and flips
	 * it, and the row handlers set it.
	 */
	public ToggleImageView tickButton = null;
	public TextView okButton = null;
	public DialogSpinner.ItemInterface itemInterface;
	public DialogSpinner.BaseClickCallback baseClickCallback;
	public DialogSpinner.ItemAdapter adapter;
	public TextView popupTitle;
	public AbsoluteLayout popupLayout;

	/**
	 * When true, a single-choice pick also highlights titleText through updateTitleColor.
	 */
	public boolean showName = true;

	public void setOnShowPopupWindowListener(OnShowPopupWindowListener listener) {
	}

	/**
	 * Builds the dialog content from the current sizes: a title row with the tick button at its
	 * right end and the OK button in its right half, the list below it and a thin strip at the
	 * bottom. Each call makes new views and a new AlertDialog, so the button visibility and
	 * dismiss listeners set by the mode setters must be applied again afterwards, as updateLayout
	 * does.
	 */
	public final void initPopup() {
		// Example: rowHeight 80, itemCount 4 and spacing 10 give 80 * 5 + 10 = 410 pixels.
		popupHeight = rowHeight * (itemCount + 1) + spacing;
		popupLayout = new AbsoluteLayout(context);
		popupLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(popupWidth, popupHeight, 0, 0));
		popupLayout.setBackgroundResource(R.drawable.background_graybox_fillet);

		popupTitle = addTextView(getContext(), popupLayout, displayText, popupWidth, rowHeight, 0, 0, 1);
		popupTitle.setTextColor(getResources().getColor(R.color.common_text));
		popupTitle.setTextSize(GlobalUnit.largeTextSize);
		popupTitle.setGravity(Gravity.CENTER);
		popupTitle.setBackgroundResource(R.drawable.background_bluebox_fillet);
		tickButton = new ToggleImageView(getContext());
		// The button fills the right end of the title row: with popupWidth 576, buttonSize 40 and
		// spacing 10 it is 60 wide at x 516.
		tickButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize + spacing * 2, rowHeight, popupWidth
				- buttonSize - spacing * 2, 0));
		popupLayout.addView(tickButton);
		tickButton.setImages(R.drawable.image_edit_ok, R.drawable.tick_on, -1, true, buttonSize + spacing * 2,
				buttonSize, rowHeight, buttonSize);
		// Starts as not all checked; the click handler casts this tag to Boolean, so it must be
		// set before any click.
		tickButton.setTag(false);
		tickButton.setVisibility(View.INVISIBLE);
		// toggles every item at once
		tickButton.setCustomClickListener(new CustomClickListener() {

			@Override
			public void onCustomClick(View view, boolean isChecked) {
				ImageView tempImg = (ImageView) view;
				boolean check = (Boolean) tempImg.getTag();
				if (check) {
					tempImg.setTag(false);
					tempImg.setImageResource(R.drawable.image_edit_ok);
				} else {

					tempImg.setTag(true);
					tempImg.setImageResource(R.drawable.tick_on);
				}
				// This writes to the adapter's rows: the spinner's own items, or in OK mode the
				// copies that OK confirms.
				ArrayList<SpinnerItem> rows = adapter.getItems();
				if (rows != null) {
					for (int i = 0; i < rows.size(); i++) {
						rows.get(i).checked = (Boolean) tempImg.getTag();
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Shares the right end of the title row with the tick button; the two mode setters make
		// each of them visible separately.
		okButton = addTextView(getContext(), popupLayout,
				getResources().getString(R.string.Configure_Alarm_Trigger_OK), popupWidth / 2, rowHeight,
				popupWidth / 2, 0, 1);
		okButton.setPadding(0, 0, spacing, 0);
		okButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		okButton.setTextColor(getResources().getColor(R.color.common_title_bg));
		okButton.setTextSize(GlobalUnit.mediumTextSize);

		// okClickListener acts only on this id, 4097, so the id and its switch case must stay
		// equal.
		okButton.setId(4097);
		okButton.setText((getResources().getString(R.string.Configure_Alarm_Trigger_OK)));
		okButton.setVisibility(View.INVISIBLE);

		okButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Darkens the label while it is pressed and restores the title color on release.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((TextView) v).setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_UP:
					((TextView) v).setTextColor(getResources().getColor(R.color.common_title_bg));
					break;
				}
				// Returning false leaves the event unconsumed, so okClickListener still receives
				// the click.
				return false;
			}
		});
		okButton.setOnClickListener(okClickListener);

		// A fresh ListView on each call; setValues and updateLayout attach the adapter to
		// whichever list is current.
		listView = new ListView(context);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
		listView.setDivider(null);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setVerticalScrollBarEnabled(true);
		// The list shows itemCount rows, 4 by default, and itemCount must be set before initPopup.
		// popupHeight leaves room for exactly a title row, itemCount list rows and a spacing strip.
		int listHeight = itemCount * rowHeight;
		// The list starts one row down, below the title row.
		popupLayout.addView(listView, new AbsoluteLayout.LayoutParams(popupWidth, listHeight, 0, rowHeight));
		// An empty text view forms a strip of height spacing along the bottom, inset by twice
		// spacing on each side.
		addTextView(getContext(), popupLayout, "", popupWidth - spacing * 4, spacing, spacing * 2,
				popupHeight - spacing, 1);
		dropDialog = new AlertDialog.Builder(getContext()).create();
		// Sizes the dialog window to the popup before it is first shown.
		dropDialog.getWindow().setLayout(popupWidth, popupHeight);
	}

	/**
	 * Returns -1 when nothing is chosen, the chosen item's value when selectedIndex lies inside
	 * items, and 0 otherwise, including when items is null.
	 */
	public int getSelectedValue() {
		if (selectedIndex < 0) {
			return -1;
		}
		if (items != null && items.size() > selectedIndex) {
			return items.get(selectedIndex).value;
		}
		return 0;
	}

	/**
	 * Clamps -1 to 0, so callers cannot tell no choice from the first row here; getSelectedValue
	 * keeps that difference.
	 */
	public int getSelectedIndex() {
		return selectedIndex < 0 ? 0 : selectedIndex;
	}

	/**
	 * Reads the shown label rather than items, so in the multiple-choice modes it returns the
	 * comma-joined names or the all or none text set by updateMultipleText.
	 */
	public String getSelectedText() {
		return selectedText.getText().toString();
	}

	/**
	 * Does nothing when the dialog has not been built or is already closed.
	 */
	public void dismissPopup() {
		if (dropDialog != null) {
			if (dropDialog.isShowing()) {
				dropDialog.dismiss();
			}
		}
	}

	public ArrayList<SpinnerItem> getValues() {
		return items;
	}

	/**
	 * Needs the sizes and texts from setSpinnerData first, since both builders read them.
	 */
	public void initViews() {
		initSpinnerView();
		initPopup();
	}

	/**
	 * Lays out the closed spinner inside this view: the title at the left, the value right-aligned
	 * before the arrow, and the arrow at the right edge, all from the current size fields.
	 */
	public final void initSpinnerView() {
		// Example: spinnerWidth 600, spacing 10, arrowSize 30 and valueWidth 200 leave 600 - 40 -
		// 30 - 200 = 330 for the title.
		int labelWidth = spinnerWidth - spacing * 4 - arrowSize - valueWidth;
		spinnerLayout = createLayout(getContext(), this, spinnerWidth, spinnerHeight, 0, 0);
		spinnerLayout.setBackgroundResource(R.drawable.cfg_btn_click);
		spinnerLayout.setId(viewId);
		spinnerLayout.setOnClickListener(openClickListener);

		titleText = addTextView(getContext(), spinnerLayout, displayText, labelWidth, spinnerHeight, spacing, 0, 1);
		titleText.setTextColor(getResources().getColor(R.color.common_text));
		titleText.setTextSize(GlobalUnit.mediumTextSize);

		// With the same numbers the value starts at 600 - 20 - 30 - 200 = 350 and ends at 550, one
		// spacing before the arrow.
		selectedText = addTextView(getContext(), spinnerLayout, "", valueWidth, spinnerHeight, spinnerWidth
				- spacing * 2 - arrowSize - valueWidth, 0, 1);
		selectedText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		selectedText.setTextColor(getResources().getColor(R.color.common_text_right));
		selectedText.setTextSize(GlobalUnit.smallTextSize);
		selectedText.setSingleLine();
		selectedText.setEllipsize(TextUtils.TruncateAt.END);

		// The arrow starts at 600 - 10 - 30 = 560 and is centered vertically; with a height of 90
		// its top is (90 - 30) / 2 = 30.
		arrowView = addTextView(getContext(), spinnerLayout, "", arrowSize, arrowSize, spinnerWidth - spacing
				- arrowSize, (spinnerHeight - arrowSize) / 2, 1);
		arrowView.setBackgroundResource(R.drawable.arrow_right);
	}

	/**
	 * Copies this view's layout size and derives the other sizes from it, so layout params must be
	 * set before this runs.
	 */
	public final void updateSizes() {
		spinnerWidth = this.getLayoutParams().width;
		spinnerHeight = this.getLayoutParams().height;

		// Landscape scales spacing (from spacingWide), arrow size and text margin by screenHeight
		// / 640, and row height, check margin and button size by screenWidth / 1136; portrait
		// swaps the two screen sides and uses spacingNarrow. Multiplication comes before division,
		// so only the final result is truncated: a base of 10 on a 720-pixel side gives 7200 / 640
		// = 11.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int edgeMargin = GlobalUnit.screenWidth * 20 / 1136;
			spacing = LayoutMetrics.spacingWide * GlobalUnit.screenHeight / 640;
			arrowSize = LayoutMetrics.arrowSizeBase * GlobalUnit.screenHeight / 640;
			textMargin = LayoutMetrics.textMarginBase * GlobalUnit.screenHeight / 640;
			rowHeight = LayoutMetrics.rowHeightBase * GlobalUnit.screenWidth / 1136;
			// Four fifths of screenHeight here and of screenWidth in portrait; 720 gives 576.
			popupWidth = GlobalUnit.screenHeight * 4 / 5;
			// Five rows plus one spacing; initPopup recomputes this from itemCount, which gives
			// the same result when itemCount is 4.
			popupHeight = LayoutMetrics.rowHeightBase * GlobalUnit.screenWidth / 1136 * 5 + LayoutMetrics.spacingWide
					* GlobalUnit.screenHeight / 640 * 1;
			textMargin = LayoutMetrics.textMarginBase * GlobalUnit.screenHeight / 640;
			checkMargin = LayoutMetrics.checkMarginBase * GlobalUnit.screenWidth / 1136;
			buttonSize = LayoutMetrics.buttonSizeBase * GlobalUnit.screenWidth / 1136;

		} else {
			int edgeMargin = GlobalUnit.screenHeight * 20 / 1136;
			spacing = LayoutMetrics.spacingNarrow * GlobalUnit.screenWidth / 640;
			arrowSize = LayoutMetrics.arrowSizeBase * GlobalUnit.screenWidth / 640;
			rowHeight = LayoutMetrics.rowHeightBase * GlobalUnit.screenHeight / 1136;
			popupWidth = GlobalUnit.screenWidth * 4 / 5;
			popupHeight = LayoutMetrics.rowHeightBase * GlobalUnit.screenHeight / 1136 * 5 + LayoutMetrics.spacingNarrow
					* GlobalUnit.screenWidth / 640 * 1;

			textMargin = LayoutMetrics.textMarginBase * GlobalUnit.screenWidth / 640;

			checkMargin = LayoutMetrics.checkMarginBase * GlobalUnit.screenHeight / 1136;
			buttonSize = LayoutMetrics.buttonSizeBase * GlobalUnit.screenHeight / 1136;
		}
	}

	/**
	 * Returns the adapter, or null before setValues has made one.
	 */
	public BaseAdapter getAdapter() {

		if (adapter != null) {
			return adapter;
		} else {
			return null;
		}
	}

	public int getDropViewHeight() {
		return dropViewHeight;
	}

	public int getDropViewWidth() {
		return dropViewWidth;
	}

	/**
	 * Summarises the checked flags of the spinner's items in selectedText and sets the tick button
	 * image to match. Example: A and C checked with B not gives "A,C" and the plain image; all
	 * checked gives the Open_All text and the tick image; none checked gives Close_All; an empty
	 * or null list gives the No_Channel text. It needs tickButton, so it must follow initPopup.
	 */
	public void updateMultipleText() {
		if (items != null && items.size() > 0) {
			boolean isAllSlect = true;
			boolean isAllUnSlect = true;
			String chooseNames = "";
			for (int i = 0; i < items.size(); i++) {
				SpinnerItem item = items.get(i);
				if (item.checked) {
					// The first name goes in without a leading comma.
					if (chooseNames.equals("")) {
						chooseNames = chooseNames + item.text;
					} else {
						chooseNames = chooseNames + "," + item.text;
					}
					isAllUnSlect = false;
				} else {
					isAllSlect = false;
				}
			}
			if (isAllSlect) {
				setSelectedText(getResources().getString(R.string.UIPushConfigureView_Open_All));
				tickButton.setImageResource(R.drawable.tick_on);
			} else if (isAllUnSlect) {
				setSelectedText(getResources().getString(R.string.UIPushConfigureView_Close_All));
				tickButton.setImageResource(R.drawable.image_edit_ok);
			} else {
				setSelectedText(chooseNames);
				tickButton.setImageResource(R.drawable.image_edit_ok);
			}
		} else {
			setSelectedText(getResources().getString(R.string.Push_Configure_No_Channel));
			tickButton.setImageResource(R.drawable.image_edit_ok);
		}
	}

	/**
	 * Resyncs the adapter from items before showing. In OK mode this resets the copies' checked
	 * flags and drops any changes from an earlier opening that OK did not confirm. It needs an
	 * adapter, so setValues must come first.
	 */
	public void showPopup() {
		adapter.updateItems(items);
		dropDialog.show();
		dropDialog.setCanceledOnTouchOutside(true);
		// setContentView follows show because an AlertDialog installs its own layout when it is
		// first shown, which would replace content set earlier.
		dropDialog.setContentView(popupLayout);
	}

	public void setBaseClickCallback(DialogSpinner.BaseClickCallback baseClickCallback) {
		this.baseClickCallback = baseClickCallback;
	}

	public void setHint(String mHint) {
		if (hintEditText != null) {
			hintEditText.setHint(mHint);
			hintEditText.setHintTextColor(getResources().getColor(R.color.common_text_hint));
		}
	}

	public void setIsShowNameSelect(boolean isShowName) {
		this.showName = isShowName;

	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setItemInterface(DialogSpinner.ItemInterface itemInterface) {
		this.itemInterface = itemInterface;
	}

	/**
	 * Needs popupTitle and tickButton, so it must follow initPopup; the title is left-aligned to
	 * leave room for the tick button.
	 */
	public void setMultipleChoice(boolean choice) {
		multipleChoice = choice;
		if (choice) {
			popupTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			popupTitle.setPadding(spacing, 0, 0, 0);
			tickButton.setVisibility(View.VISIBLE);
			if (dropDialog != null) {
				// Any close, including a touch outside, refreshes the summary text from items.
				dropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						updateMultipleText();
					}
				});
			}

		} else {
			tickButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Must be called before setValues if the adapter is to work on copies, because ItemAdapter
	 * chooses between copying and sharing in its constructor.
	 */
	public void setMultipleChoiceWithOKBtn(boolean isKWithOk) {
		multipleChoiceWithOk = isKWithOk;
		if (isKWithOk) {
			popupTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			popupTitle.setPadding(spacing, 0, 0, 0);
			okButton.setVisibility(View.VISIBLE);
			if (dropDialog != null) {
				// Does nothing on close, so closing without OK leaves items as they were;
				// showPopup restores the copies on the next opening.
				dropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
			}

		} else {
			okButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setSelection(int selection) {

		listView.setSelection(selection);
	}

	public void setTriangleVisible(boolean visible){
		if (visible) {
            if (triangleView.getVisibility() == GONE || triangleView.getVisibility() == INVISIBLE) {
                triangleView.setVisibility(VISIBLE);
            }
        } else {
            triangleView.setVisibility(INVISIBLE);
        }
	}
	
	/**
	 * Makes a new adapter on each call; in OK mode it copies the items, otherwise it shares the
	 * same SpinnerItem objects. It needs listView from initPopup.
	 */
	public void setValues(ArrayList<SpinnerItem> itemList) {
		items = itemList;
		adapter = new DialogSpinner.ItemAdapter(items);
		listView.setAdapter(adapter);
	}

	/**
	 * Only changes colors and the arrow image; openClickListener reads viewClickable and refuses
	 * to open when it is false.
	 */
	public void setViewClickable(boolean clickable) {
		viewClickable = clickable;
		if (clickable) {
			spinnerLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			titleText.setTextColor(getResources().getColor(R.color.common_text));
			selectedText.setTextColor(getResources().getColor(R.color.common_text_right));
			arrowView.setBackgroundResource(R.drawable.arrow_right);
		} else {
			spinnerLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			titleText.setTextColor(getResources().getColor(R.color.common_text_right));
			selectedText.setTextColor(getResources().getColor(R.color.common_text_right));
			arrowView.setBackgroundResource(R.drawable.arrow_right_disable);
		}
	}

	public void setSelectedText(String text) {
		selectedText.setText(text);
	}

	public void updateTitleColor(boolean select) {
		if (titleText != null && highlightEnabled) {
			if (select) {
				titleText.setTextColor(getResources().getColor(R.color.common_button_click));
			} else {
				titleText.setTextColor(getResources().getColor(R.color.common_text));
			}
		}
	}

	/**
	 * Recomputes sizes from the current layout params, moves the closed spinner's views, then
	 * rebuilds the popup and reapplies both modes, because initPopup makes new buttons that start
	 * hidden and a dialog with no dismiss listener. The old adapter is attached to the new list so
	 * its rows stay.
	 */
	public void updateLayout(boolean reverse) {
		updateSizes();
		int labelWidth = spinnerWidth - spacing * 4 - arrowSize - valueWidth;
		setViewBounds(spinnerLayout, spinnerWidth, spinnerHeight, 0, 0);
		setViewBounds(titleText, labelWidth, spinnerHeight, spacing, 0);

		setViewBounds(selectedText, valueWidth, spinnerHeight, spinnerWidth - spacing * 2 - arrowSize - valueWidth, 0);
		setViewBounds(arrowView, arrowSize, arrowSize, spinnerWidth - spacing - arrowSize, (spinnerHeight - arrowSize) / 2);
		initPopup();
		if (multipleChoice) {
			setMultipleChoice(true);
		}
		if (multipleChoiceWithOk) {
			setMultipleChoiceWithOKBtn(true);
		}

		if (adapter != null && listView != null) {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Picks the first item whose value matches and shows its text. A value of -1 shows the Null
	 * text but leaves selectedIndex as it was; a value not found clears the choice to -1 and the
	 * text to empty; null items changes nothing.
	 */
	public void setSelectedValue(int value) {
		if (items == null) {
			return;
		}
		if (value == -1) {
			selectedText.setText(getResources().getString(R.string.Local_GesturePsw_Null));
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			SpinnerItem item = items.get(i);
			if (item.value == value) {
				listView.setSelection(i);
				selectedIndex = i;
				if (selectedText != null) {
					selectedText.setText(item.text);
				}
				return;
			}
		}
		selectedIndex = -1;
		if (selectedText != null) {
			selectedText.setText("");
		}
	}

	/**
	 * Stores the values that initSpinnerView and initPopup read, so it must come before initViews;
	 * it also runs updateSizes, which needs layout params already set.
	 */
	public void setSpinnerData(String title, int rWidth, boolean highlight, int vId) {
		updateSizes();
		displayText = title;
		valueWidth = rWidth;
		highlightEnabled = highlight;
		viewId = vId;
	}

	/**
	 * Opens the dialog only when the spinner is clickable, the dialog has been built and it is not
	 * already showing; baseClickCallback runs after the dialog is up.
	 */
	public OnClickListener openClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (viewClickable && dropDialog != null) {
				if (!dropDialog.isShowing()) {
					showPopup();
					if (baseClickCallback != null) {
						baseClickCallback.onBaseClick();
					}
				}
			}
		}
	};

	/**
	 * A non-null list replaces the adapter through setValues; with null, only the current adapter
	 * is told to redraw.
	 */
	public void refreshAdapter(ArrayList<SpinnerItem> items) {
		if (items != null) {
			setValues(items);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter for the popup list. Inside it, items means its own list, not the spinner's, so its
	 * handlers edit the copies in OK mode and the shared objects otherwise.
	 */
	public class ItemAdapter extends BaseAdapter {
		public ArrayList<SpinnerItem> items = null;

		/**
		 * A null list leaves items null.
		 */
		public ItemAdapter(ArrayList<SpinnerItem> itemList) {
			if (itemList == null) {
				return;
			}
			items = new ArrayList<SpinnerItem>();
			// with an OK button the adapter edits copies until the choice is confirmed
			if (multipleChoiceWithOk) {
				for (int i = 0; i < itemList.size(); i++) {
					SpinnerItem mSpinnerItem = new SpinnerItem();
					mSpinnerItem.text = itemList.get(i).text;
					mSpinnerItem.value = itemList.get(i).value;
					mSpinnerItem.checked = itemList.get(i).checked;

					items.add(mSpinnerItem);
				}
			} else {
				// Only the list is new; the SpinnerItem objects are the spinner's own, so changes
				// to checked show up in DialogSpinner.items at once.
				items.addAll(itemList);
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

		/**
		 * Holds a row's views so that a recycled row, found through its view tag, can be rebound
		 * without building them again.
		 */
		public class ItemHolder {
			public TextView label;
			public ToggleImageView checkBox;
			public ImageView divider;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a row once per recycled view and rebinds it for each position; the row's
			// views are sized from the popup fields that are current when the row is made.
			View view;
			ItemHolder holder;
			if (convertView == null) {
				AbsoluteLayout layout = new AbsoluteLayout(getContext());
				view = layout;
				holder = new ItemHolder();

				holder.label = new TextView(getContext());
				holder.label.setTextSize(GlobalUnit.mediumTextSize);
				holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
				holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(popupWidth - checkMargin - textMargin
						* 2, rowHeight, textMargin, 0));
				holder.label.setGravity(Gravity.CENTER);
				holder.label.setLines(1);
				holder.label.setEllipsize(TextUtils.TruncateAt.END);
				layout.addView(holder.label);

				holder.checkBox = new ToggleImageView(getContext());
				// The check column sits at the right: with popupWidth 576, checkMargin 30,
				// textMargin 20 and spacing 10 it is 50 wide at x 516.
				holder.checkBox.setLayoutParams(new AbsoluteLayout.LayoutParams(checkMargin + spacing * 2, rowHeight,
						popupWidth - checkMargin - textMargin - spacing, 0));
				layout.addView(holder.checkBox);
				holder.checkBox.setImages(R.drawable.tick_off_gray, R.drawable.checked_on, -1, true, spacing * 2
						+ checkMargin, checkMargin, rowHeight, checkMargin);
				holder.checkBox.setTag(false);

				holder.checkBox.setCustomClickListener(new CustomClickListener() {
					@Override
					public void onCustomClick(View view, boolean isChecked) {
						// Reads the position set on the check box at bind time and ignores ids
						// outside the list.
						int index = view.getId();
						if (items != null && index >= 0 && index < items.size()) {
							items.get(index).checked = !items.get(index).checked;
							// Unchecking one row always clears the all-checked state; checking one
							// sets it only when every row is then checked.
							if (!items.get(index).checked) {
								tickButton.setTag(false);
								tickButton.setImageResource(R.drawable.image_edit_ok);
							} else {
								boolean isAllSelected = true;
								if (items != null) {
									for (int i = 0; i < items.size(); i++) {
										if (!items.get(i).checked) {
											isAllSelected = false;
										}
									}
									// all channel is selected
									if (isAllSelected) {
										tickButton.setTag(true);
										tickButton.setImageResource(R.drawable.tick_on);
									}
								}
							}
						}
						ItemAdapter.this.notifyDataSetChanged();
					}
				});

				// A one-pixel line along the bottom of the row, inset by spacing on each side.
				holder.divider = new ImageView(getContext());
				holder.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(popupWidth - spacing * 2, 1, spacing,
						rowHeight - 1));
				holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));
				layout.addView(holder.divider);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemHolder) view.getTag();
			}
			// Positions outside the list return the row unbound.
			if (position > items.size() - 1 || position < 0) {
				return view;
			}
			// Both multiple modes left-align the label and narrow it to leave room for the check
			// column; single choice centers the label across the row and hides the check.
			if (multipleChoice || multipleChoiceWithOk) {

				holder.label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				holder.checkBox.setVisibility(View.VISIBLE);
				holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(popupWidth - checkMargin - textMargin * 2,
						rowHeight, textMargin, 0));
			} else {
				holder.label.setGravity(Gravity.CENTER);
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(popupWidth - textMargin * 2, rowHeight,
						textMargin, 0));
			}
			SpinnerItem item = items.get(position);
			holder.label.setText(item.text);
			if (item.checked) {
				holder.checkBox.setImageResource(R.drawable.checked_on);
				holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
			} else {
				holder.checkBox.setImageResource(R.drawable.tick_off_gray);
				holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
			}

			// the row position is carried in the view ids for the click handlers
			view.setId(position);
			holder.checkBox.setId(position);
			// In single choice the selection color overrides the checked color set above, so only
			// the row at selectedIndex is highlighted.
			if (!multipleChoice && !multipleChoiceWithOk) {
				if (selectedIndex == position) {
					holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
				} else {
					holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
				}
			}
			holder.divider.setVisibility(View.VISIBLE);

			// A new listener is set on every bind, so it reads the position from the view id
			// instead of capturing it.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clicked) {
					// selectedIndex is written in every mode, not only in single choice.
					selectedIndex = clicked.getId();
					if (!multipleChoice && !multipleChoiceWithOk) {
						if (adapter != null) {
							SpinnerItem item = items.get(clicked.getId());
							if (item != null) {
								setSelectedText(item.text);
							}
							if (itemInterface != null) {
								itemInterface.onItemChosen(DialogSpinner.this, adapter, clicked.getId(), viewId);
							}
							if (dropDialog != null) {
								dropDialog.dismiss();
							}

							if (itemInterface != null) {
								itemInterface.onItemSelected(clicked.getId());
							}

							if (showName) {
								updateTitleColor(true);
							}
						}
					} else {
						if (adapter != null) {
							SpinnerItem item = items.get(clicked.getId());
							item.checked = !item.checked;
						}
						// check if all channel is selected
						if (items != null) {
							boolean isAllSelected = true;
							for (int i = 0; i < items.size(); i++) {
								if (!items.get(i).checked) {
									isAllSelected = false;
								}
							}
							// all channel is selected
							if (isAllSelected) {
								tickButton.setTag(true);
								tickButton.setImageResource(R.drawable.tick_on);
							} else {
								tickButton.setTag(false);
								tickButton.setImageResource(R.drawable.image_edit_ok);
							}
						}
					}
					ItemAdapter.this.notifyDataSetChanged();
				}

			});

			return view;
		}

		/**
		 * In OK mode these are the copies, which okClickListener reads.
		 */
		public ArrayList<SpinnerItem> getItems() {
			return items;
		}

		/**
		 * OK mode copies only the checked flags, by index, and only when both lists have the same
		 * size; otherwise the copies are kept. The other modes reload the list with the given
		 * items.
		 */
		public void updateItems(ArrayList<SpinnerItem> itemList) {
			if (itemList == null) {
				return;
			}
			if (multipleChoiceWithOk) {
				if (DialogSpinner.this.items.size() == items.size()) {
					for (int i = 0; i < items.size(); i++) {
						items.get(i).checked = DialogSpinner.this.items.get(i).checked;
					}
				}
			} else {
				items.clear();
				items.addAll(itemList);

			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Called after the dialog opens from a tap on the spinner.
	 */
	public interface BaseClickCallback {
		public void onBaseClick();
	}

	/**
	 * Single-choice callbacks: onItemChosen gets the spinner, adapter, position and viewId before
	 * the dialog closes, and onItemSelected gets the position after it closes.
	 */
	public interface ItemInterface {

		public abstract void onItemChosen(DialogSpinner dialogSpinner, BaseAdapter dropAdapter, int position, int viewId);

		public abstract void onItemSelected(int position);
	}

	public interface OnShowPopupWindowListener {
	}

	public DialogSpinner(Context context, AttributeSet attrs) {
		super(context);
		this.context = context;
	}

	public DialogSpinner(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Writes the adapter's copies back to items when at least one is checked, then refreshes the
	 * summary and closes the dialog.
	 */
	public OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case 4097:
				ArrayList<SpinnerItem> items = adapter.getItems();
				boolean isAllUnSlect = true;
				for (int i = 0; i < items.size(); i++) {
					SpinnerItem item = items.get(i);
					if (item.checked) {
						isAllUnSlect = false;
						break;
					}
				}
				if (!isAllUnSlect) {
					// Copies by index; a size mismatch skips the copy, but the summary and
					// dismissal below still run.
					if (DialogSpinner.this.items.size() == items.size()) {
						for (int i = 0; i < items.size(); i++) {
							DialogSpinner.this.items.get(i).checked = items.get(i).checked;
						}
					}
				} else {
					// confirming with nothing checked selects everything
					for (int i = 0; i < DialogSpinner.this.items.size(); i++) {
						DialogSpinner.this.items.get(i).checked = true;
					}
				}
				updateMultipleText();
				dropDialog.dismiss();
				break;
			}
		}
	};

}
