/*
 * Fills a room member row from a Peer: the user's icon, flag, name, achievement progress, grade
 * and signal strength. The caller picks the fallback icon, and that choice also marks the row as
 * the current user's, because the signal indicator gets true only when the fallback is the self
 * drawable. User data comes from peer.user, signal strength comes from the Peer itself, and the
 * cache is reached through the controller singleton.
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
import com.garbevan.User;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class InternetMatchRoomMemberCell extends FrameLayout {

	View internetMatchJoinedRoomMemberCell;
	Context context;
	
	public InternetMatchRoomMemberCell(Context aContext) {
		super(aContext);
		this.context = aContext;
		internetMatchJoinedRoomMemberCell = View.inflate(aContext, R.layout.pn_internet_match_room_member_cell, this);
	}
	
	public void setup(Peer peer, int defaultIconResourcesId) {
		CELL_TYPE type = CELL_TYPE.INTERNET_MATCH_JOINED_ROOM_MEMBER_CELL;
		ImageView icon = (ImageView)internetMatchJoinedRoomMemberCell.findViewById(R.id.ImageView01);
		ImageView flag = (ImageView)internetMatchJoinedRoomMemberCell.findViewById(R.id.ImageView02);
		TextView username = (TextView)internetMatchJoinedRoomMemberCell.findViewById(R.id.TextView01);
		ImageView achievementIcon = (ImageView)internetMatchJoinedRoomMemberCell.findViewById(R.id.ImageView03);
		TextView achievementPoint = (TextView)internetMatchJoinedRoomMemberCell.findViewById(R.id.TextView02);
		
		ImageView gradeIcon = (ImageView)internetMatchJoinedRoomMemberCell.findViewById(R.id.ImageView04);
		TextView gradename = (TextView)internetMatchJoinedRoomMemberCell.findViewById(R.id.TextView03);
		TextView gradePoint = (TextView)internetMatchJoinedRoomMemberCell.findViewById(R.id.TextView04);
		ImageView signal = (ImageView)internetMatchJoinedRoomMemberCell.findViewById(R.id.ImageView05);
		
		GarbevanController controller = GarbevanController.getInstance();
		CacheStorage cache = controller.getCacheStorage();
		
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
        int orientation = config.orientation;

		User user = peer.user;
		CellUtil.setIcon(type, cache, icon, user.getIconUrl(), defaultIconResourcesId);
        CellUtil.setFlag(flag, user.getCountryCode());
		// The name limit of 15 matches the friend row.
		int maxlength = 15;
		CellUtil.setText(maxlength, orientation, type, username, user.getUsername());
		CellUtil.setAchievement(type, achievementPoint, achievementIcon, user.getAchievementPoint(),user.getAchievementTotal());
		// The user's grade point is converted with String.valueOf before it reaches setGrade,
		// whereas the friend and game cells pass their grade point directly.
		CellUtil.setGrade(orientation, type, gradename, gradePoint, gradeIcon, user.isGradeEnabled(), user.getGradeName(),String.valueOf(user.getGradePoint()),false);
		// For example, setup(peer, R.drawable.pn_default_self_icon) passes true here; any other
		// default icon passes false.
		CellUtil.setSignal(signal, peer.speedLevel, defaultIconResourcesId == R.drawable.pn_default_self_icon);
	}
}
