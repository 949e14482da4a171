/*
 * Draws a zoomable, pannable 24-hour timeline with colored recorded-event blocks, hour and minute
 * ticks, a progress line and two draggable handles that bound a selection, and reports touch
 * gestures to a SeekListener. A second of the day maps to x = seconds / 86400 * dayWidth +
 * viewLeft, so panning only moves viewLeft; handle edges and the left margin are read back as
 * epoch seconds by adding startDate. A press picks panning or one handle, each move updates it and
 * reports a time through onProgressChanged, and a release schedules a SeekTask on a Timer that
 * posts onTimeCommitted to the UI thread. setSize needs the bitmap that the constructor's
 * initResources call loads, and it sets the widths, margin and handle positions that the drawing
 * and touch code read.
 */
package com.beldevo.skin.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.comelitgroup.tvtappandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.GlobalUnit;
import unnamed.RecordSegment;

@SuppressLint("NewApi")
public class BackupTimeBar extends View {

    /**
     * Posted one second after a single-finger press, and posted again during a move once the
     * finger has travelled far enough; it only clears resetPending.
     */
    public class ResetPressRunnable implements Runnable {
        @Override
        public void run() {
            resetPending = false;
        }
    }
    /**
     * Runs on the Timer thread about 10 ms after a release. It does no view work on that thread
     * and posts both steps to the UI thread instead. A null listener means the release only
     * unpresses the view and commits nothing.
     */
    public class SeekTask extends TimerTask {
         public BackupTimeBar view;
         public long scheduledTime;
         public SeekListener listener;
         public int windowIndex;

         public SeekTask(SeekListener paramSeekListener, BackupTimeBar paramIBackupView, long paramLong, int paramInt){
             this.view = paramIBackupView;
             this.scheduledTime = paramLong;
             this.listener = paramSeekListener;
             this.windowIndex = paramInt;
         }

        @Override
        public void run() {
            BackupTimeBar.this.post(new Runnable() {

                @Override
                public void run() {
                    BackupTimeBar.this.setPressed(false);
                }
            });
            if (listener != null) {
                BackupTimeBar.this.post(new Runnable() {

                    @Override
                    public void run() {
                        // A time equal to endDate is the first second of the next day, so it is
                        // moved back one second to stay inside the displayed day.
                        if (scheduledTime == endDate.getTime() / 1000) {
                            scheduledTime = scheduledTime - 1;
                        }
                        listener.onTimeCommitted(BackupTimeBar.this, scheduledTime,windowIndex);
                    }
                });
            }
        }
    }

    /**
     * Callbacks in gesture order: onPressed on a single-finger press, onProgressChanged on each
     * single-finger move, and onTimeCommitted about 10 ms after release on the UI thread.
     */
    public static interface SeekListener {
        /**
         * The view passes its own height as ypos, not the touch y, and touchX capped at dayWidth
         * as xpos.
         */
        public void onPressed(BackupTimeBar backupTimeBar, float xpos, float ypos);

        /**
         * 拖动时进度触发
         * @param backupTimeBar
         * @param progress 进度值
         */
        public void onProgressChanged(BackupTimeBar backupTimeBar, float xpos, float ypos, long progress, int pcount);

        /**
         * 提交拖动seek，当拖动结束时触发
         * @param backupTimeBar
         */
        public void onTimeCommitted(BackupTimeBar backupTimeBar, long committedTime,int windowIndex);
    }

    /**
     * Paired by index with eventColors; both hold eleven entries. A mask counts as enabled only
     * when every one of its bits is set in eventTypeMask.
     */
    public final int[] eventMasks = {
            0x0002,
            0x2000,
            0x0004,
            0x5FDF00,
            0x274300,
            0x0400,
            0x180800,
            0x400000,
            0x9000,
            0x08,
            0x01,
    };

    public final int[] eventColors = {
            getResources().getColor(R.color.schedule),
            getResources().getColor(R.color.pos),
            getResources().getColor(R.color.motion),
            getResources().getColor(R.color.intelligent),
            getResources().getColor(R.color.ai_other),
            getResources().getColor(R.color.tripwire),
            getResources().getColor(R.color.perimeter),
            getResources().getColor(R.color.plate),
            getResources().getColor(R.color.face),
            getResources().getColor(R.color.sensor),
            getResources().getColor(R.color.manual),
    };


    public boolean canTouch = true;
    /**
     * All bits set, so every entry of eventMasks starts out enabled; setEventType replaces it.
     */
    public int eventTypeMask = 0xFFFFFFFF;
    /**
     * Owned by this view: setPlaybackTime copies the caller's elements into it. Segment times are
     * seconds relative to currentDate.
     */
    public List<RecordSegment> playbackRecords = new ArrayList<RecordSegment>();

    //----- paint value -----
    public int playbackBgColor;
    public int bgColor;
    public int scaleTextColor;
    public int thumbColor;
    /**
     * Only a starting value; initResources replaces it with a size derived from the screen height.
     */
    public float scaleTextSize = spToPx(11);
    public Paint frameStrokePaint;
    public Paint handlePaint;
    //----- paint value -----

