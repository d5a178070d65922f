/*
 * Lets the user secure an unsecured account or edit a secured one with an email and password. The
 * submit button goes straight to onDismiss for an unsecured user, or first shows an OK/Cancel
 * confirmation for a secured one; onCancel sets a flag that makes the later dismiss send nothing.
 * onDismiss reads the three fields and calls secureUser or updateUser. On success the activity
 * relaunches itself, and onNewIntent then swaps in the confirmation layout. Known validation
 * errors show local messages, and anything else goes to the base class.
 */
package com.garbevan.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garbevan.Friend;
import com.garbevan.Install;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.List;

public class SecureAccountActivity extends BaseActivity implements
	UserManagerListener,
	DialogInterface.OnDismissListener,
	DialogInterface.OnCancelListener	{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		constructUI(true);
	}
	
	/**
	 * true shows the input form with its submit handler; false shows the layout used after a
	 * successful request.
	 */
	private void constructUI(boolean promptSecure) {
		setGarbevanTitle(R.string.PN_UI_MENU_Secure_Account);
		if (promptSecure) {
			setGarbevanContent(R.layout.pn_secure_account);
			findViewById(R.id.PNSecureSubmitButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cleared on each submit, so a cancel from an earlier confirmation does not
					// block this one.
					canceled = false;
					if (garbevanController.getCurrentUser().isSecured()) {
						GarbevanAlertDialog dialog = garbevanController.garbevanAlertOKCancel(SecureAccountActivity.this,
								R.string.PN_UI_Edit_Account,
								R.string.PN_UI_Edit_account_confirmation); 
						dialog.setOnDismissListener(SecureAccountActivity.this);
						dialog.setOnCancelListener(SecureAccountActivity.this);
						dialog.show();
					}
					else {
						// An unsecured user gets no confirmation, so the request is sent at once;
						// the null dialog is never read.
						onDismiss(null);
					}
				}
			});
		} else {
			setGarbevanContent(R.layout.pn_secure_account_rquested);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The relaunch started by the success callbacks arrives here when it reaches this
		// instance, and it switches to the result layout.
		constructUI(false);
	}
	
	public void onUserShowSuccess(Friend user, List<Install> installs) {}

	
	public void onUserUpdateSuccess(String username, boolean isGuest) {
		startActivity(new Intent(SecureAccountActivity.this, SecureAccountActivity.class));
		// Marks the local user as secured, so later submits go through the confirmation and
		// updateUser path.
		garbevanController.getCurrentUser().setIsSecured(true);
	}
	
	public void onUserSecureSuccess() {
		startActivity(new Intent(SecureAccountActivity.this, SecureAccountActivity.class));
	}

	public void onUserFollowSuccess() {}
	public void onUserUnFollowSuccess() {}
	public void onUserFolloweesSuccess(List<Friend> followees) {}
	public void onUserFollowersSuccess(List<Friend> followers) {}
	public void onUserFindSuccess(List<Friend> users) {}
	
	
	@Override
	public void onFailure(GarbevanNetError error) {
		int message = getErrorMessage(error);
		// -1 hands the error to the base class; any other value is a string resource shown in an
		// OK alert.
		if (message == -1) {
			super.onFailure(error);
		} else {
			garbevanController.garbevanAlertOK(this, R.string.PN_UI_Secure_Account, message).show();
		}
	}
	
	/*package*/ int getErrorMessage(GarbevanNetError error) {
		// Maps two validation codes to local strings. For example, code "invalid_parameter" with
		// subcode "password_mismatch" gives the confirm-password message, while the same code with
		// any other subcode falls through to the error's own message.
		if ("missing_parameter".equals(error.code)) {
			return R.string.PN_UI_Validation_check_Empty;
		}
		else if ("invalid_parameter".equals(error.code) && "password_mismatch".equals(error.subcode)) {
			return R.string.PN_UI_Validation_check_confirm;
		}
		return error.getErrorMessage();
	}


	public void onComplete() {
		// Closes the progress shown in onDismiss once the request ends, whether it succeeded or
		// failed.
		closeProgress();	
	}
	
	private boolean canceled;
	
	public void onDismiss(DialogInterface dialog) {

		// Set by onCancel, so canceling the confirmation dialog sends no request.
		if (!canceled) {
			GarbevanController garbevan = getGarbevanNet();
			String email = ((EditText) findViewById(R.id.PNSecureEmail)).getText().toString();
			String password = ((EditText) findViewById(R.id.PNSecurePassword)).getText().toString();
			String passwordConfirm = ((EditText) findViewById(R.id.PNSecurePassword_confirm)).getText().toString();

			showProgress();
			// The same three fields serve both cases: a secured user is updated, and an unsecured
			// one is secured.
			if (garbevan.getCurrentUser().isSecured()) {
				garbevan.updateUser(email, password, passwordConfirm, this);	
			}
			else {
				garbevan.secureUser(email, password, passwordConfirm, this);
			}
		}
	}

	public void onCancel(DialogInterface dialog) {
		canceled = true;	
	}
}
