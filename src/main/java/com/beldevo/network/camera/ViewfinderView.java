/*
 * Draws the overlay that sits on the camera preview: a dimmed mask around the framing rectangle
 * from CameraHelper and eight blue bars that form its four corner brackets. onDraw fetches the
 * rectangle again on every pass, so the overlay follows whatever CameraHelper returns, and it
 * draws nothing while that is null. Each draw also moves a scan position 5 pixels between the
 * rectangle's top and bottom, turning back at either edge. refresh only requests the next draw.
 */
package com.beldevo.network.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.comelitgroup.tvtappandroid.R;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

import unnamed.CameraHelper;
import unnamed.GlobalUnit;
import unnamed.LayoutMetrics;

/**
 * This view is overlaid on top of the camera preview. It darkens the area outside the viewfinder rectangle
 * and draws its corners.
 */
public final class ViewfinderView extends View {

    /**
     * Thickness in pixels of each corner bar; with cornerLength 60, each corner is a 60x6
     * horizontal bar plus a 6x60 vertical bar.
     */
    private static final int POINT_SIZE = 6;

    public Paint paint;
    public final int maskColor;
    public Collection<ResultPoint> possibleResultPoints;

    /**
     * Direction of the scan position: true moves it toward frame.bottom, false toward frame.top.
     */
    public boolean scanDown = true;

    /**
     * Scan position in pixels, set to frame.top on the first draw that has a frame.
     */
    public int scanLine;
    /**
     * Becomes true on the first draw with a frame, so scanLine is set only once and keeps its
     * position on later draws.
     */
    public boolean scanInitialized;
    public int cornerLength = 60;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resources.getColor(R.color.possible_result_points);
        // Held in a HashSet, so adding a point equal to one already held does not add it again.
        possibleResultPoints = new HashSet<ResultPoint>(5);

        int nDescMinSize = 640;
        // 按屏幕宽度计算，结果未使用
        int nDiff = LayoutMetrics.cornerBase * GlobalUnit.screenWidth / nDescMinSize;

    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Rect frame = CameraHelper.getInstance().getFramingRect();
        // Without a framing rect, onDraw draws nothing, not even the mask, and scanLine does not
        // move.
        if (null == frame)
        {
            return;
        }
        if (!scanInitialized)
        {
            scanInitialized = true;
            scanLine = frame.top;
        }
        int width = GlobalUnit.screenWidth;
        int height = GlobalUnit.screenHeight;

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        // Four strips: a full-width band above the rect, strips to its left and right, and a
        // full-width band below. The rect's inside stays clear. Size comes from GlobalUnit's
        // screen size, not the view's size.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // The corner colour is read from resources on every draw, whereas maskColor is read once
        // in the constructor.
        paint.setColor(getResources().getColor(R.color.blue_6));
        // 画4个角
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + POINT_SIZE, paint);// 横
        // Example: frame.left 100 and frame.top 200 give (100,200)-(160,206) for the top-left
        // horizontal bar and (100,200)-(106,260) for its vertical bar.
        canvas.drawRect(frame.left, frame.top, frame.left + POINT_SIZE, frame.top + cornerLength, paint);// 竖
        // Right-side bars are measured back from frame.right so they end flush with the rect's
        // right edge.
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + POINT_SIZE, paint);// 横
        canvas.drawRect(frame.right - POINT_SIZE, frame.top, frame.right, frame.top + cornerLength, paint);// 竖
        // Bottom bars are measured up from frame.bottom so they end flush with the bottom edge.
        canvas.drawRect(frame.left, frame.bottom - POINT_SIZE, frame.left + cornerLength, frame.bottom, paint);// 横
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + POINT_SIZE, frame.bottom, paint);// 竖
        canvas.drawRect(frame.right - cornerLength, frame.bottom - POINT_SIZE, frame.right, frame.bottom, paint);// 横
        canvas.drawRect(frame.right - POINT_SIZE, frame.bottom - cornerLength, frame.right, frame.bottom, paint);// 竖

        // Example: top 200, bottom 212 gives 200, 205, 210, then 215, which is clamped to 212 and
        // reverses; then 207, 202, and 197, which is clamped to 200 and reverses again.
        if (this.scanDown)
        {
            scanLine += 5;
        }
        else
        {
            scanLine -= 5;
        }
        if (scanLine >= frame.bottom)
        {
            scanDown = false;
            scanLine = frame.bottom;
        }
        else if (scanLine <= frame.top)
        {
            scanDown = true;
            scanLine = frame.top;
        }
    };

    public void refresh()
    {
        // Each call schedules one onDraw, and so one 5-pixel step of scanLine.
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point)
    {
        possibleResultPoints.add(point);
    }
}