    //----- watcher -----
    public SeekListener listener;
    /**
     * The same runnable instance is reused, so removeCallbacks on it cancels any pending post.
     */
    public ResetPressRunnable pressResetTask = new ResetPressRunnable();
    public boolean resetPending = false;
    //----- watcher -----

    //----- background margin -----
    public float margin;
    /**
     * After clampBounds, viewLeft is at most margin and viewRight is at least totalWidth - margin,
     * so the day never leaves a gap inside the margins.
     */
    public float viewRight = 0.0f;     //The distance from right of the drawable top-right corner to the left edge
    public float viewLeft = 0.0f;      //The distance from the left of the drawable to the left edge
    public float viewWidth = 0.0f;
    public float tickHeight = 0.0f;   //tick height
    public float viewHeight = 0.0f;
    /**
     * 0 idle after release, 1 panning, 2 dragging the start handle, 3 dragging the end handle;
     * modes 2 and 3 also draw the frame in drawHandles.
     */
    public int dragMode;
    /**
     * Pointer count taken at the last press; moves act only while it is 1, and a release resets it
     * to 0. That is how a second finger stops drag handling.
     */
    public int pointerCount = 0;
    /**
     * 0 selects the alternate tick layout in drawTick; any other value uses the default layout.
     */
    public int orientation = 1;
    //----- background margin -----


    public float progress = 0.0f;//传进来的时间，要显示时分秒，所以是秒为单位的float型
    /**
     * Touch position at the single-finger press; every move offset is measured from here, not from
     * the previous move.
     */
    public float downX, downY;
    public float rawX, lastRawX;
    /**
     * View edges at the start of the current gesture. panView adds the total finger offset to
     * these, and release, setSize, setStartDate and scrollToTime reset them.
     */
    public float dragLeftBase = 0.0f;
    public float dragRightBase = 0.0f;
    /**
     * Zoom factor: setSize makes viewWidth totalWidth * curScale. drawScale picks its tick spacing
     * from this value.
     */
    public float curScale = 36.0f;
    /**
     * Midnight of the shown day in practice: epoch seconds of startDate are added to every offset
     * of the day that gets read back.
     */
    public Date startDate = new Date();
    public Date currentDate = new Date();
    public Date endDate = new Date();

    public float progressX;
    /**
     * Pixels that stand for 86400 seconds in every time-to-x conversion. setSize and each release
     * set it equal to viewWidth.
     */
    public float dayWidth = 0.0f;
    /**
     * Minutes spread across viewWidth when ticks are laid out; 1440 covers one day.
     */
    public int totalMinutes = 1440;

    //----- Bitmap -----
    public Bitmap splitBitmap = null;


    //----- Bitmap -----
    public float totalWidth = 0.0f;
    /**
     * Created lazily on release and cancelled on each single-finger press and on detach, so a
     * pending commit from an earlier gesture never fires.
     */
    public Timer timer = null;
    public TimerTask seekTask = null;

    //----- Sliding block -----
    public float startXAtDown;             //Slide block left edge of the initial position
    public float endXAtDown;               //The initial position of the right edge of the slider
    public float startHandleX = 0;         //Value of the left edge of the slider after sliding
    public float endHandleX = 0;           //Value of the right edge of the slider after sliding
    /**
     * Width of the scaled splitBitmap. The start handle's inner edge is startHandleX +
     * handleWidth; the end handle's inner edge is endHandleX itself.
     */
    public float handleWidth = 0;          //drawable width
    /**
     * Set to totalWidth / 480 by setSize, for example 800 px gives about 1.67 px between the
     * handles.
     */
    public float minGap = 0;               //Minimum value
    //----- Sliding block -----

    //----- Other -----
    public int touchPointers = 0;          //Number of fingers touching the screen
    /**
     * Passed unchanged to onTimeCommitted so the listener can tell which window the commit is for.
     */
    public int winIndex;
    //----- Other -----

