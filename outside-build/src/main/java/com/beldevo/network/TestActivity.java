package com.beldevo.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.comelitgroup.tvtappandroid.R;

import unnamed.DensityUtil;
import unnamed.DisplayUtil;
import unnamed.BaseActivity;

public class TestActivity extends BaseActivity 
{
	public AbsoluteLayout rootLayout = null;
	
    /**
     * Empty: calling this starts nothing.
     */
    public static void launch(Context context) 
    {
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
			// Half the screen in each direction, placed at y = screenWidth/2. On 1280x720 that is
			// 640x360 at (0, 640).
			leftsideBtnView.setLayoutParams(new AbsoluteLayout.LayoutParams(DisplayUtil.screenWidth/2, DisplayUtil.screenHeight/2, 0, DisplayUtil.screenWidth/2));
			rootLayout.addView(leftsideBtnView);
	
			setContentView(rootLayout);
		}
	}
	
	@Override
	public void onConfigChanged(boolean isLandscape, Configuration newConfig) {
		// Every change into landscape inflates and adds another bottom bar. It is 44 dp tall with
		// its top 100 dp above screenHeight; at 2 px per dp and a 720 px height, that is 88 px at
		// y = 520.
		if(isLandscape)
		{
			View landsfeBottomBarView = View.inflate(this, R.layout.main_landscape_bottom_layout, null);
			landsfeBottomBarView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 44f), 0,((DisplayUtil.screenHeight - DensityUtil.dp2px(this, 100f)))));
			rootLayout.addView(landsfeBottomBarView);
		}
	}
}
