/*
 * Runs the sign-up screen, where a user either picks a name or moves on to the Twitter screen.
 * Button01 reads the typed name and passes it to garbevanController.updateUserName. ImageButton01
 * opens StartupTwitterActivity for a result. When that screen returns RESULT_EXIT, this one also
 * finishes with RESULT_EXIT, so each screen in the chain closes in turn. Of the listener callbacks
 * overridden here, only onFailure and onUserUpdate do anything, and each shows an alert built by
 * garbevanController.
 */
package com.garbevan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garbevan.Achievement;
import com.garbevan.Leaderboard;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.Rank;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.List;

public class StartupActivity extends GarbevanActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pn_signup);
        
        // The text is read when the button is clicked, not when the screen is built, so the latest
        // edit is used. It is sent as typed, with no trimming or empty check here.
        findViewById( R.id.Button01 ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText editText = (EditText) findViewById( R.id.EditText01 );
				String username = editText.getText().toString();
				garbevanController.updateUserName( username );
			}
		});
        
        findViewById( R.id.ImageButton01 ).setOnClickListener( new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent( StartupActivity.this, StartupTwitterActivity.class );
        		// Request code 0 is not checked later; onActivityResult looks only at the result
        		// code.
        		startActivityForResult( intent, 0 );
        	}
        	
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For example, the Twitter screen finishing with RESULT_EXIT (1) makes this screen finish
		// with 1 as well, which passes the exit up to its own caller. Any other result code goes
		// to the superclass handling.
		if( resultCode == UIDefine.RESULT_EXIT ) {
			setResult(UIDefine.RESULT_EXIT);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onFailure(GarbevanNetError error) {
		// The title is always the generic server-error string, and only the body text depends on
		// the error.
		GarbevanAlertDialog dialog = garbevanController.garbevanAlertOK(this, R.string.PN_UI_SERVERERROR_unknown_title, error.getErrorMessageForRegistration() );
		dialog.show();
	}

	@Override
	public void onUserUpdate() {
		GarbevanAlertDialog dialog = garbevanController.garbevanAlertOK(this, R.string.PN_UI_StartUp_account_welcome, R.string.PN_UI_Edit_handle_completion );
		// The OK button's own listener replaces the default, so closing the dialog also ends the
		// sign-up flow.
		dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish() so its window does not outlive the
				// activity. RESULT_EXIT is set before finish() so the caller receives it.
				dialog.dismiss();
				setResult(UIDefine.RESULT_EXIT);
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * This and every callback below it are empty overrides, so those events are ignored on this
	 * screen.
	 */
	@Override
	public void onException(Exception exn) {
		
	}
	
	@Override
	public void onFetchAchievementsDone(List<Achievement> achievement) {
		
	}
	
	@Override
	public void onFetchAchievementsFailed(GarbevanNetError error) {
		
	}
	
	@Override
	public void onFetchLeaderboardsDone(List<Leaderboard> leaderboard) {
		
	}
	
	@Override
	public void onFetchLeaderboardsFailed(GarbevanNetError error) {
		
	}
	
	@Override
	public void onFetchRankOnLeaderboardsDone(List<Rank> leaderboard) {
		
	}
	
	@Override
	public void onFetchRankOnLeaderboardsFailed(GarbevanNetError error) {
		
	}
	
	@Override
	public void onFetchScoresOnLeaderboardDone(List<Rank> rank) {
		
	}
	
	@Override
	public void onFetchScoresOnLeaderboardFailed(GarbevanNetError error) {
		
	}
	
	@Override
	public void onFetchUnlockedAchievementsDone(List<Achievement> achievement) {
		
	}
	
	@Override
	public void onFetchUnlockedAchievementsFailed(GarbevanNetError error) {
		
	}
	
	@Override
	public void onPostScoreDone(Rank score) {
		
	}
	
	@Override
	public void onPostScoreFailed(GarbevanNetError error) {
		
	}
	
	@Override
	public void onUnlockAchievementDone(List<Achievement> achievement) {
		
	}
	
	@Override
	public void onUnlockAchievementFailed(GarbevanNetError error) {
		
	}

	@Override
	public void onSessionCreated() {
		
	}
	
	@Override
	public void onSessionLost() {
		
	}

	@Override
	public void onDeviceStateChange(boolean isDeviceLinkedTwitterAccount) {
		
	}
	
	@Override
	public void onTwitterLinkChange() {
		
	}

}