    public int spToPx(float sp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 11 sp at a scaled density of
        // 1.5 gives 16.5 + 0.5, which is 17 px.
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * Rounds the same way: 4 dp at density 2.625 gives 10.5 + 0.5, which is 11 px.
     */
    public final int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Restores the pan limits after any change to the view edges. A view narrower than the bar is
     * widened to fill it from x = 0. Each edge is then clamped on its own without moving the
     * other: with totalWidth 800 and margin 100, viewLeft 150 becomes 100 and viewRight 600
     * becomes 700.
     */
    public final void clampBounds() {
        if (viewWidth < totalWidth) {
            viewWidth = totalWidth;
            viewLeft = 0.0f;
            viewRight = totalWidth - viewLeft;
        }

        if (viewLeft > margin) {
            viewLeft = margin;
        }

        if (viewRight < (totalWidth - margin)) {
            viewRight = totalWidth - margin;
        }
    }

    /**
     * The offset is applied to the position at press time. The gap clamp runs first and the margin
     * clamp last, so the margin wins if both apply. With margin 100, handleWidth 20, endHandleX
     * 700 and minGap 1.67, startHandleX stays between 80 and about 678.3.
     */
    public final void moveStartHandle(float offsetX, float offsetY) {
        startHandleX = startXAtDown + offsetX;
        if ((startHandleX + handleWidth)>= endHandleX - minGap) {
            startHandleX = endHandleX - handleWidth - minGap;
        }
        if (startHandleX <= margin - handleWidth) {
            startHandleX = margin - handleWidth;
        }

        invalidate();
    }

    /**
     * Mirrors moveStartHandle: the lower bound keeps the end handle beyond the start handle's
     * inner edge plus minGap, and the upper bound at totalWidth - margin is applied last, so it
     * wins.
     */
    public final void moveEndHandle(float offsetX, float offsetY) {
        endHandleX = endXAtDown + offsetX;
        if ((endHandleX - handleWidth) <= (startHandleX + minGap)) {
            endHandleX = startHandleX + handleWidth + minGap;
        }
        if (endHandleX >= (totalWidth - margin)) {
            endHandleX = totalWidth - margin;
        }

        invalidate();
    }

    /**
     * secondCount is an offset from startDate. It is truncated to whole seconds before being
     * added, so 3600.9 at a midnight start formats as 01:00:00.
     */
    public String formatTime(float secondCount) {
        long seconds = startDate.getTime()/1000 + (long)secondCount;
        Date date = new Date(seconds * 1000);
        SimpleDateFormat format = GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = format.format(date);
        return dateString;
    }

    public Date getStartDate() {
        return startDate;
    }


    public Date getCurrentDate() {
        return currentDate;
    }

    public int getPointCount() {
        return touchPointers;
    }


    public void setCanZoom(boolean canZoom) {
    }

    public float getProgress() {
        return progress;
    }


    /**
     * The bar fills the lower three fifths of tickHeight. A segment is drawn in a mask's color
     * when its eventType has no bits outside that mask; such a segment may match several masks,
     * and the last enabled mask in array order paints over the others. An eventType of 0 matches
     * every mask.
     */
    public final void drawEventBlocks(Canvas canvas) {
        int drawBarHeight = (int)(tickHeight * 3.0f / 5);
        Paint bg = new Paint();
        bg.setAntiAlias(true);
        bg.setStyle(Paint.Style.FILL);
        bg.setColor(playbackBgColor);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(getResources().getColor(R.color.common_line));

        canvas.drawLine(viewLeft, viewHeight - drawBarHeight + 1, viewRight, viewHeight - drawBarHeight + 1, p);
        canvas.drawRect(viewLeft, viewHeight - drawBarHeight + 1, viewRight, viewHeight - 1, bg);
        canvas.drawLine(viewLeft - margin, viewHeight - 1, viewRight, viewHeight - 1, p);


        if (null != playbackRecords && playbackRecords.size() > 0) {

            // Segment times are relative to currentDate; adding this difference turns them into
            // seconds since startDate before mapping at viewWidth / 86400 px per second.
            float diffStart = (currentDate.getTime() - startDate.getTime()) / 1000;
            p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);

            for (int i=0; i<eventMasks.length; ++i) {
                int check = eventMasks[i];
                if ((eventTypeMask & check) == check) {
                    p.setColor(eventColors[i]);
                    for (RecordSegment s : playbackRecords) {
                        if ((s.eventType & check) == s.eventType) {
                            float startx = s.startTime + diffStart;
                            float endx = s.endTime + diffStart;
                            startx = (startx*viewWidth/86400) + viewLeft;
                            endx = (endx*viewWidth/86400) + viewLeft;

                            canvas.drawRect(startx, viewHeight - drawBarHeight + 1,
                                    endx, viewHeight - 1, p);
                        }
                    }
                }
            }
        }
    }

    public long getStartTime() {
        // Reads the start handle's inner edge as epoch seconds. With setSize's numbers and
        // viewLeft panned to -14300: (80 + 20 + 14300) * 86400 / 28800 = 43200, which is noon.
        return (long)((startHandleX + handleWidth - viewLeft) * 86400 / dayWidth) + startDate.getTime()/1000;
    }

    public long getEndTime() {
        // Reads the end handle's left edge. With endHandleX 700, viewLeft 100 and dayWidth 28800:
        // 600 * 3 = 1800 s after startDate.
        return (long)((endHandleX - viewLeft) * 86400 / dayWidth)  + startDate.getTime()/1000;
    }

    public void setFillColor(int color) {
    }

    public void setFillBgColor(int color) {
        this.playbackBgColor = color;
    }


    public void setDateTextSize(int size) {
    }

    public void setDateTextColor(int color) {
    }


    public final void drawScale(Canvas canvas) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.scaleTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeWidth(2.0f);
        paint.setTextSize(scaleTextSize);

