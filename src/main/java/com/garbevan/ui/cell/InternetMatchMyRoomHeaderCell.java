/*
 * Header for the user's own room: it inflates its layout, and setup writes the member count as
 * memberNum/maxNum, so one member in a room of four shows 1/4.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class InternetMatchMyRoomHeaderCell extends FrameLayout {
	
	View internetMatchJoinedMyRoomHeaderCell;
	
	public InternetMatchMyRoomHeaderCell(Context c) {
		super(c);
		// Inflated into this frame, so the stored view is the frame itself.
		internetMatchJoinedMyRoomHeaderCell = View.inflate(c, R.layout.pn_internet_match_my_room_header_cell, this);
	}
	
	public void setup(int memberNum, int maxNum) {
		CELL_TYPE type = CELL_TYPE.INTERNET_MATCH_JOINED_ROOM_HEADER_CELL;
		TextView memberNumText = (TextView)internetMatchJoinedMyRoomHeaderCell.findViewById(R.id.TextView01);
		CellUtil.setTextNoLimit(memberNumText, String.format("%d/%d", memberNum, maxNum));
	}
}
