/*
 * Builds a grid of three square buttons for quick match, rooms and create room from the parallel
 * arrays images, labels and classes. Each button carries an Intent for its screen as its tag, and
 * onClick starts whatever Intent the clicked view holds. CellUtil.setupTable lays out the grid
 * with two columns in portrait or three in landscape, over a background bitmap.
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

/**
 *
 * Internet match activity
 *
 * @hide
 */
public class InternetMatchActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setGarbevanContent(R.layout.pn_dashboard);
		setGarbevanTitle(getString(R.string.PN_UI_Internet_Match));

		ArrayList<View> allButtons = new ArrayList<View>();
		// The bound of 3 must equal the length of images, labels and classes, because entry i of
		// each array describes the same button.
		for ( int i = 0 ; i <3 ; i++ ) {
			View button = View.inflate(this, R.layout.pn_square_button, null);
			((ImageView) button.findViewById(R.id.PNButtonImageView))
					.setImageResource(images[i]);
			((ImageView) button.findViewById(R.id.ImageView02))
					.setVisibility(View.INVISIBLE);
			((TextView) button.findViewById(R.id.TextView01))
					.setText(labels[i]);
			button.findViewById(R.id.ImageButton01).setEnabled(true);
			button.findViewById(R.id.ImageButton01).setOnClickListener(this);
			// The Intent stored as the tag is read back by onClick.
			button.findViewById(R.id.ImageButton01)
				.setTag(new Intent(this, classes[i]));
			allButtons.add(button);
		}

		ArrayList<View> buttons = new ArrayList<View>();
		for (int i=0; i<allButtons.size(); i++) {
			buttons.add(allButtons.get(i));
		}
		TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayout01);

		// The orientation is read only here in onCreate, so the column count is fixed for the life
		// of this instance.
		int columns = 2;  // Portrait
		if (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			columns = 3;  // Landscape
		}

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pn_button_background_image_button);
		CellUtil.setupTable(this, buttons, tableLayout, columns, bmp );
	}

	private static final int[] images = new int[] {
		R.drawable.pn_quick_match_button,
		R.drawable.pn_find_room_button,
		R.drawable.pn_create_room_button
	};

	private static final int[] labels = new int[] {
		R.string.PN_UI_MENU_Quick_Match,
		R.string.PN_UI_MENU_Rooms,
		R.string.PN_UI_MENU_Create_Room,
	};


	/**
	 * This array must stay in the same order as images and labels.
	 */
	private static final Class[] classes = new Class[] {
		QuickMatchActivity.class,
		InternetMatchFindRoomActivity.class,
		InternetMatchCreateRoomActivity.class,
	};

	/**
	 * Only the ImageButton01 views register this listener, and each one carries an Intent tag, so
	 * the cast matches every view that reaches here.
	 */
	public void onClick(View v) {
		startActivityForGarbevan((Intent)v.getTag());
	}
}
