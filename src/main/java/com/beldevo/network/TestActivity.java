package com.beldevo.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.comelitgroup.tvtappandroid.R;

import unnamed.GlobalUnit;
import unnamed.BaseActivity;

public class TestActivity extends BaseActivity 
{
	public AbsoluteLayout rootLayout = null;
	public View bottomBar = null;
	
    /**
     * Opens the screen; from a context that is not an activity it opens in a new task.
     */
    public static void launch(Context context) 
    {
        Intent intent = new Intent(context, TestActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(rootLayout == null)
		{
			rootLayout = new AbsoluteLayout(this);
	
			rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
			rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));

			View leftsideBtnView = View.inflate(this, R.layout.add_land_left_on_vedio_layout, null);
			// Half the screen in each direction, placed at y = screenHeight/2. On 1280x720 that is
			// 640x360 at (0, 360).
			leftsideBtnView.setLayoutParams(new AbsoluteLayout.LayoutParams(GlobalUnit.screenWidth/2, GlobalUnit.screenHeight/2, 0, GlobalUnit.screenHeight/2));
			rootLayout.addView(leftsideBtnView);
	
			setContentView(rootLayout);
		}
	}
	
	@Override
	public void onConfigChanged(boolean isLandscape, Configuration newConfig) {
		// Landscape shows one bottom bar, 44 dp tall with its top 100 dp above screenHeight; at 2 px
		// per dp and a 720 px height, that is 88 px at y = 520. A new one replaces the old one.
		if (bottomBar != null) {
			rootLayout.removeView(bottomBar);
			bottomBar = null;
		}
		if(isLandscape)
		{
			View landsfeBottomBarView = View.inflate(this, R.layout.main_landscape_bottom_layout, null);
			landsfeBottomBarView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, GlobalUnit.dpToPx(this, 44f), 0,((GlobalUnit.screenHeight - GlobalUnit.dpToPx(this, 100f)))));
			rootLayout.addView(landsfeBottomBarView);
			bottomBar = landsfeBottomBarView;
		}
	}
}
