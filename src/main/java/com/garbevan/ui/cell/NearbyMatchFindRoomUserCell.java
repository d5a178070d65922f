/*
 * Nearby room row that shows only the room name; setup writes it through CellUtil.setTextNoLimit
 * and returns the cell so creation and setup can be chained.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;

public class NearbyMatchFindRoomUserCell extends FrameLayout {

	private View subView;
	private Context mContext;

	public NearbyMatchFindRoomUserCell(Context aContext) {
		super(aContext);
		mContext = aContext;
		subView = inflate(aContext, R.layout.pn_nearby_match_find_room_user_cell, this);
	}
	
	public NearbyMatchFindRoomUserCell setup(String roomname) {
		// The text view is searched under the inflated view, which is this frame because the
		// layout was attached to it.
		TextView roomnameView = (TextView)subView.findViewById(R.id.TextView01);
		CellUtil.setTextNoLimit(roomnameView, roomname);
		return this;
	}

}
