package com.garbevan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbevan.GarbevanActivity;
import com.garbevan.R;

/**
 * Shown to a guest after login (GarbevanController.launchRegistration). Its button opens the
 * sign-up screen; once sign-up ends there, this screen closes too.
 */
public class IntroActivity extends GarbevanActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pn_garbevan_intro);

		findViewById( R.id.Button01 ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent( IntroActivity.this, StartupActivity.class );
				startActivityForResult( intent, 0 );
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_EXIT means the sign-up screens finished the registration.
		if( resultCode == UIDefine.RESULT_EXIT ) {
			setResult(UIDefine.RESULT_EXIT);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSessionCreated() {
		// The inherited handler would start this screen again for the guest.
	}
}
