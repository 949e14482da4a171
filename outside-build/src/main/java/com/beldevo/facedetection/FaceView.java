/*
 * Draws an outline over the live image for each face the camera reports. setFaces stores the array
 * and requests a redraw. On each pass onDraw rebuilds the transform from the controller's camera
 * id, display orientation and the view size. It then maps every face rectangle through that
 * transform and strokes it with the yellow paint.
 */
package com.beldevo.facedetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.comelitgroup.tvtappandroid.R;

import unnamed.CameraController;
import unnamed.CameraUtil;

// COMMENT: this class shows face position on the live image
public class FaceView extends ImageView {
	/**
	 * Reused for every face on every draw, so onDraw allocates no rectangles.
	 */
	public RectF faceRect;
	public Matrix matrix;
	public Paint paint;
	public Camera.Face[] faces;
	
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		faceRect = new RectF();
		matrix = new Matrix();
		
		initPaint();
		
		getResources().getDrawable(R.drawable.ic_face_find_2);
	}
	
	public final void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
		// Must follow setColor, which sets alpha from the colour (opaque yellow); 180 of 255
		// leaves the outline about 70% opaque.
		paint.setAlpha(180);
	}
	
	/**
	 * Zero both when no array was set and when an empty one was.
	 */
	public int getFacesLength() {
		if (faces != null) {
			return faces.length;
		}
		
		return 0;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (faces == null || faces.length < 1) {
			return;
		}
		
		// The front camera's picture is mirrored, so the transform must flip it to match what the
		// user sees.
		boolean mirror = (CameraController.getInstance().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraUtil.prepareMatrix(matrix, mirror, CameraController.getInstance().getDisplayOrientation(), getWidth(), getHeight());
		
		canvas.save();
		matrix.postRotate(0);
		canvas.rotate(0);
		
		for (int index = 0; index < faces.length; index++) {
			// mapRect overwrites its argument, so the rectangle is reloaded from each face before
			// mapping.
			faceRect.set(faces[index].rect);
			
			matrix.mapRect(faceRect);
			
			canvas.drawRect(faceRect, paint);
		}
		
		canvas.restore();
		
		super.onDraw(canvas);
	}
	
	public void setFaces(Camera.Face[] faces) {
		// A null or empty array makes the next draw show no outlines.
		this.faces = faces;

		invalidate();
	}
}
