/*
 * Signs in or signs up with a Twitter name and password. A click stores both values in fields and
 * calls switchUserByTwitter. If the server answers not_found on the create_by_twitter path,
 * onFailure retries with linkWithTwitter using the same stored values. onTwitterLinkChange then
 * sets the user name to that Twitter name, and onUserUpdate falls through to the same welcome
 * dialog as onSessionCreated. The dialog's OK button finishes the screen with RESULT_EXIT. The
 * fields are the only state shared between the click and these later callbacks.
 */
package com.garbevan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.ui.parts.GarbevanAlertDialog;

public class StartupTwitterActivity extends GarbevanActivity {
	
	/**
	 * Kept so callbacks that arrive after the click can reuse the credentials. Both are null until
	 * a click and are reset to null on every resume.
	 */
	String username;
	String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pn_signup_twitter);
		findViewById( R.id.Button01 ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username = ((EditText)findViewById( R.id.EditText01 )).getText().toString();
				password = ((EditText)findViewById( R.id.EditText02 )).getText().toString();
				garbevanController.switchUserByTwitter( username , password );
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, including the first one after onCreate. As a result, only
		// values typed and submitted since the last resume are held.
		username = null;
		password = null;
	}
	
	@Override
	public void onFailure(GarbevanNetError error) {
		// For example, a not_found code on the path /api/session/create_by_twitter means no
		// account matches yet, so the name and password are used to link instead. The same code on
		// any other path, or any other code, shows the error alert.
		if( error.uri.getPath().equals("/api/session/create_by_twitter") 
				&& error.code.equals("not_found") ) {
			garbevanController.linkWithTwitter(username, password);
		} else {
			GarbevanAlertDialog dialog = garbevanController.garbevanAlertOK(this, R.string.PN_UI_SERVERERROR_unknown_title, error.getErrorMessageForRegistration() );
			dialog.show();
		}
	}
	
	@Override
	public void onException(Exception exn) {
		
	}

	@Override
	public void onSessionCreated() {
		// This is reached both from a direct sign-in and from onUserUpdate after linking, so both
		// paths end on one dialog.
		GarbevanAlertDialog dialog = garbevanController.garbevanAlertOK(this, R.string.PN_UI_StartUp_account_welcome, R.string.PN_UI_Link_twitter_completion );
		dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setResult(UIDefine.RESULT_EXIT);
				finish();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onTwitterLinkChange() {
		// This reuses the username stored at click time, so the new account takes the Twitter
		// name.
		garbevanController.updateUserName(username);
	}

	@Override
	public void onUserUpdate() {
		// The linked account has its Twitter name: sign-up ends with the same welcome as a sign-in.
		onSessionCreated();
	}
	
}
