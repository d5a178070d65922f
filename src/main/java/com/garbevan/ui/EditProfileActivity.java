/*
 * Lets the user change their username. The field starts with the current name, and the button
 * shows progress and sends updateUserName. onUserUpdate closes the progress and confirms the
 * change, while onFailure maps validation errors to handle-specific alerts.
 */
package com.garbevan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garbevan.GarbevanNetError;
import com.garbevan.R;

/**
 *
 * Edit profile activity
 *
 * @hide
 */
public class EditProfileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGarbevanContent(R.layout.pn_edit_profile);
		setGarbevanTitle(R.string.PN_UI_MENU_Edit_Profile);

		EditText editText = (EditText) findViewById(R.id.EditText01);
		editText.setText(getGarbevanNet().getCurrentUser().getUsername());

		findViewById(R.id.Button01).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editText = (EditText) findViewById(R.id.EditText01);
				String newName = editText.getText().toString();
				showProgress();
				getGarbevanNet().updateUserName(newName);
			}
		});
	}

	@Override
	public void onUserUpdate() {
		super.onUserUpdate();
		closeProgress();
		garbevanController.garbevanAlertOK(this, R.string.PN_UI_Edit_Handle, R.string.PN_UI_Edit_handle_completion).show();
	}

	@Override
	public void onFailure(GarbevanNetError error) {
		closeProgress();
		int message = -1;

		// Later checks overwrite earlier ones. For example, code "invalid_parameter" with subcode
		// "too_long" selects the max-length message. An unmatched code falls back to the error's
		// own message, and if that is still -1 the base class handles the error.
		if (error.code.equals("already_exists")) message = R.string.PN_UI_Validation_check_handle;
		if (error.code.equals("invalid_parameter") && "too_long".equals(error.subcode)) message = R.string.PN_UI_Validation_check_handle_maxLength;
		if (error.code.equals("invalid_parameter") && "illegal_chars".equals(error.subcode)) message = R.string.PN_UI_Validation_check_illegal_characters;
		if (message == -1) message = error.getErrorMessage();

		if (message == -1) {
			super.onFailure(error);
		} else {
			garbevanController.garbevanAlertOK(this, R.string.PN_UI_Edit_Handle, message).show();
		}
	}
}
