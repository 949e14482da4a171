/*
 * A view showing wifi state as a background drawable that onDraw chooses from online, status and
 * connecting. While connecting, a Handler-driven ticker steps frameIndex through 0 to 3 and
 * invalidates on each step, so onDraw shows frameIcons[frameIndex]. startAnimation must run first,
 * since it fills frameIcons and onlineIcon; onAttachedToWindow restarts the ticker only once
 * onlineIcon is nonzero, and detaching removes pending ticks. setWifiState stores the three values
 * and asks for a redraw.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.comelitgroup.tvtappandroid.R;

public class WifiAnimationView extends View {

	public Handler handler = new Handler();
	public int frameIndex;
	/* 连接状态描述 */
	public boolean online = false;
	public boolean connecting = false;
	public int status = -1;

	public Runnable frameTicker = new Runnable() {
		@Override
		public void run() {
			frameIndex++;
			// Wraps back to 0, so frames run 1, 2, 3, 0, 1 and so on.
			if (frameIndex > 3) {
				frameIndex = 0;
			}
			invalidate();
			// Index 3 holds the offline icon for 1500 ms and the others hold 500 ms each, so one
			// cycle lasts 3 s (3 × 500 + 1500).
			if (3 == frameIndex) {
				handler.postDelayed(this, 1500);
			} else {
				handler.postDelayed(this, 500);
			}
		}
	};

	/* 背景图 */
	public int[] frameIcons = null;
	public int onlineIcon = 0;

	public WifiAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Paint paint = new Paint();
		frameIcons = new int[4];
	}

	public void startAnimation() {
		frameIcons[0] = R.drawable.device_wifi_connect_1;
		frameIcons[1] = R.drawable.device_wifi_connect_2;
		frameIcons[2] = R.drawable.device_wifi_connect_3;
		frameIcons[3] = R.drawable.device_wifi_offline;
		onlineIcon = R.drawable.device_wifi_online;
		// Removing first stops a second posted ticker from running alongside and speeding up the
		// frame changes.
		handler.removeCallbacks(frameTicker);
		handler.postDelayed(frameTicker, 500);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (0 != onlineIcon) {
			handler.removeCallbacks(frameTicker);
			handler.postDelayed(frameTicker, 500);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(frameTicker);
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (true == online) {
			setBackgroundResource(onlineIcon);
		} else {
			// When offline, status 2 shows the red icon whatever connecting says.
			if (2 == status) {
				setBackgroundResource(R.drawable.device_wifi_offline_red);
			} else {
				if (false == connecting) {
					setBackgroundResource(R.drawable.device_wifi_offline);
				} else {
					// Entries stay zero until startAnimation fills them.
					setBackgroundResource(frameIcons[frameIndex]);
				}
			}
		}
	}

	public void setWifiState(boolean online, boolean connecting, int status) {
		this.status = status;
		this.online = online;
		this.connecting = connecting;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false declines every touch, so events pass on to other views.
		return false;
	}

}
