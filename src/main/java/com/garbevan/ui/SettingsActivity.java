/*
 * Builds the settings dashboard as a grid of square buttons. Three parallel arrays give each
 * button its image, label and target activity by index. Five buttons are inflated, but only four
 * are shown: the secure-account or edit-account button is chosen by whether the current user is
 * secured. Each button carries its Intent in its tag, and the shared click handler starts that
 * Intent.
 */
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

import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * images, labels and classes must keep the same order and length, because onCreate reads all
	 * three with one index.
	 */
	private static final int[] images = new int[] {
		R.drawable.pn_link_with_twitter_button,
		R.drawable.pn_secure_account_button,
		R.drawable.pn_switch_account_button,
		R.drawable.pn_edit_handle_button,
		R.drawable.pn_edit_account_button,
	};
	
	private static final int[] labels = new int[] {
		R.string.PN_UI_MENU_Link_With_Twitter,
		R.string.PN_UI_MENU_Secure_Account,
		R.string.PN_UI_MENU_Switch_Account,
		R.string.PN_UI_MENU_Edit_Profile,
		R.string.PN_UI_MENU_Edit_Account,
	};
	
	@SuppressWarnings("unchecked")
	private static final Class[] classes = new Class[] {
		LinkWithTwitterActivity.class,
		SecureAccountActivity.class,
		SwitchAccountActivity.class,
		EditProfileActivity.class,
		SecureAccountActivity.class,
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGarbevanTitle(R.string.PN_UI_Settings);

		setGarbevanContent(R.layout.pn_dashboard);
		
		ArrayList<View> allButtons = new ArrayList<View>();
		// The bound 5 matches the array length, and a shorter array would throw at images[i].
		for (int i = 0; i < 5; i++) {
			View button = View.inflate(this, R.layout.pn_square_button, null);
			((ImageView) button.findViewById(R.id.PNButtonImageView)).setImageResource(images[i]);
			((ImageView) button.findViewById(R.id.ImageView02)).setVisibility(View.INVISIBLE);
			((TextView) button.findViewById(R.id.TextView01)).setText(labels[i]);
			button.findViewById(R.id.ImageButton01).setEnabled(true);
			button.findViewById(R.id.ImageButton01).setOnClickListener(this);
			// The Intent is stored in the tag so the shared onClick can start it without knowing
			// which button was pressed.
			button.findViewById(R.id.ImageButton01).setTag(new Intent(this, classes[i]));
			allButtons.add(button);
		}

		ArrayList<View> buttons = new ArrayList<View>();
		buttons.add(allButtons.get(0));
		// Exactly one of the two account buttons is shown: index 4, edit account, for a secured
		// user, otherwise index 1, secure account.
		buttons.add(allButtons.get(garbevanController.getCurrentUser().isSecured() ? 4 : 1));
		buttons.add(allButtons.get(2));
		buttons.add(allButtons.get(3));
		TableLayout tableLayout = ((TableLayout)findViewById(R.id.TableLayout01));
		// Three columns in landscape and two otherwise, so the four buttons fill a 3+1 or a 2+2
		// grid.
		int colum = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pn_button_background_image_button);
		CellUtil.setupTable(this, buttons, tableLayout, colum, bmp);
	}




	public void onClick(View v) {
		// Every view with this listener carries an Intent tag set in onCreate, so the cast holds.
		startActivityForGarbevan((Intent) v.getTag());
	}
}
