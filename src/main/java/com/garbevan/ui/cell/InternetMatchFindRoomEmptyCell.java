/*
 * Static row that only inflates the find-room empty layout into the frame and has no data or setup
 * method.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garbevan.R;

public class InternetMatchFindRoomEmptyCell extends FrameLayout {

	private View internetMatchFindRoomEmptyCell;
	public InternetMatchFindRoomEmptyCell(Context aContext) {
		super(aContext);
		internetMatchFindRoomEmptyCell = View.inflate(aContext, R.layout.pn_internet_match_find_room_empty_cell, this);
	}

}
