/*
 * Lets the user link or unlink a Twitter account and import Twitter friends. setupUi picks one of
 * two layouts from the current user's link flag: a form that sends account and password, or the
 * linked account's name and icon with unlink and import buttons. Link and unlink show progress and
 * call the controller. The outcome comes back through onTwitterLinkChange or onFailure, which
 * close the progress and show an alert. After a change the activity is started again, and
 * onNewIntent also runs setupUi so the screen can follow the new state.
 */
package com.garbevan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.api.manager.NullTwitterManagerListener;

public class LinkWithTwitterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setupUi();
    }
    
    void setupUi() {
        setGarbevanTitle(R.string.PN_UI_Link_with_Twitter);
        View view = findViewById(R.id.PNTwitterButton);
        view.setOnClickListener(null);
        // The layout is replaced in either branch, so the view lookups below must follow
        // setGarbevanContent.
        if (getGarbevanNet().getCurrentUser().isLinkTwitter()) {

            setGarbevanContent(R.layout.pn_setting_unlink_twitter);
            User user = getGarbevanNet().getCurrentUser();
            TextView twitterAccountName = (TextView) findViewById(R.id.PNTwitterAccountName);
            twitterAccountName.setText(user.getTwitterAccount());
            
            view = findViewById(R.id.PNTwitterUnlinkButton);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unlinkTwitter();
                }
            });
            
            view = findViewById(R.id.Button01);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importTwitter();
                }
            });
            
            getGarbevanNet().getCacheStorage().setIcon(
                    (ImageView)findViewById(R.id.PNTwitterIconView),
                    user.getIconUrl(),
                    R.drawable.pn_default_user_icon);
        } else {

            setGarbevanContent(R.layout.pn_setting_link_with_twitter);
            view = findViewById(R.id.PNSubmitLinkWithTwitter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String account = ((EditText) findViewById(R.id.PNTwitterAccount)).getText().toString();
                    String password = ((EditText) findViewById(R.id.PNTwitterPassword)).getText().toString();
                    // Fields are sent as typed; empty input is left to the server, whose
                    // missing_parameter code getErrorMessage maps to the empty-field message.
                    linkWithTwitter(account, password);
                }
            });
        }

    }

    private void linkWithTwitter(
            String account,
            String password
    ) {
        showProgress();
        getGarbevanNet().linkWithTwitter(account, password);
    }
    private void unlinkTwitter() {
        showProgress();
        getGarbevanNet().unlinkWithTwitter();
    }
    private void importTwitter() {
        showProgress("インポート中", false);
        // Only success is overridden here; other outcomes fall through to
        // NullTwitterManagerListener.
        getGarbevanNet().getTwitterManager().importGraph(new NullTwitterManagerListener(this){
            @Override
            public void onTwitterImportGraphSuccess() {
                LinkWithTwitterActivity.this.closeProgress();
                garbevanController.garbevanAlertOK(
                        LinkWithTwitterActivity.this,
                        "ツイッターと連携",
                        "フレンドをインポートしました").show();
            }
        });
    }
    @Override
    public void onTwitterLinkChange() {
        super.onTwitterLinkChange();
        closeProgress();
        // The flag is read after the change, so it tells which alert to show: set means linking
        // finished, cleared means unlinking did.
        if (getGarbevanNet().getCurrentUser().isLinkTwitter()) {
            garbevanController.garbevanAlertOK(
                    LinkWithTwitterActivity.this,
                    R.string.PN_UI_Link_with_Twitter,
                    R.string.PN_UI_Link_twitter_completion).show();
        } else {
            garbevanController.garbevanAlertOK(
                    LinkWithTwitterActivity.this,
                    R.string.PN_UI_Link_with_Twitter,
                    R.string.PN_UI_Unlink_twitter_completion).show();
        }
        // Starts this activity again so the layout matches the new link state.
        startActivity(new Intent(this, LinkWithTwitterActivity.class));
    }
    @Override
    public void onFailure(GarbevanNetError error) {
        closeProgress();
        int messageId = getErrorMessage(error);
        // -1 means no link-specific message, so the base class handles the error.
        if (messageId == -1) {
            super.onFailure(error);
        } else {
            garbevanController.garbevanAlertOK(
                    LinkWithTwitterActivity.this,
                    R.string.PN_UI_Link_with_Twitter,
                    messageId).show();
        }
    }
    int getErrorMessage(GarbevanNetError error) {
        // Maps server error codes to string resources: invalid_credentials, already_exists and
        // missing_parameter get their own messages, and any other code uses the error's own
        // message.
        return "invalid_credentials".equals(error.code)
            ? R.string.PN_UI_Link_twitter_invalid_credentials
            : "already_exists".equals(error.code)
            ? R.string.PN_UI_Link_twitter_already_exists
                    : "missing_parameter".equals(error.code)
                    ? R.string.PN_UI_Validation_check_Empty
            : error.getErrorMessage();
    }
}
