/*
 * A TextView whose background follows a checked flag: setChecked picks a tick or switch drawable
 * by style, and toggle flips the flag and then reuses setChecked. Style must be set before
 * setChecked for anything to change; at the default style 0 the list background colour from the
 * constructor stays.
 */
package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

public class UICHTextView extends TextView{
	public int tickOnRes;
	public int tickOffRes;
	
	public int switchOpenRes;
	public int switchCloseRes;
	public boolean checked;
	
	//2 tick; 3 switch; other values leave the background unchanged
	public int style;
	
	

	public UICHTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tickOnRes = R.drawable.tick_on;
		tickOffRes = R.drawable.tick_off;
		
		switchOpenRes = R.drawable.switch_open;
		switchCloseRes = R.drawable.switch_close;
		checked = false;
		style = 0;
		setBackgroundColor(context.getResources().getColor(R.color.common_list_bg));
	}
	/**
	 * With style 2 a true flag shows tickOnRes and false shows tickOffRes; style 3 maps the same
	 * way to switchOpenRes and switchCloseRes.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checked){
			if (style == 2){
				setBackgroundResource(tickOnRes);
			}else if(style == 3){
				setBackgroundResource(switchOpenRes);
			}
		}else{
			if (style == 2){
				setBackgroundResource(tickOffRes);
			}else if(style == 3){
				setBackgroundResource(switchCloseRes);
			}
		}
	}
	
	public void toggle(){
		checked = !checked;
		// Going through setChecked keeps the background in step with the flipped flag.
		setChecked(checked);
	}
	
}
