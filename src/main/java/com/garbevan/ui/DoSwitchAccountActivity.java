/*
 * Signs the player into a different account through a Twitter or Garbevan sign-in form, picked by
 * the intent's "service" extra. Pressing submit goes straight to onDismiss when the current user
 * is secured. Otherwise it first shows an OK/Cancel warning, and a cancel of that warning sets
 * mCanceled so the dismiss that follows does nothing. onDismiss reads the two edit fields, shows
 * progress and asks the network layer to switch user. onSessionCreated and onFailure close that
 * progress, and onFailure turns known error codes into specific alerts.
 */
package com.garbevan.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garbevan.Config;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.ui.parts.GarbevanAlertDialog;

/**
 *
 * Account switching activity
 *
 * @hide
 */
public class DoSwitchAccountActivity extends BaseActivity implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

	/**
	 * Holds the "service" extra; with null or any other value, onDismiss starts no switch.
	 */
	private String mService;
	/**
	 * Set by onCancel and checked by onDismiss, so a canceled warning ends without a switch.
	 */
	private boolean mCanceled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGarbevanTitle(R.string.PN_UI_Switch_Account);
		// Only "twitter" and "garbevan" pick a sign-in layout, and onDismiss acts only on these two
		// values as well.
		mService = getIntent().getStringExtra("service");
		if ("twitter".equals(mService)) {
			setGarbevanContent(R.layout.pn_signin_with_twitter);
		}
		if ("garbevan".equals(mService)) {
			setGarbevanContent(R.layout.pn_signin_with_garbevan);
			findViewById(R.id.PNPasswordReminderButton).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.SWITCHACCOUNT_FORGET_SITE_ADDR));
					startActivity(intent);
				}
			});
		}

		findViewById(R.id.PNSubmitButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A secured user skips the warning; the null dialog is fine because onDismiss
				// never reads its argument.
				if (garbevanController.getCurrentUser().isSecured()) {
					onDismiss(null);
				} else {
					// Reset before each warning so a cancel of an earlier warning cannot block
					// this one.
					mCanceled = false;
					GarbevanAlertDialog dialog = garbevanController.garbevanAlertOKCancel(DoSwitchAccountActivity.this,R.string.PN_UI_Switch_Account, R.string.PN_UI_Switch_account_not_secured_information);
					// Android calls the cancel listener before the dismiss listener when a dialog
					// is canceled, so onDismiss already sees mCanceled set to true.
					dialog.setOnDismissListener(DoSwitchAccountActivity.this);
					dialog.setOnCancelListener(DoSwitchAccountActivity.this);
					dialog.show();
				}
			}
		});

	}

	@Override
	public void onSessionCreated() {
		super.onSessionCreated();
		closeProgress();
	}

	@Override
	public void onFailure(GarbevanNetError error) {
		closeProgress();
		int message = getErrorMessage(error);
		// -1 means no screen-specific message exists, so the base class handles the error.
		if (message == -1) {
			super.onFailure(error);
		} else {
			garbevanController.garbevanAlertOK(this, R.string.PN_UI_Switch_Account, message).show();
		}
	}

	/**
	 * Maps three error codes to this screen's string resources, for example "not_found" to the
	 * not-linked Twitter account message. Any other code falls back to the error's own message id,
	 * which may be -1.
	 */
	int getErrorMessage(GarbevanNetError error) {
		if ("missing_parameter".equals(error.code)) {
			return R.string.PN_UI_Validation_check_Empty;
		} else if ("invalid_credentials".equals(error.code)) {
			return R.string.PN_UI_Link_twitter_invalid_credentials;
		} else if ("not_found".equals(error.code)) {
			return R.string.PN_UI_Switch_account_not_linked_twitter_account;
		} else {
			return error.getErrorMessage();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mCanceled = true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!mCanceled) {
			if ("twitter".equals(mService)) {
				// Both sign-in layouts use the same PNAccountEdit and PNPasswordEdit ids, so the
				// two branches read the fields the same way.
				String username = ((EditText) findViewById(R.id.PNAccountEdit)).getText().toString();
				String password = ((EditText) findViewById(R.id.PNPasswordEdit)).getText().toString();
				showProgress();
				getGarbevanNet().switchUserByTwitter(username, password);
			} else if ("garbevan".equals(mService)) {
				String username = ((EditText) findViewById(R.id.PNAccountEdit)).getText().toString();
				String password = ((EditText) findViewById(R.id.PNPasswordEdit)).getText().toString();
				showProgress();
				getGarbevanNet().switchUserByGarbevan(username, password);
			}
		}
	}
}
