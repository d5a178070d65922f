package com.garbevan.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garbevan.Config;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;

import java.util.ArrayList;

/**
 *
 * Network battle menu: internet match and nearby match, each where the config enables it.
 *
 * @hide
 */
public class NetworkBattleActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setGarbevanContent(R.layout.pn_dashboard);
		setGarbevanTitle(getString(R.string.PN_UI_Network_Battle));

		Config config = garbevanController.getConfig();
		ArrayList<View> buttons = new ArrayList<View>();
		if ( config.isInternetMatchEnabled() ) {
			// Internet rooms need a session, so the button is locked while logged out, as the
			// dashboard's are.
			boolean isLogin = garbevanController.isLogin();
			buttons.add(newButton(R.drawable.pn_internet_match_button, R.string.PN_UI_Internet_Match,
					newIntentFor(GarbevanController.ActivityName.InternetMatch), isLogin));
		}
		if ( config.isNearbyMatchEnabled() ) {
			buttons.add(newButton(R.drawable.pn_nearby_match_button, R.string.PN_UI_Nearby_Match,
					new Intent(this, LobbyActivity.class).putExtra("isInternet", false), true));
		}
		TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayout01);

		int columns = 2;  // Portrait
		if (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			columns = 3;  // Landscape
		}

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pn_button_background_image_button);
		CellUtil.setupTable(this, buttons, tableLayout, columns, bmp );
	}

	/**
	 * The button carries its Intent as its tag, and onClick starts it.
	 */
	private View newButton(int image, int label, Intent intent, boolean enabled) {
		View button = View.inflate(this, R.layout.pn_square_button, null);
		((ImageView) button.findViewById(R.id.PNButtonImageView))
				.setImageResource(image);
		((ImageView) button.findViewById(R.id.ImageView02))
				.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
		((TextView) button.findViewById(R.id.TextView01))
				.setText(label);
		button.findViewById(R.id.ImageButton01).setEnabled(enabled);
		button.findViewById(R.id.ImageButton01).setOnClickListener(this);
		button.findViewById(R.id.ImageButton01).setTag(intent);
		return button;
	}

	public void onClick(View v) {
		startActivityForGarbevan((Intent)v.getTag());
	}
}
