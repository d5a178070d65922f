/*
 * Shows one user in a nearby-match room as a row whose layout is inflated into the cell itself.
 * After construction, `setup` fills that row from a `User`: icon, name, achievement, grade and
 * country flag. The icon's fallback image depends on whether the user is the controller's current
 * user. `setup` returns the cell so creation and filling can be chained.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.ui.util.CellUtil;

public class NearbyMatchJoinedRoomUserCell extends FrameLayout {

	View subView;
    Context mContext;

    public NearbyMatchJoinedRoomUserCell(Context context) {
        super(context);
        mContext = context;

        // With `this` as root, the layout is attached to the cell and `View.inflate` returns that
        // root, so `subView` is the cell itself and lookups search its attached children.
        subView = View.inflate(context, R.layout.pn_nearby_match_joined_room_user_cell, this);
    }
    
    /**
     * Must run after the constructor, because every view is found through `subView`; the
     * orientation is read on each call, so calling it again after a rotation passes the new value
     * to `CellUtil`.
     */
    public NearbyMatchJoinedRoomUserCell setup(User user) {
    	int defaultIcon;
    	
    	CellUtil.CELL_TYPE cellType = CellUtil.CELL_TYPE.NEARBY_MATCH_JOINED_USER_CELL;
    	
    	Configuration config = mContext.getResources().getConfiguration();
		int orientation = config.orientation;
		
    	GarbevanController controller = GarbevanController.getInstance();

		ImageView icon          = (ImageView) subView.findViewById(R.id.ImageView01);
		// Only the fallback image differs: the current user's row falls back to the self icon and
		// any other row to the generic user icon, while the same icon URL is requested in both
		// cases.
		if (user.getUsername().equals(controller.getCurrentUser().getUsername())) {
			defaultIcon = R.drawable.pn_default_self_icon;
		}
		else {
			defaultIcon = R.drawable.pn_default_user_icon;
		}
		controller.getCacheStorage().setIcon(icon, user.getIconUrl(), defaultIcon);

		TextView name           = (TextView)  subView.findViewById(R.id.TextView01);
		int maxlenght;
		// This limit goes to `CellUtil.setText` together with orientation and cell type;
		// `ScoreCell` passes the same 15.
		maxlenght = 15;
		CellUtil.setText(maxlenght, orientation, cellType, name, user.getUsername());
		
		CellUtil.setAchievement(cellType,
				(TextView) subView.findViewById(R.id.TextView02),
				(ImageView) subView.findViewById(R.id.ImageView03),
				user.getAchievementPoint(), user.getAchievementTotal());
		
		// The grade point is turned into a string before the call, and the last argument is
		// `false`, where `ScoreCell`'s grade mode passes `true` to the same method.
		CellUtil.setGrade(orientation, cellType,
				(TextView) subView.findViewById(R.id.TextView03),
				(TextView) subView.findViewById(R.id.TextView04),
				(ImageView) subView.findViewById(R.id.ImageView04),
				user.isGradeEnabled(), user.getGradeName(),
				String.valueOf(user.getGradePoint()), false);
		
		CellUtil.setFlag((ImageView) subView.findViewById(R.id.ImageView05),
				user.getCountryCode());

		return this;
    }
}
