/*
 * Header above the lobby list that shows the count passed to setUpCell as plain text; for example,
 * 12 shows 12.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;

public class LobbyHeaderCell extends FrameLayout {

	private View lobbyHeaderCell;
	private Context context;
	public LobbyHeaderCell(Context aContext) {
		super(aContext);
		this.context = aContext;
		lobbyHeaderCell = View.inflate(aContext, R.layout.pn_lobby_header_cell, this);
	}
	
	public void setUpCell(int lobbyNum) {
		// Looked up on the frame itself, because the layout was inflated into it.
		TextView num = (TextView)findViewById(R.id.TextView10);
		CellUtil.setTextNoLimit(num, String.valueOf(lobbyNum));
	}
}
