/*
 * Builds one tab of a segmented strip by inflating the tab layout as this frame's only child. The
 * background and padding of that child depend on the tab's position. `setText` sets the label and
 * returns the tab for chaining.
 */
package com.garbevan.ui.parts;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.R;

public class GarbevanTab extends FrameLayout {

	TextView textView;
	
	public GarbevanTab(Context context, TabPosition position) {
		super(context);
		
		// Because the inflation has no root, `view` is the inflated layout itself and becomes a
		// child through `addView`, so the background and padding below apply to that child.
		View view = View.inflate(context, R.layout.pn_friends_tab, null);
		addView(view);
		
		switch(position) {
		case Center:
			view.setBackgroundResource(R.drawable.pn_friends_cell_background);
			break;
		case Left:
			view.setBackgroundResource(R.drawable.pn_left_separate_button);
			// The outer edge tabs get 10 px of padding on their outer side, since `setPadding`
			// takes pixels; Center gets none.
			view.setPadding(10, 0, 0, 0);
			break;
		case Right:
			view.setBackgroundResource(R.drawable.pn_right_separate_button);
			view.setPadding(0, 0, 10, 0);
			break;
			
		}
		
		textView = (TextView)view.findViewById(R.id.TextView01);
		
	}
	
	public GarbevanTab setText(String text) {
		textView.setText(text);
		return this;
	}
	
	/***************************************
	 * Static
	 ***************************************/
	public static enum TabPosition {
		Center,
		Left,
		Right
	}
	
}
