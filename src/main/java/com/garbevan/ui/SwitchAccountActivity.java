/*
 * Settings screen with two buttons that both open DoSwitchAccountActivity for a result, using
 * request code 0. No onActivityResult is overridden here, so whatever comes back is left to the
 * superclass.
 */
package com.garbevan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbevan.R;

public class SwitchAccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and body go through BaseActivity helpers instead of setContentView, so the
		// layout sits inside the base screen's frame.
		setGarbevanTitle( R.string.PN_UI_Switch_Account );
		setGarbevanContent( R.layout.pn_settings_switch_account );
		
		findViewById( R.id.PNTwitterButton ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons open DoSwitchAccountActivity; only the "service" extra, "twitter"
				// here or "garbevan" below, tells it which account type to switch to.
				Intent intent = new Intent( SwitchAccountActivity.this, DoSwitchAccountActivity.class );
				intent.putExtra( "service", "twitter" );
				// Both buttons use request code 0, so a result cannot tell which service was
				// chosen.
				startActivityForResult(intent, 0);
			}
		});
		
		findViewById( R.id.PNGarbevanButton ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( SwitchAccountActivity.this, DoSwitchAccountActivity.class );
				intent.putExtra( "service", "garbevan" );
				startActivityForResult(intent, 0);
			}
		});
	}
}
