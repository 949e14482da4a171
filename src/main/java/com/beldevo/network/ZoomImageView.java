/*
 * A single bitmap is shown fitted to the view's content area, and the user can drag it, pinch-zoom
 * it from half up to eight times the fitted scale, and tap it. onTouchEvent writes shared fields
 * (mode, scale, offsets, drag deltas, pinch center) and calls invalidate. onDraw then picks
 * drawFitted, drawZoomed or drawDragged by mode, and each rebuilds the matrix from those fields
 * and stores the new offsets for the next gesture. After the first release a Timer task runs 200
 * ms later and sorts single from double taps, posting to the main-thread handler. onLayout must
 * size the view before a fit draw gives sensible numbers.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.comelitgroup.tvtappandroid.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.LayoutMetrics;
import unnamed.AppLog;
import unnamed.GlobalUnit;

public class ZoomImageView extends View {

	/**
	 * mode picks the drawing path in onDraw; MODE_ZOOMOUT also doubles as a pendingMode value
	 * meaning the next normal draw must snap back to minScale.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_FIT = 1;
	private static final int MODE_ZOOMIN = 2;
	private static final int MODE_ZOOMOUT = 3;
	private static final int MODE_DRAG = 8;

	/**
	 * -1 marks no earlier move sample, so the first ACTION_MOVE seeds these and yields a zero
	 * delta.
	 */
	public float touchStartX = -1;
	public float touchStartY = -1;

	public float downX = 0.0f;
	public float downY = 0.0f;
	public float upX;
	public float upY;

	public int contentWidth; // 内容显示区域
	public int contentHeight;

	public int viewWidth; // view的大小
	public int viewHeight;

	public Bitmap bitmap;

	/**
	 * scale is written by the touch thread and the tap timer thread, hence volatile; minScale is
	 * the fitted scale from drawFitted and the base for both zoom limits.
	 */
	public volatile float scale;
	public float minScale;

	/**
	 * Top-left corner of the scaled bitmap in view coordinates; every draw routine stores its
	 * result here so the next step continues from it.
	 */
	public float offsetX;
	public float offsetY;

	/**
	 * On-screen bitmap size at the last fit or zoom draw, used for drag bounds and for the
	 * play-click hit test.
	 */
	public float bitmapWidth;
	public float bitmapHeight;

	public float pinchCenterX;
	public float pinchCenterY;

	/**
	 * Finger distance at the last applied zoom step; it is reset after each step, so every step
	 * scales by a small relative ratio.
	 */
	public double startDistance;

	public float scaleRatio;

	public volatile int mode;

	public int pendingMode = 0;

	public boolean resDrawable = false;

	public float dragDeltaX;

	public float dragDeltaY;

	/**
	 * Stays false until the first fit draw, and touches are ignored until then because minScale
	 * and the sizes are still zero.
	 */
	public boolean ready = false;

	public int maxZoomFactor = 8;

	public Matrix matrix = new Matrix();

	/**
	 * Position of the second release; -1 means not yet known, and the timer task spins until it is
	 * set.
	 */
	public volatile float tapX = -1;
	public volatile float tapY = -1;
	public Timer timer;
	public TimerTask timerTask;

	/**
	 * True while the tap task runs; the touch handler busy-waits on it before reusing tap state or
	 * the timer.
	 */
	public volatile boolean timerBusy = false;

	/**
	 * Runs on the main thread for messages posted by the timer thread: 0 redraws, 1 reports an
	 * image click, 2 reports a play click.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				invalidate();
				break;
			case 1:
				listener.onImageClick();
				break;
			case 2:
				if(listener!=null&&!isImage)
					listener.onPlayClick();
				break;
			default:
				break;
			}
		};
	};
	
	public Drawable playIcon;
	public int iconWidth,iconHeight;
	public boolean isImage = true;
	
	public OnZoomImageListener listener;
	public volatile int tapCount = 0;

	public ZoomImageView(Context context,int viewType,boolean isImage) {
		super(context);
		mode=MODE_FIT;
		this.isImage = isImage;
		// The icon size is scaled against a 1136 px reference, using screenWidth in landscape and
		// screenHeight otherwise; for example, a size of 100 on a 2272 px side gives 200.
		if(getContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			iconWidth = iconHeight = LayoutMetrics.playIconSize*GlobalUnit.screenWidth/1136;
		else
			iconWidth = iconHeight = LayoutMetrics.playIconSize*GlobalUnit.screenHeight/1136;
		// onDraw draws playIcon whenever isImage is false, so it relies on the icon being loaded
		// here.
		if(!isImage)
			playIcon = getContext().getResources().getDrawable(R.drawable.file_play);
	}

	/**
	 * Layout-inflated views keep isImage true and get no play icon.
	 */
	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mode=MODE_FIT;
	}
	
	public interface OnZoomImageListener{
		void onPlayClick();
		void onZoomChanged();
		void onImageClick();
	}
	
	public void setCustomOnClickListener(OnZoomImageListener listener){
		this.listener = listener;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (mode) {
		case MODE_NORMAL:
			// 从其他模式恢复显示
			if (pendingMode == MODE_ZOOMOUT) {
				scale = minScale;
				drawZoomed(canvas);
				pendingMode = MODE_NORMAL;
			} else {
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, matrix, null);
				}
			}
			break;
		case MODE_FIT:
			ready = true;
			drawFitted(canvas);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, matrix, null);
			}
			break;
		case MODE_ZOOMIN:
		case MODE_ZOOMOUT:
			drawZoomed(canvas);
			break;
		case MODE_DRAG:
			drawDragged(canvas);
			break;
		}
		if(!isImage){
			playIcon.setBounds((viewWidth-iconWidth)/2,(viewHeight-iconHeight)/2,(viewWidth-iconWidth)/2+iconWidth,(viewHeight-iconHeight)/2+iconHeight);
			playIcon.draw(canvas);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();

			// sizes are scaled against a 1136 px reference
			contentHeight = viewHeight - 2*LayoutMetrics.barHeight*GlobalUnit.screenWidth/1136;
			contentWidth = viewWidth;
		}
	}

	@SuppressLint({ "NewApi" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (!ready)
				return true;
			// The parent may take over the gesture (for example, to scroll) only while the image
			// is at fitted scale.
			if (minScale == scale)
				getParent().requestDisallowInterceptTouchEvent(false);
			else
				getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				while(timerBusy)
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				// Non-image views never enter drag mode, so their moves never pan.
				if(isImage)
				mode = MODE_DRAG;
				// Each single-finger press adds one, so a second press before the timer fires
				// makes tapCount 2.
				if (event.getPointerCount() == 1) {
					downX = event.getX();
					downY = event.getY();
					tapCount++;
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				// A second press that ends in a cancel still hands its last position to the tap
				// timer, which is waiting for one.
				if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && tapCount == 2) {
					tapX = event.getX();
					tapY = event.getY();
				}
				if(isImage){
				// Panning needs a single tap in progress; a second finger sets tapCount to 0 and
				// mode to NORMAL, which routes moves to the pinch branch.
				if ((mode == MODE_DRAG)&&tapCount==1) {
					float eventX = event.getX();
					float eventY = event.getY();
					if (touchStartX == -1 && touchStartY == -1) {
						touchStartX = eventX;
						touchStartY = eventY;
					}
					dragDeltaX = eventX - touchStartX;
					dragDeltaY = eventY - touchStartY;
					// 处理边界
					if (dragDeltaX + offsetX > 0) {// 右
						dragDeltaX = 0;
					} else if (viewWidth - (dragDeltaX + offsetX) > bitmapWidth) {// 左

						dragDeltaX = 0;
					}
					if (dragDeltaY + offsetY > 0) {// 上
						dragDeltaY = 0;
					} else if (viewHeight - (dragDeltaY + offsetY) > bitmapHeight) {// 下

						dragDeltaY = 0;
					}

					invalidate();
					touchStartX = eventX;
					touchStartY = eventY;
					pendingMode = MODE_NORMAL;
				} else if (mode != MODE_DRAG) {
					// Pinch zoom: a growing distance zooms in and a shrinking one zooms out.
					updatePinchCenter(event);

					double distance = getPointerDistance(event);

					if (distance > startDistance)
						mode = MODE_ZOOMIN;
					else
						mode = MODE_ZOOMOUT;
					AppLog.log("operation--->" + "Double finger zoom in Or out");
					// A step applies only while it can still move toward a limit: up to
					// maxZoomFactor*minScale, or down to half of minScale.
					if ((mode == MODE_ZOOMIN 
							&& scale < maxZoomFactor * minScale)
							|| (mode == MODE_ZOOMOUT && 
									scale > minScale / 2)) {
						pendingMode = MODE_NORMAL;
						// For example, startDistance 200 and distance 220 give a ratio of 1.1, so
						// scale 1.0 becomes 1.1.
						scaleRatio = (float) (distance / startDistance);
						scale *= scaleRatio;
						if (scale > maxZoomFactor * minScale)
							scale = maxZoomFactor * minScale;
						else if (scale < minScale) {
							mode = MODE_ZOOMOUT;
							pendingMode = MODE_ZOOMOUT;
							if(scale<minScale/2)
								scale = minScale/2;
						}
						invalidate();
						startDistance = distance;
					}
					if(listener!=null)
						listener.onZoomChanged();
				}
			}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if(isImage){
				// A second finger cancels any pending tap and records the baseline distance for
				// zooming.
				tapCount = 0;
				mode = MODE_NORMAL;
				startDistance = getPointerDistance(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if(isImage)
				if (event.getPointerCount() == 2) {
					touchStartX = -1;
					touchStartY = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchStartX = -1;
				touchStartY = -1;
				// The timer is recreated for each first tap because the task cancels its own timer
				// once it runs.
				if(tapCount==1){
					upX = event.getX();
					upY = event.getY();
					if(timer==null)
						initTapTimer();
					else{
						while(timerBusy)
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						initTapTimer();
					}
					
					timer.schedule(timerTask, 200);
				}else if(tapCount==2){
					tapX = event.getX();
					tapY = event.getY();
				}
				
				// NORMAL redraws with the stored matrix unless a snap-back is pending, which needs
				// an explicit invalidate.
				mode = MODE_NORMAL;
				if (pendingMode == MODE_ZOOMOUT)
					invalidate();
				break;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * MODE_FIT makes the next draw recompute the fit, offsets and minScale for the new bitmap.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mode = MODE_FIT;
		this.bitmap = bitmap;
		invalidate();
	}

	public void setIsResDrawable(boolean bool) {
		resDrawable = bool;
	}

	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Bitmaps flagged through setIsResDrawable are not recycled here.
			if (!resDrawable) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}
	}

	public final void drawFitted(Canvas canvas) {
		if (bitmap != null) {
			matrix.reset();

			int bmWidth = bitmap.getWidth();
			int bmHeight = bitmap.getHeight();

			// A bitmap smaller than the content is enlarged to fill the tighter axis; for example,
			// 360x400 in 720x1000 gives min(2, 2.5) = 2, or 720x800, which is then centered.
			if (bmWidth <= contentWidth && bmHeight <= contentHeight) {
				float scale = Math.min(contentWidth / (bmWidth * 1f),
						contentHeight / (bmHeight * 1.0f));
				matrix.postScale(scale, scale);

				float translateY = (viewHeight - bmHeight * scale) / 2f;
				float translateX = (viewWidth - bmWidth * scale) / 2f;
				matrix.postTranslate(translateX, translateY);
				offsetY = translateY;
				offsetX = translateX;
				minScale = scale;
				this.scale = minScale;
			} else {
				// Otherwise the axis with the larger size-to-content ratio sets the scale.
				if ((long) bmWidth * contentHeight > (long) bmHeight * contentWidth){
					float scale = contentWidth / (bmWidth * 1.0f);
					matrix.postScale(scale, scale);
					float top = (viewHeight - bmHeight * scale) / 2f;
					float left = (viewWidth - bmWidth * scale) / 2f;
					matrix.postTranslate(left, top);

					offsetY = top;
					offsetX = left;
					minScale = scale;
					this.scale = minScale;
				}else {
					float scale = contentHeight / (bmHeight * 1.0f);
					matrix.postScale(scale, scale);
					float translateY = (viewHeight - bmHeight * scale) / 2f;
					float translateX = (contentWidth - bmWidth * scale) / 2;
					matrix.postTranslate(translateX, translateY);
					offsetX = translateX;
					offsetY = translateY;
					minScale = scale;
					this.scale = minScale;
				}
			}
			// This records the fitted on-screen size as the starting point for drag bounds and
			// zoom.
			bitmapWidth = bmWidth * minScale;
			bitmapHeight = bmHeight * minScale;
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	/**
	 * The current drag delta is added to the stored offsets, and the sum becomes the new offset at
	 * the current scale.
	 */
	public final void drawDragged(Canvas canvas) {
		matrix.reset();
		float left = offsetX + dragDeltaX;
		float top = offsetY + dragDeltaY;
		matrix.postScale(scale, scale);
		matrix.postTranslate(left, top);
		offsetX = left;
		offsetY = top;
		if (bitmap != null)
			canvas.drawBitmap(bitmap, matrix, null);
	}

	public final void drawZoomed(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scale, scale);

		float tempWidth = bitmap.getWidth() * scale;
		float tempHeight = bitmap.getHeight() * scale;

		float top = 0;
		float left = 0;

		// An axis that was narrower than the view stays centered; otherwise the point under the
		// pinch center stays fixed, then the result is clamped to the view edges.
		if (bitmapWidth < viewWidth)
			left = (viewWidth - tempWidth) / 2;
		else {

			// For example, offsetX -100, pinch center 300 and ratio 1.1 give -110 - 30 = -140, and
			// the bitmap point at 400 px, scaled to 440, lands back on 300.
			left = offsetX * scaleRatio + pinchCenterX * (1 - scaleRatio);

			// 处理左右偏移量
			if (left > 0)
				left = 0;
			else if (viewWidth - left > tempWidth) {
				left = viewWidth - tempWidth;
			}
		}
		if (bitmapHeight < viewHeight)
			top = (viewHeight - tempHeight) / 2;
		else {

			top = offsetY * scaleRatio + pinchCenterY * (1 - scaleRatio);

			// 处理上下偏移量
			if (top > 0)
				top = 0;
			else if (viewHeight - top > tempHeight) {
				top = viewHeight - tempHeight;
			}
		}

		matrix.postTranslate(left, top);
		offsetX = left;
		offsetY = top;
		bitmapWidth = tempWidth;
		bitmapHeight = tempHeight;

		canvas.drawBitmap(bitmap, matrix, null);
	}

	@SuppressLint({ "NewApi" })
	public final void updatePinchCenter(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		pinchCenterX = (x0 + x1) / 2f;
		pinchCenterY = (y0 + y1) / 2f;
	}

	@SuppressLint({ "NewApi" })
	public final double getPointerDistance(MotionEvent event) {
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt((x * x) + (y * y));
	}

	public int rotation = 0;

	/**
	 * The total rotation is tracked so resetRotation can undo it; on failure the view stays
	 * unchanged.
	 */
	public void rotate(int rotation) {
		Bitmap rotated = rotateBitmap(bitmap, rotation);
		if (rotated == null)
			return;
		this.rotation += rotation;
		mode = MODE_FIT;
		setImageBitmap(rotated);
	}
	
	public void resetRotation(){
		tapCount = 0;
		if(rotation!=0){
			// This rotates back by the accumulated angle and then clears it.
			Bitmap restored = rotateBitmap(bitmap, -rotation);
			if (restored == null)
				return;
			mode = MODE_FIT;
			setImageBitmap(restored);
			rotation = 0;
		}
	}

	public Bitmap rotateBitmap(Bitmap oldBitmap, int rotationAngle) {
		Matrix matrix = new Matrix();
		Bitmap finalBitmap = null;
		matrix.setRotate(rotationAngle);
		try {
			// The source is recycled only when a new bitmap object was produced; on
			// OutOfMemoryError null is returned and the source is kept.
			finalBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
			if (!oldBitmap.equals(finalBitmap) && !oldBitmap.isRecycled()) {
				oldBitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
		}
		return finalBitmap;
	}
	
	// tells single taps from double taps 200 ms after the first release
	public final void initTapTimer(){
		// On the timer thread, two presses are a double tap if the second release lies within 10
		// dp of the second press, and a zoomed image then resets to fit. More than two presses are
		// ignored. One press counts as a click when it moved less than 10 dp and was released
		// outside the top and bottom tap margins.
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				timerBusy = true;
				if(tapCount==2){
					while(tapX==-1&&tapY==-1)
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					if(Math.abs(tapX - downX) < GlobalUnit.dpToPx(getContext(), 10f)
							&& Math.abs(tapY - downY) < GlobalUnit.dpToPx(getContext(), 10f)){
						tapX = -1;
						tapY = -1;
						if(scale!=minScale){
							mode = MODE_FIT;
							scale = minScale;
							handler.sendEmptyMessage(0);	
						}
					}
					tapX = -1;
					tapY = -1;
					tapCount = 0;
				}else if(tapCount>2){
					tapCount = 0;
				}else if(tapCount==1){
					if (Math.abs(upX - downX) < GlobalUnit.dpToPx(getContext(), 10f)
							&& Math.abs(upY - downY) < GlobalUnit.dpToPx(getContext(), 10f)
							&& upY>(LayoutMetrics.tapMargin*GlobalUnit.screenHeight/1136)
							&& upY<(GlobalUnit.screenHeight-LayoutMetrics.tapMargin*GlobalUnit.screenHeight/1136)) {
						if(listener!=null&&isImage){
							handler.sendEmptyMessage(1);
							AppLog.log("@@@@@@@@@@@@~~~~~~~~~~~~~~~~~~~~~");
						}else if(upY > ((GlobalUnit.screenHeight - bitmapHeight) / 2) && upY < ((GlobalUnit.screenHeight + bitmapHeight) / 2) && upX > ((GlobalUnit.screenWidth - bitmapWidth) / 2) && upX < ((GlobalUnit.screenWidth + bitmapWidth) / 2)){
							handler.sendEmptyMessage(2);
						}
					}
					tapCount = 0;
				}
				// Cancelling ends the timer thread, which is why the next first tap builds a new
				// timer.
				timer.cancel();
				cancel();
				timerBusy = false;
			}
		};
	}
	/**
	 * This clears the press count so that no pending tap is classified.
	 */
	public void resetTapCount(){
		tapCount = 0;
	}
}
