/*
 * Fills a room row from a Room: the host's avatar and flag, the room name, a signal indicator and
 * a members-over-capacity count. The host is found by scanning the room's members for the one
 * whose user name equals the room's host name, and that User supplies the icon and country. Unlike
 * the friend and game cells, it reaches the cache through the controller singleton rather than a
 * constructor argument.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.CacheStorage;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class InternetMatchFindRoomUserCell extends FrameLayout {

	private View internetMatchFindRoomUserCell;
	private Context mContext;
	
	public InternetMatchFindRoomUserCell(Context aContext) {
		super(aContext);
		mContext = aContext;
		internetMatchFindRoomUserCell = View.inflate(mContext, R.layout.pn_internet_match_find_room_user_cell, this);
	}
	
	public void setup(Room room) {
		CELL_TYPE type = CELL_TYPE.INTERNET_MATCH_FIND_ROOM_USER_CELL;
		ImageView avatar = (ImageView)findViewById(R.id.ImageView01);
		ImageView flag = (ImageView)findViewById(R.id.ImageView02);
		TextView roomname = (TextView)findViewById(R.id.TextView01);
		TextView roomnum = (TextView)findViewById(R.id.TextView02);
		ImageView signal = (ImageView)findViewById(R.id.ImageView05);
		
		Resources resources = mContext.getResources();
		Configuration config = resources.getConfiguration();
        int orientation = config.orientation;
        
        GarbevanController controller = GarbevanController.getInstance();
        CacheStorage cache = controller.getCacheStorage();
        
        User hostuser = null;
        String hostname = room.getHostName();
        // The first match wins; the loop stops as soon as a member's user name equals the host
        // name.
        for (Peer member : room.getRoomMembers()) {
        	if (member.user.getUsername().equals(hostname)) {
        		hostuser = member.user;
        		break;
        	}
        }
        CellUtil.setIcon(type, cache, avatar, hostuser.getIconUrl(), R.drawable.pn_default_user_icon);
        CellUtil.setFlag(flag, hostuser.getCountryCode());
        int maxlength = 20;
		CellUtil.setText(maxlength, orientation, type, roomname, room.getRoomName());
		// The final false is the flag that the member cell sets to true only for the current
		// user's own row.
		CellUtil.setSignal(signal, room.speedLevel, false);
		// Shows members over capacity; for example, 3 members in a room of 4 shows 3/4.
		CellUtil.setTextNoLimit(roomnum, String.format("%d/%d", room.getRoomMembers().size(), room.getMaxMemberNum()) );
	}
}
