/*
 * Works like the friend load-more row but is inflated from the rank layout: setUpCell shows the
 * string resource named by the caller's id.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class LoadMoreRankCell extends FrameLayout {
	
	private View loadMoreCell;
	
	public LoadMoreRankCell(Context aContext) {
		super(aContext);
		loadMoreCell = View.inflate(aContext, R.layout.pn_load_more_rank_cell, this);
	}
	
	/**
	 * The id is resolved through this view's resources, so an id that is not a string resource
	 * throws instead of showing text.
	 */
	public void setUpCell(int string_id) {
		CELL_TYPE type = CELL_TYPE.LOADMORE_RANK_CELL;
		TextView loadMoreText = (TextView)loadMoreCell.findViewById(R.id.TextView01);
		CellUtil.setTextNoLimit(loadMoreText, getResources().getString(string_id));
	}
}
