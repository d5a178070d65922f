/*
 * Header row for the room list that inflates its layout and exposes its button, leaving click
 * handling to the caller.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garbevan.R;

public class InternetMatchFindRoomHeaderCell extends FrameLayout {
	private Context mContext;
	private View internetMatchFindRoomHeader;
	public InternetMatchFindRoomHeaderCell(Context aContext) {
		super(aContext);
		this.mContext = aContext;
		internetMatchFindRoomHeader = View.inflate(mContext, R.layout.pn_internet_match_find_room_header_cell, this);
	}
	
	public void setup() {
		
	}
	
	/**
	 * Looks the button up on every call instead of caching it; callers attach their listeners to
	 * the returned view.
	 */
	public Button getButton() {
		return (Button)internetMatchFindRoomHeader.findViewById(R.id.Button01);
	}
}