        // Tick tops as fractions of the space above the tick area. Long ticks reach higher than
        // short ones, and the middle tick is halfway between them.
        float longTickTop = ((viewHeight - tickHeight) * 8 / 10);
        float shortTickTop = ((viewHeight - tickHeight) * 9 / 10);

        float middleTickTop = (longTickTop +  shortTickTop) / 2;
        // Pixels per minute; with viewWidth 28800 and 1440 minutes this is 20.
        float minuteWidth = viewWidth / totalMinutes;

        float bottomHeight = viewHeight - tickHeight * 9 /10;

        canvas.drawLine(viewLeft, bottomHeight, viewLeft + viewWidth, bottomHeight, paint);

        // Picks a minute range around progress half a bar wide on each side, and aligns its start
        // down to a multiple of 120. With progress 0, totalWidth 800 and 20 px per minute:
        // startMin -20 becomes 0 and endMin 20 becomes 40, the 40-minute floor holds, and the trim
        // below stops at 35, where 35 * 20 + 100 = 800.
        float progressMinute = progress / 60;
        int startMin = (int)(progressMinute - totalWidth / 2 / minuteWidth);
        int endMin = (int)(progressMinute + totalWidth / 2 / minuteWidth);

           //落于离散时刻
        int startMod = startMin %  120;
        if(startMod != 0) {
            startMin -= startMod;
        }

        int endMod = endMin % 120;
        if (endMod != 0) {
            // Pushes endMin further right by its remainder modulo 120; the loops below then trim
            // it to the visible edge.
            endMin += endMod;
        }

        if (startMin < 0) {
            startMin = 0;
        }

        if (endMin > totalMinutes)
            endMin = totalMinutes;

           //裁剪不可见区域

        while (startMin * minuteWidth + viewLeft < 0) {
            ++startMin;
        }

        //确保界面中刻度数
        while (endMin - startMin < 40) {
            ++endMin;
        }

        // Trims to the nearer of the bar's right edge and the end of the day.
        while (endMin * minuteWidth + viewLeft > Math.min(totalWidth, viewRight)) {
            --endMin;
        }

