/*
 * Header for a joined room that shows how many members it holds out of its capacity, with a button
 * the caller wires up through getJoinButton.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class InternetMatchJoinedRoomHeaderCell extends FrameLayout {
	
	View internetMatchJoinedRoomHeaderCell;
	
	public InternetMatchJoinedRoomHeaderCell(Context c) {
		super(c);
		internetMatchJoinedRoomHeaderCell = View.inflate(c, R.layout.pn_internet_match_joined_room_header_cell, this);
	}
	
	public void setup(int memberNum, int maxNum) {
		CELL_TYPE type = CELL_TYPE.INTERNET_MATCH_JOINED_ROOM_HEADER_CELL;
		TextView memberNumText = (TextView)internetMatchJoinedRoomHeaderCell.findViewById(R.id.TextView01);
		// Formatted as memberNum/maxNum exactly as given; for example, setup(2, 4) shows 2/4.
		CellUtil.setTextNoLimit(memberNumText, String.format("%d/%d", memberNum, maxNum));
	}
	
	/**
	 * Looked up fresh on each call; the button is part of the inflated header layout.
	 */
	public Button getJoinButton() {
		return (Button)internetMatchJoinedRoomHeaderCell.findViewById(R.id.Button01);
	}
}
