/*
 * Shows a vertical, drag-scrollable column of yyyy-MM-dd date labels over three bands, with the
 * middle band marking the selection. initItems turns the `dates` strings into DateItem rows spaced
 * itemSpacing apart. During a drag each row's transient offset follows the finger. On release,
 * settleScroll commits the drag into each row's base y and starts a worker thread that moves the
 * rows pixel by pixel until one is centered. Worker threads never draw directly: they post message
 * 1 (redraw) and finally message 2 (report the selection) to `handler`, which also calls the
 * OnSelectListener.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.comelitgroup.tvtappandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.GlobalUnit;

public class PlaybackDateView extends View {
	/**
	 * When false, ensureSelection returns at once, so only settleScroll snaps rows after a
	 * gesture.
	 */
	public boolean autoSnap = false;
	/**
	 * Set while initItems rebuilds `items`, so drawItems skips drawing in that window.
	 */
	public boolean updating = false;
	public int downY;
	public long downTime = 0;
	/**
	 * A release within this many milliseconds of the press that has also moved more than
	 * flingThreshold pixels is treated as a fling.
	 */
	public long clickTimeout = 200;
	public int flingThreshold = 100;
	public float viewWidth;
	public float viewHeight;
	/**
	 * Height in pixels of one date row; band layout, text size and centering all derive from it.
	 */
	public float itemSpacing = 50;
	public int visibleCount = 3;
	public Paint selectedBackground = null;
	public Paint normalBackground = null;
	public int normalColor = 0XFF000000;
	public int recordColor = 0XFFBB0B12;
	public ArrayList<DateItem> items = new ArrayList<DateItem>();
	/**
	 * Source strings for initItems, which creates one DateItem per entry in the same order.
	 */
	public ArrayList<String> dates = new ArrayList<String>();
	public OnSelectListener listener;
	public boolean enabled = true;

	public PlaybackDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getCurrentDate();
		initItems();
	}

	public PlaybackDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getCurrentDate();
		initItems();
	}

	/**
	 * Collects day strings from the first day of the previous month through the last day of the
	 * current month (see lastDayOfNextMonth), then keeps up to 30 consecutive days ending today in
	 * visibleDates.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getCurrentDate() {
		SimpleDateFormat sdf = GlobalUnit.newDateFormat("yyyy-MM-dd");
		String now = sdf.format(new Date());
		ArrayList<String> list = new ArrayList<String>();

		Date today = new Date();
		Date sDate = firstDayOfPreviousMonth(today);
		Date eDate = lastDayOfNextMonth(today);

		Date date = sDate;
		while(!date.after(eDate)) {
			list.add(sdf.format(date));
			date = nextDay(date);
		}

		int index = 0;
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).equals(now)) {
				index = i;
				break;
			}
		}

		// age drops once per step starting at today, so it reaches zero at index - 29; with index
		// 42, start is 13. If fewer than 29 days precede today, start stays 0.
		int age = 30;
		int start = 0;
		for(int i = index ; i >= 0; i--) {
			--age;
			if(age <= 0) {
				start = i;
				break;
			}
		}

		for(int i = start; i <= index; i++) {
			visibleDates.add(list.get(i));
		}

		index = visibleDates.size() - 1;
		for(; index >= 0; index--) {
			if(visibleDates.get(index).equals(now)) {
				break;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect;
		// With itemSpacing 50 the bands span 0-46, 46-104 and 104-150, so the highlighted middle
		// band is 8 pixels taller than one row.
		int sy = (int) (itemSpacing - 4);
		int ey = 0;
		int l;
		l = (int) viewWidth;
		for(int i = 0; i < visibleCount; i++) {
			rect = new Rect(0, ey, l, sy);
			canvas.drawRect(rect,  i == 1 ? selectedBackground : normalBackground);
			ey = sy;
			sy = i == 0 ? (int) (itemSpacing * 2 + 4) : (int) (itemSpacing * 3);
		}
		drawItems(canvas);
		// With only one or two dates the list may not reach the middle band, so a snap is tried on
		// each draw.
		if(dates != null && dates.size() < 3 && dates.size() > 0) {
			ensureSelection();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still consumes the event, so a disabled picker does not pass touches on.
		if(!enabled) return true;
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) event.getY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// scy is the absolute drag distance, compared with flingThreshold below.
			int scy = y - downY;
			if(scy <= 0) scy *= -1;
			if(System.currentTimeMillis() - downTime < clickTimeout && scy > flingThreshold) {
				//scroll with inertia
				smoothScrollBy(y - downY);
			}
			else settleScroll(0, y - downY);
			ensureSelection();
			break;

		case MotionEvent.ACTION_MOVE:
			// The offset is measured from the press point and replaces the previous one rather
			// than adding to it; base positions change only when settleScroll commits.
			offsetItems(y - downY);
			notifyListener();
			break;
		}
		return true;
	}

	/**
	 * Scrolls the row whose string equals the given date's yyyy-MM-dd form into the centre;
	 * nothing happens if no row matches.
	 */
	public void setDefault(Date date) {
		if(date == null) return;
		SimpleDateFormat sdf = GlobalUnit.newDateFormat("yyyy-MM-dd");
		String today = sdf.format(date);
		if(today == null) return;
		int defaultIndex = -1;
		for(int i = 0 , len = items.size(); i < len; i++) {
			DateItem item = items.get(i);
			if(item == null) continue;
			if(item.date.equals(today)) {
				defaultIndex = i;
				break;
			}
		}
		if(defaultIndex == -1) return;
		int offsets = (int) items.get(defaultIndex).getCenterOffset();
		shiftItems(offsets);
	}

	/**
	 * get the number of date items.
	 */
	public int getListSize() {
		if(items == null) return 0;
		return items.size();
	}


	/**
	 * Returns the first row that counts as centered, parsed back to a Date, or null if none is
	 * centered.
	 */
	public Date getSelected() {
		for(DateItem item : items) {
			if(item == null) continue;
			if(item.isCentered()) {
				try {
					return GlobalUnit.newDateFormat("yyyy-MM-dd").parse(item.date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Same search as getSelected but returns the raw string, or an empty string when no row is
	 * centered.
	 */
	public String getSelectedText() {
		for(DateItem item : items) {
			if(item.isCentered()) {
				return item.date;
			}
		}
		return "";
	}

	public void setSelected(Date date) {

	}

	public void setEnable(boolean enable) {
		this.enabled = enable;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * index is the row's position in `items`, date is epoch milliseconds and viewid is this view's
	 * id.
	 */
	public interface OnSelectListener {
		//call when scrolling.
		public void onDateScrolled(int index, long date, int viewid);
		//call after scrolling.
		public void onDateSelected(int index, long date, int viewid);
	}

	/**
	 * Filled by getCurrentDate with up to 30 day strings ending today.
	 */
	public ArrayList<String> visibleDates = new ArrayList<String>();

	/**
	 * Created while the view is constructed, so messages sent from the worker threads run on that
	 * thread: 1 redraws, and 2 reports the first centered row through onDateSelected.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				invalidate();
				break;
			case 2:
				if(listener == null) return;
				for(DateItem item : items) {
					if(item == null) continue;
					if(item.isCentered()) {
						SimpleDateFormat sdf = GlobalUnit.newDateFormat("yyyy-MM-dd");
						Date d;
						try {
							d = sdf.parse(item.date);
							if(listener != null && d != null) {
								listener.onDateSelected(item.index, d.getTime(), getId());
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fling animation: every 5 ms the offset is set to 0, 10, 20 and so on up to the last value
	 * below 3 * itemSpacing, in the drag's direction. With itemSpacing 50 it ends at 140, ignoring
	 * how far the finger actually moved.
	 */
	public final synchronized void smoothScrollBy(final int scy) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				while(count < itemSpacing * 3) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					offsetItemsAndRedraw(scy > 0 ? count : -count);
					count += 10;
				}
				// Commits the last offset applied (count has already advanced 10 past it), so rows
				// stay where the animation left them before snapping.
				settleScroll(1, scy > 0 ? count - 10: -count + 10);
				ensureSelection();
			}
		}).start();
	}

	/**
	 * Subtracts a month, then moves back to day 1. For day 31, Calendar first clamps to the
	 * previous month's last day, so the result is still its first day.
	 */
	public static Date firstDayOfPreviousMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, -1);
		int lastDay = 1 - c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.DAY_OF_MONTH, lastDay);
		return c.getTime();
	}

	/**
	 * Adds a month, then subtracts that day-of-month, which lands on the last day of the given
	 * date's own month: the 15th becomes the 15th of next month, minus 15 days gives this month's
	 * last day.
	 */
	public static Date lastDayOfNextMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, 1);
		int lastDay = -c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.DAY_OF_MONTH, lastDay);
		return c.getTime();

	}

	public static Date nextDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/**
	 * Moves every row by offset pixels in one-pixel steps, 2 ms apart, on a worker thread,
	 * requesting a redraw after each step, then sends message 2 so the listener gets
	 * onDateSelected.
	 */
	public final synchronized void scrollAndNotify(final int offset) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int temp = offset > 0 ? offset : -offset;
				int dv = offset > 0 ? 1 : -1;
				int movement = 1;
				// Runs |offset| - 1 steps; the final step below moves the remaining temp, so -20
				// gives 19 single steps plus one, 20 in total, and offset 0 moves nothing.
				for(; temp > 1; temp--) {
					synchronized (PlaybackDateView.this) {
						for(DateItem item : items) {
							item.moveBy(movement * dv);
						}
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				//last step to move
				synchronized (PlaybackDateView.this) {
					for(DateItem item : items) {
						item.moveBy(temp * dv);
					}
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Sent only after the last redraw request, so the listener sees the final
				// position.
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Called on every move event; if two adjacent rows both count as centered, each is reported.
	 * Rows whose string does not parse are skipped.
	 */
	public final void notifyListener() {
		if(listener == null) return;
		for(DateItem item : items) {
			if(item.isCentered()) {
				SimpleDateFormat sdf = GlobalUnit.newDateFormat("yyyy-MM-dd");
				Date d;
				try {
					d = sdf.parse(item.date);
					listener.onDateScrolled(item.index, d.getTime(),getId());
				} catch (ParseException e) {
					// unparsable dates are ignored
				}
			}
		}
	}

	/**
	 * When autoSnap is on and no row is centered, shifts the list so its first row (if it sits
	 * below centre) or else its last row becomes centered. `items` must not be empty on this path.
	 */
	public final synchronized void ensureSelection() {
		if(!autoSnap) return;
		for(DateItem item : items) {
			if(item.isCentered()) {
				return;
			}
		}
		int offsetY = (int) items.get(0).getCenterOffset();
		if(offsetY < 0) shiftItems(offsetY);
		else shiftItems((int) items.get(items.size() - 1).getCenterOffset());

		for(DateItem item : items) {
			if(item.isCentered()) {
				handler.sendEmptyMessage(1);
				break;
			}
		}
	}

	/**
	 * Rows start at y = itemSpacing * index, so row 0 is in the top band until the list is
	 * scrolled.
	 */
	public synchronized void initItems() {
		int screenWidth = GlobalUnit.screenWidth;
		updating = true;
		items.clear();
		for(int i = 0; i < dates.size(); i++) {
			DateItem item = new DateItem();
			item.index = i;
			item.date = dates.get(i);
			item.x = 0;
			item.y = (int) (itemSpacing * i);
			items.add(item);
		}
		updating = false;


		selectedBackground = new Paint();
		selectedBackground.setStyle(Paint.Style.FILL);
		selectedBackground.setColor(0xFFFFFFFF);

		normalBackground = new Paint();
		normalBackground.setStyle(Paint.Style.FILL);
		normalBackground.setColor(getResources().getColor(R.color.playback_date_unselected_background));

		invalidate();
	}

	/**
	 * Synchronized with the worker threads' row updates, so a frame never reads a half-moved list.
	 */
	public final synchronized void drawItems(Canvas canvas) {
		if(updating) return;
		for(DateItem item : items) {
			item.draw(canvas);
		}
	}


	public void clearRecords() {
		for(int i = 0, len = items.size(); i < len; i++) {
			DateItem item = items.get(i);
			item.recorded = false;
			items.set(i, item);
		}
	}

	/**
	 * Marks rows whose date appears in datearray so they draw in recordColor; previous marks are
	 * cleared first.
	 */
	public void setRecDate(String[] datearray) {
		clearRecords();
		for(int i = 0, len = items.size(); i < len; i++) {
			DateItem item = items.get(i);
			for(String s : datearray) {
				String[] ds = s.split("-");
				if(ds.length == 3) {
					// Zero-pads each part so an entry such as a single-digit month still matches
					// the row string. Entries not split into exactly three parts are skipped, and
					// a non-numeric part makes parseInt throw.
					String str = GlobalUnit.formatString("%04d-%02d-%02d", Integer.parseInt(ds[0]), Integer.parseInt(ds[1]), Integer.parseInt(ds[2]));
					if(item.date.equals(str)) {
						item.recorded = true;
						items.set(i, item);
					}
				}
			}
		}
	}

	/**
	 * For use on the UI thread; it calls invalidate directly.
	 */
	public final synchronized void offsetItems(int y) {
		for(DateItem item : items) {
			item.setAdjust(y);
		}
		invalidate();
	}

	/**
	 * Same as offsetItems but requests the redraw through `handler`, for callers on worker
	 * threads.
	 */
	public final synchronized void offsetItemsAndRedraw(int y) {
		for(DateItem item : items) {
			item.setAdjust(y);
		}
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Commits the shift into each row's base y and clears its transient offset.
	 */
	public final synchronized void shiftItems(int offsets) {
		for(DateItem item : items) {
			item.moveBy(offsets);
		}
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Picks a snap distance ry from positions that still include the drag offset. Dragging down
	 * snaps the first row if it has moved below the top, otherwise the first centered row.
	 * Dragging up snaps the last row if it sits at or above the bottom band, otherwise the last
	 * centered row. ry stays 0 if none qualifies.
	 */
	public final synchronized void settleScroll(int offsets, int y) {
		int ry = 0;
		if(y > 0) {
			for(int i = 0; i < items.size(); i++) {
				if(i == 0 && items.get(i).isBelowTop()) {
					ry = (int) items.get(i).getCenterOffset();
					break;
				}
				else if(items.get(i).isCentered()) {
					ry = (int) items.get(i).getCenterOffset();
					break;
				}
			}
		}
		else  {
			for(int i = items.size() -1 ; i >= 0; i--) {
				if(i == items.size() -1 && items.get(i).isAboveBottom()) {
					ry = (int) items.get(i).getCenterOffset();
					break;
				} else if(items.get(i).isCentered()) {
					ry = (int) items.get(i).getCenterOffset();
					break;
				}
			}
		}

		// Commits y into base positions; when the last drag offset equalled y, rows stay where
		// they appear.
		for(DateItem item : items) {
			item.moveBy(y);
		}

		scrollAndNotify(ry);

		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * One date row: y is its committed top, offset the uncommitted drag shift, and y + offset is
	 * where it is drawn.
	 */
	public class DateItem {
		public int index = 0;
		public String date = "";
		public int x = 0;
		public int y = 0;
		public int offset = 0;
		public Paint textPaint;
		public Rect textBounds;
		public boolean recorded = false;

		//draws the date text.
		public void draw(Canvas canvas) {
			if (textPaint == null) {
				textPaint = new Paint();
				textPaint.setAntiAlias(true);
			}

			if (textBounds == null) {
				textBounds = new Rect();
			}

			// Centered text is larger: with itemSpacing 50, 20 pixels against about 16.7.
			if(isCentered()) {
				textPaint.setTextSize(itemSpacing * 2 / 5);
			}
			else {
				textPaint.setTextSize(itemSpacing / 3);
			}
			if(this.recorded) {
				textPaint.setColor(recordColor);
			} else textPaint.setColor(normalColor);
			String text = this.date;
			// Bounds must be measured before isVisible, which reads textBounds.
			textPaint.getTextBounds(text, 0, text.length(), textBounds);

			if(!isVisible()) return;

			// Centers the text horizontally and places the baseline half a text height below the
			// row's midline, so the text sits vertically centered in the row.
			canvas.drawText(text, x + viewWidth / 2 - textBounds.width() / 2, y + offset + itemSpacing / 2 + textBounds.height() / 2, textPaint);
		}

		public boolean isVisible() {
			// Hidden once its top passes the bottom edge or its baseline goes above the top edge.
			return !(y + offset > viewHeight || y + offset + itemSpacing / 2 + textBounds.height() / 2 < 0);
		}

		public void moveBy(int y) {
			offset = 0;	this.y += y;
		}

		/**
		 * True when the row from y + offset to y + offset + itemSpacing covers the view's midline,
		 * with one pixel of slack. With height 150 and spacing 50, tops from 24 to 76 qualify, so
		 * two neighbouring rows can both pass.
		 */
		public boolean isCentered(){
			if(y + offset >= viewHeight / 2 + 1 && y + offset <= viewHeight  / 2 - 1) return true;
			if(y + offset + itemSpacing >= viewHeight / 2 + 1 && y + offset + itemSpacing <= viewHeight  / 2 - 1) return true;
			if(y + offset <= viewHeight / 2 + 1 && y + offset + itemSpacing >= viewHeight  / 2 - 1) return true;
			return false;
		}

		/**
		 * Pixels to move the row so that its top sits at viewHeight/2 - itemSpacing/2; with height
		 * 150, spacing 50 and top 70, it returns -20.
		 */
		public float getCenterOffset() {
			return viewHeight / 2 - itemSpacing / 2 - (y + offset);
		}

		public boolean isBelowTop() {
			return y + offset >= 0;
		}

		public void setAdjust(int y) {
			offset = y;
		}

		/**
		 * With three rows, true once the row's top is within the bottom band or above it.
		 */
		public boolean isAboveBottom() {
			return y + offset <= itemSpacing * 2;
		}
	}

}