           //绘制刻度尺和刻度
        int tmpMinute = startMin;
        // Counts day boundaries already passed, so labels past minute totalMinutes restart from
        // hour zero. wrapHour also keeps hours under 24; minute 1440 is labelled 00:00.
        int preTimeZone = 0;
        while (tmpMinute <= endMin) {
            float tickX = tmpMinute * minuteWidth + viewLeft;

            // Scale bands: below 4 a tick each hour with an HH label every two hours; below 8
            // every 30 minutes with HH:00 labels on the hour; below 24 every 10 minutes with
            // labels each half hour; below 120 every minute with labels each 10 minutes; from 120
            // every minute, all labelled, with long, middle and short ticks at multiples of 10, 5
            // and other minutes.
            if (curScale >= 1 && curScale < 4) {
                if (tmpMinute % 60 == 0) {

                    int tmpDay = (tmpMinute - preTimeZone * totalMinutes) / 60;
                    tmpDay = wrapHour(tmpDay);
                    Object timeArray[] = {tmpDay, 0};

                    int modTick = tmpMinute % 120;
                    drawTick(canvas, paint, (modTick == 0) ? longTickTop : shortTickTop, bottomHeight, tickX,
                            (modTick == 0) ? GlobalUnit.formatString("%02d", new Object[]{timeArray[0]}) : "");

                    if (tmpMinute != 0 && tmpMinute % totalMinutes == 0) {
                        ++preTimeZone;
                    }
                    tmpMinute += 60;
                }
            }

            int tmpDay;
            if (curScale >= 4 && curScale < 8) {
                if (tmpMinute % 30 == 0) {
                    tmpDay = (tmpMinute - preTimeZone * totalMinutes) / 60;
                    tmpDay = wrapHour(tmpDay);
                    Object timeArray[] = {tmpDay, 0};

                    int modTick = tmpMinute % 60;
                    drawTick(canvas, paint, (modTick == 0) ? longTickTop : shortTickTop, bottomHeight, tickX,
                            (modTick == 0) ? GlobalUnit.formatString("%02d:%02d", timeArray) : "");

                    if (tmpMinute != 0 && tmpMinute % totalMinutes == 0) {
                        ++preTimeZone;
                    }
                    tmpMinute += 30;
                }
            }

            if (curScale >= 8 && curScale < 24) {
                if (tmpMinute % 10 == 0) {
                    tmpDay = (tmpMinute - preTimeZone * totalMinutes) / 60;
                    tmpDay = wrapHour(tmpDay);
                    Object timeArray[] = {tmpDay, (((tmpMinute - preTimeZone * totalMinutes) / 30) % 2) * 30};

                    int modTick = tmpMinute % 30;
                    drawTick(canvas, paint, (modTick == 0) ? longTickTop : shortTickTop, bottomHeight, tickX,
                            (modTick == 0) ? GlobalUnit.formatString("%02d:%02d", timeArray) : "");

                    if (tmpMinute != 0 && tmpMinute % totalMinutes == 0) {
                        ++preTimeZone;
                    }
                    tmpMinute += 10;
                }
            }

            if (curScale >= 24 && curScale < 120) {

                tmpDay = (tmpMinute - preTimeZone * totalMinutes) / 60;
                tmpDay = wrapHour(tmpDay);
                Object timeArray[] = {tmpDay, (tmpMinute - preTimeZone * totalMinutes) % 60};

                int modTick = tmpMinute % 10;
                drawTick(canvas, paint, (modTick == 0) ? longTickTop : shortTickTop, bottomHeight, tickX,
                        (modTick == 0) ? GlobalUnit.formatString("%02d:%02d", timeArray) : "");

                if (tmpMinute != 0 && tmpMinute % totalMinutes == 0) {
                    ++preTimeZone;
                }
                ++tmpMinute;
            }

            if (curScale >= 120) {

                tmpDay = (tmpMinute - preTimeZone * totalMinutes) / 60;
                tmpDay = wrapHour(tmpDay);
                Object timeArray[] = {tmpDay
                        , (tmpMinute - preTimeZone * totalMinutes) % 60};
                int modTick = (int) timeArray[1] % 10;

                drawTick(canvas, paint, (modTick == 0) ? longTickTop :
                        (((int) timeArray[1] % 5 == 0) ? middleTickTop : shortTickTop), bottomHeight, tickX,
                        GlobalUnit.formatString("%02d:%02d", timeArray));

                if (tmpMinute != 0 && tmpMinute % totalMinutes == 0) {
                    ++preTimeZone;
                }
                ++tmpMinute;
            }
        }
    }

    /**
     * Only subtracts, so negative hours come back unchanged. 49 becomes 1.
     */
    public final int wrapHour(int hour) {
        while (hour >= 24) {
            hour -= 24;
        }

        return hour;
    }

    public final void drawTick(Canvas canvas, Paint paint, float topHeight, float bottomHeight, float nowX, String text) {
        // Ticks outside the bar are skipped. An empty label measures 0 wide, so unlabelled ticks
        // draw only their line.
        if (nowX < 0 || nowX > totalWidth) {
            return;
        }
        int dd = dpToPx(4);
        paint.setStrokeWidth(2.0f);

        float textWidth = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int height = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

        // Orientation 0 draws a fixed-length line offset by half a tickHeight with the label below
        // it. Otherwise the line runs from the given top to bottomHeight and the label baseline
        // sits 4 dp above tickHeight * 0.9 from the top.
        if (orientation == 0) {
            canvas.drawLine(nowX, tickHeight / 2, nowX, bottomHeight + tickHeight / 2, paint);
            canvas.drawText(text, nowX - textWidth / 2, bottomHeight + tickHeight / 2 + height, paint);
        } else {
            canvas.drawLine(nowX, topHeight, nowX, bottomHeight, paint);
            canvas.drawText(text, nowX - textWidth / 2, viewHeight - bottomHeight - dd, paint);
        }
    }

    public final void drawProgressLine(Canvas canvas) {
        Paint paint;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
        paint.setColor(thumbColor);
        paint.setAntiAlias(true);
        int handleHalf = dpToPx(11);
        int hKeyHalf = dpToPx(8);

        paint.setStrokeWidth(0.0f);
        // Stroke width 0 draws a hairline. progressX changes only in setProgress, so panning does
        // not move this line until setProgress is called again.
        canvas.drawLine(progressX, hKeyHalf, progressX, viewHeight, paint);
    }


    /**
     * The offset is the total finger movement since the press, applied to the bases saved at the
     * press. If the day's start would pass the left margin, the offset is pinned so viewLeft lands
     * on it. The right check runs second, so it wins when both apply: with dragLeftBase 100 and an
     * offset of +50, the view stays where it is.
     */
    public final void panView(float offsetX, float offsetY) {
        float tmpLeft = dragLeftBase + offsetX;
        float tmpRight = dragRightBase + offsetX;
        if (tmpLeft > margin) {
            viewLeft = margin;
            offsetX = viewLeft - dragLeftBase;
        }

        if (tmpRight < (totalWidth - margin)) {
            viewRight = totalWidth - margin;
            offsetX = viewRight - dragRightBase;
        }

        viewLeft = dragLeftBase + offsetX;
        viewRight = dragRightBase + offsetX;

        clampBounds();
        invalidate();
    }



    @Override
    public void onDraw(Canvas canvas) {
        // Later layers paint over earlier ones, so the handles and progress line stay on top of
        // the blocks and ticks.
        drawBackground(canvas);
        drawEventBlocks(canvas);
        drawScale(canvas);
        drawHandles(canvas);
        drawProgressLine(canvas);
    }


    public final void drawBackground(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(bgColor);

        // Extends one margin beyond each view edge so the margins get the same fill as the day.
        canvas.drawRect(viewLeft - margin, 0, viewRight + margin, viewHeight, p);
    }


    /**
     * Paints are created on first draw and then reused. splitBitmap is drawn at both handle
     * positions, with 5-px bars along the top and bottom between their inner edges; the frame
     * around the area between the margins appears only while a handle is being dragged.
     */
    public final void drawHandles(Canvas canvas) {
        if (frameStrokePaint == null) {
            frameStrokePaint = new Paint();
            frameStrokePaint.setColor(getResources().getColor(R.color._b3ff8000));
            int s2px = getResources().getDimensionPixelSize(R.dimen.screen_size_4px);
            frameStrokePaint.setStrokeWidth(s2px);
            frameStrokePaint.setStyle(Paint.Style.STROKE);
        }

        if (handlePaint == null) {
            handlePaint = new Paint();
            handlePaint.setColor(getResources().getColor(R.color._ff8000));
            int s2px = getResources().getDimensionPixelSize(R.dimen.screen_size_4px);
            handlePaint.setStrokeWidth(s2px);

        }
        canvas.save();

        if (dragMode == 2 || dragMode == 3) {
            canvas.drawRect(margin, 0, totalWidth - margin, viewHeight, frameStrokePaint);
        }

        canvas.drawBitmap(splitBitmap, startHandleX, 0, handlePaint);
        canvas.drawBitmap(splitBitmap, endHandleX, 0, handlePaint);

        canvas.drawRect(startHandleX + handleWidth, 0, endHandleX, 5, handlePaint);
        canvas.drawRect(startHandleX + handleWidth, viewHeight - 5, endHandleX, viewHeight, handlePaint);

        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling both the task and the Timer stops its background thread and prevents a commit
        // being posted to a detached view.
        if (null != seekTask) {
            seekTask.cancel();
            seekTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * initResources must have loaded splitBitmap first. The bitmap is scaled to the view height.
     * The scale factor comes from the bitmap's current height, so repeating the call with the same
     * height keeps its size. With widthPixels 800 and curScale 36: viewWidth = 28800, margin =
     * 100, minGap ≈ 1.67, and progress = (100 - 100) / 28800 * 86400 = 0 s: the time at the
     * left margin, where the progress line and the start handle's inner edge stand.
     */
    public void setSize(int widthPixels, int height) {
        // Stored before the scale factor is computed, which depends on it.
        this.viewHeight = height;

        totalWidth = widthPixels;

        float bitmapScaleRate = viewHeight / (float) splitBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(bitmapScaleRate, bitmapScaleRate);

        splitBitmap = Bitmap.createBitmap(splitBitmap, 0, 0,
                splitBitmap.getWidth(), splitBitmap.getHeight(), matrix, true);

        viewWidth = totalWidth * curScale * 1.0f;
        viewLeft = margin = (totalWidth / 8.0f);//边缘每边空出一个边界
        viewLeft = totalWidth / 8.0f;
        viewRight = viewLeft + viewWidth;

        dragLeftBase = viewLeft;
        dragRightBase = viewRight;
        dayWidth = viewWidth;

        tickHeight = viewHeight/2.4f;

        handleWidth = splitBitmap.getWidth();
        startXAtDown = startHandleX = margin - handleWidth;
        endXAtDown = endHandleX = totalWidth - margin;
        progress = (margin - viewLeft) / dayWidth * 86400;
        minGap = totalWidth/480;
    }

    public void setTotalTime(int total) {
        this.totalMinutes = total;
    }

    /**
     * Called from the constructor so splitBitmap is loaded before setSize scales it. scaleTextSize
     * is 20 px per 1136 px of screen height, so 2272 gives 40; thumbColor's last assignment is the
     * one that takes effect.
     */
    public final void initResources() {

        bgColor = Color.WHITE;
        playbackBgColor = getResources().getColor(R.color.playback_backgound);

        scaleTextSize = (int) (GlobalUnit.screenHeight * 20 / 1136.0f);
        scaleTextColor = getResources().getColor(R.color.common_text);
        thumbColor = GlobalUnit.screenHeight / 2;
        thumbColor = getResources().getColor(R.color.common_text);
        // 颜色
        thumbColor = getResources().getColor(R.color.common_button_click);
        splitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playback_backup_time_split);

    }

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public BackupTimeBar(Context context) {
        this(context, null);
    }

    public BackupTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        /*初始化资源*/

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Field initializers such as eventColors have already run when this line executes, since
        // Java runs them after the super constructor.
        initResources();
    }

    /**
     * postInvalidate requests the redraw through the UI thread's queue, so this setter can be
     * called from another thread.
     */
    public void setEventType(int eventType) {
        eventTypeMask = eventType;
        postInvalidate();
    }

    /**
     * Negative values become 0. progressX uses the current viewLeft: with dayWidth 28800 and
     * viewLeft 100, progress 43200 puts the line at x = 14500.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        this.progressX = (progress / 86400 * dayWidth + viewLeft);
        invalidate();
    }

    public void setStartTime(float time) {
        // Places the handle so its inner edge sits at the given second of the day: time 0 with
        // viewLeft 100 and handleWidth 20 gives startHandleX 80. Both the live and press-time
        // positions are set, so the next drag starts from here.
        startXAtDown = startHandleX = time < 0 ? 0 : time;
        startXAtDown = startHandleX = startHandleX / 86400 * dayWidth + viewLeft - handleWidth ;
        clampBounds();
        invalidate();
    }

    public void setEndTime(float time) {
        // Maps the second straight to the left edge of the end handle: 1800 with dayWidth 28800
        // and viewLeft 100 gives 700.
        endXAtDown = endHandleX = (time < 0 ? 0 : time);
        endXAtDown = endHandleX = (endHandleX / 86400 * dayWidth + viewLeft);
        clampBounds();
        invalidate();
    }

    /**
     * Scrolls the bar so that the given second of the day sits at the left margin.
     */
    public void scrollToTime(float seconds) {
        // With dayWidth 28800 and margin 100, 3600 s gives viewLeft -1100 and viewRight 27700. The
        // drag bases are reset as well, so the next pan starts from this position.
        float left = -seconds * dayWidth / 86400 + margin;
        viewLeft = left;
        viewRight = viewWidth + left;
        dragLeftBase = left;
        dragRightBase = viewRight;
        clampBounds();
        invalidate();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes the event, so the touch does not pass to views behind it.
        if (!canTouch) {
            return true;
        }
        float eventX = event.getX();
        float eventY = event.getY();

        boolean isOverTouchRegion = (eventX < 0);

        boolean isSeekingFinished = ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) || ((event.getAction() & MotionEvent.ACTION_MASK)
                == MotionEvent.ACTION_CANCEL);
        if (isOverTouchRegion && !isSeekingFinished) {
            event.getAction();
        }

        float touchX = eventX;
        // touchX is what the listener receives; the hit test below uses the uncapped eventX.
        if (touchX > dayWidth) {
            touchX = dayWidth;
        }

        float moveOffsetX = touchX - downX;
        float moveOffsetY = eventY - downY;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                setPressed(true);
                pointerCount = event.getPointerCount();
                touchPointers = event.getPointerCount();
                // Only a single-finger press starts a gesture. It cancels any pending commit and
                // chooses a mode by hit test: a touch within one handleWidth of a handle drags it.
                // With startXAtDown 80, endXAtDown 700 and handleWidth 20, x from 60 to 120 takes
                // the start handle, 680 to 740 the end handle, and anything else pans. When the
                // two zones overlap, the midpoint between the handles decides.
                if (pointerCount == 1) {
                    if (null != seekTask) {
                        seekTask.cancel();
                        seekTask = null;
                    }
                    if (null != timer) {
                        timer.cancel();
                        timer = null;
                    }

                    progress = (margin - viewLeft) / dayWidth * 86400;
                    downX = eventX;
                    downY = eventY;

                    if ((downX + handleWidth) >= startXAtDown && (downX - handleWidth) <= (startXAtDown + handleWidth)) {
                        dragMode = 2;
                        if (((startXAtDown + handleWidth) > (endXAtDown - handleWidth)) && (((endXAtDown + startXAtDown + handleWidth) / 2) < downX)) {
                            dragMode = 3;
                        }
                    } else if (downX + handleWidth >= endXAtDown && (downX - handleWidth) <= (endXAtDown + handleWidth)) {
                        dragMode = 3;
                        if (((startXAtDown + handleWidth) > (endXAtDown - handleWidth)) && (((endXAtDown + startXAtDown + handleWidth) / 2) > downX)) {
                            dragMode = 2;
                        }
                    } else {
                        dragMode = 1;
                    }
                    // With no listener, the press returns here, so lastRawX stays unset and the
                    // reset runnable is not posted.
                    if (null == this.listener)
                        return true;
                    this.listener.onPressed(this, touchX, viewHeight);

                    lastRawX = event.getRawX();

                    if (event.getPointerCount() != 2) {
                        this.postDelayed(pressResetTask, 1000);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                touchPointers = event.getPointerCount();
                if (pointerCount == 1) {
                    // Computed from viewLeft before this move's pan is applied, so it lags one
                    // move behind.
                    progress = (margin - viewLeft) / dayWidth * 86400;
                    if (dragMode == 2) {
                        moveStartHandle(moveOffsetX, moveOffsetY);
                    } else if (dragMode == 3) {
                        moveEndHandle(moveOffsetX, moveOffsetY);
                    } else {
                        panView(moveOffsetX, moveOffsetY);
                    }

                    if (null == listener)
                        return true;

                    // Reports the start handle's time unless the end handle is being dragged,
                    // moved back one second if it would equal endDate.
                    long position = 0;
                    long newpos = getStartTime();
                    long newpos2 = getEndTime();
                    if (dragMode == 3)
                        newpos = newpos2;
                    if (newpos == endDate.getTime() / 1000)
                        newpos = newpos - 1;
                    position = newpos;

                    listener.onProgressChanged(this, touchX, viewHeight, position, event.getPointerCount());

                    rawX = event.getRawX();
                    if (lastRawX != 0) {
                        int disx = (int)(rawX - lastRawX);
                        // The threshold scales with screen width: a 1080-px-wide screen needs
                        // about 8 px of raw movement to repost the press reset.
                        if (Math.abs(disx) > (5*GlobalUnit.screenWidth)/640) {
                            removeCallbacks(pressResetTask);
                            if (event.getPointerCount() != 2) {
                                this.postDelayed(pressResetTask, 1000);
                            }
                            lastRawX = rawX;
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                touchPointers = event.getPointerCount();
                removeCallbacks(pressResetTask);
                lastRawX = 0;
                // Saves the current view and handle positions as the bases for the next gesture,
                // then commits the second at the left margin as epoch seconds.
                dayWidth = viewWidth;
                dragLeftBase = viewLeft;
                dragRightBase = viewRight;
                startXAtDown = startHandleX;
                endXAtDown = endHandleX;

                clampBounds();
                progress = (margin - viewLeft) / dayWidth * 86400;
                invalidate();
                // Every release commits the time at the margin; the release that ends a gesture after
                // another finger's (pointerCount 0) commits nothing again.
                long env = (long)progress + startDate.getTime() / 1000;
                // With one tracked pointer, a listener and a task already scheduled, the release
                // returns here without scheduling another commit.
                if (pointerCount == 1) {
                    //seek
                    if (null != listener) {
                        if (null != seekTask) {
                            return true;
                        }
                    }
                }
                seekTask = new SeekTask(pointerCount != 0 ? this.listener : null, this, env, winIndex);
                if (null == timer) {
                    timer = new Timer();
                }
                // A 10 ms delay on the Timer thread; SeekTask posts the commit back to the UI
                // thread.
                timer.schedule(seekTask, 10);
                pointerCount = 0;
                dragMode = 0;
            }
            break;

        }
        return true;
    }

    public void setOnSeekBarChangeListener(SeekListener seekListener) {
        this.listener = seekListener;
    }

    public void setStartDate(Date date) {
        // endDate becomes exactly 24 hours later in milliseconds, and the view is reset so the
        // day's first second sits at the left margin. The handles are left where they are.
        startDate = date;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);

        endDate = new Date(date.getTime()+86400000);

        viewLeft = dragLeftBase = margin;
        viewRight = dragRightBase = viewLeft + viewWidth;

    }

    public void setCurrentDate(Date date) {
        currentDate = date;
    }

    /**
     * Replaces the day end that setStartDate derived; move reports and commits compare their times
     * against it.
     */
    public void setEndDate(Date date) {
        this.endDate = date;
    }

    public void setPlaybackTime(List<RecordSegment> paramList) {
        // A null list leaves no segments, so only the empty bar is drawn.
        playbackRecords.clear();

        if(null != paramList) {
            playbackRecords.addAll(paramList);
        }

        clampBounds();
        invalidate();
    }

    public void setOrientation(int orit) {
        orientation = orit;
    }

    public void setThumbColor(int color) {
        thumbColor = color;
    }


    public float getCurScale() {
        return curScale;
    }

    /**
     * Times are epoch seconds turned into offsets from currentDate, the same base as the segments.
     * Unlike drawEventBlocks, a segment matches a mask here only when it has all of the mask's
     * bits. With start at +100 and end at +200: a segment 150 to 300 matches on its start, 50 to
     * 120 matches by covering the start, and 250 to 260 does not match.
     */
    public boolean hasEventBetween(long start, long end) {
        long startPos = (start - currentDate.getTime()/1000);
        long endPos = (end - currentDate.getTime()/1000);
        for (int i=0; i<eventMasks.length; ++i) {
            int eventMask = eventMasks[i];
            if ((eventTypeMask & eventMask) == eventMask) {
                for (RecordSegment p : playbackRecords) {
                    if ((p.eventType & eventMask) == eventMask) {
                        if (p.startTime >= startPos && (p.startTime <= endPos || p.endTime <= endPos))
                            return true;
                        if (p.startTime <= startPos && p.endTime >= startPos)
                            return true;
                    }
                }
            }
        }

        return false;
    }

    public void setScaleTextSize(int size) {
        scaleTextSize = size;
    }

    public void setScaleTextColor(int color) {
        this.scaleTextColor = color;
    }

    /**
     * fillColor goes to the event bar's background, bgColor to the whole bar, and textColor to the
     * tick labels.
     */
    public void setColors(int bgColor, int fillColor, int textColor) {
        this.playbackBgColor = fillColor;
        this.bgColor = bgColor;
        this.scaleTextColor = textColor;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Color.rgb(215, 215, 215);
        }
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * Stored and later passed to each SeekTask created on release.
     */
    public void setWinIndex(int winidx) {
        winIndex = winidx;
    }

}
