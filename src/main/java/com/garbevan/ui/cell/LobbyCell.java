/*
 * Fills a lobby row with a large icon from the cache, the lobby name and the member count.
 * isInternet decides whether the count and the friend icon are visible, but the count text is
 * written in both modes.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.CacheStorage;
import com.garbevan.Lobby;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class LobbyCell extends FrameLayout {

	private View lobbyCell;
	private Context context;
	public LobbyCell(Context aContext) {
		super(aContext);
		this.context = aContext;
		lobbyCell = View.inflate(aContext, R.layout.pn_lobby_cell, this);
	}
	
	public void setUpCell(Lobby lobby,boolean isInternet) {

		CELL_TYPE type = CELL_TYPE.LOBBY_CELL;
		Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
        
        ImageView iconView = (ImageView)lobbyCell.findViewById(R.id.ImageView01);
        ImageView friendIconView =(ImageView)lobbyCell.findViewById(R.id.ImageView02);
        TextView lobbyname = (TextView)lobbyCell.findViewById(R.id.TextView01);
        TextView memberNum = (TextView)lobbyCell.findViewById(R.id.TextView02);
        
        GarbevanController controller = GarbevanController.getInstance();
        CacheStorage cache = controller.getCacheStorage();
        // INVISIBLE rather than GONE keeps the space of the hidden views in the layout, so the row
        // keeps the same space in both modes.
        if (isInternet) {
			memberNum.setVisibility(View.VISIBLE);
			friendIconView.setVisibility(View.VISIBLE);
        }
        else {
        	memberNum.setVisibility(View.INVISIBLE);
        	friendIconView.setVisibility(View.INVISIBLE);
        }
		// The lobby image uses setBigIcon instead of setIcon, with the default lobby drawable as
		// fallback.
		CellUtil.setBigIcon(type, cache, iconView, lobby.getIconUrl(), R.drawable.pn_default_lobby_icon);
		int maxlength = 20;
		CellUtil.setText(maxlength, orientation, type, lobbyname,lobby.getName());
		CellUtil.setTextNoLimit(memberNum, String.valueOf(lobby.getMembershipsCount()));
	}
}
