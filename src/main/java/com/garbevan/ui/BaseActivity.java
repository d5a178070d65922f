/*
 * Supplies the shared frame for the Garbevan screens. onCreate inflates a base layout with a
 * title, a user info header, and close, search and Twitter buttons, and subclasses put their own
 * screen into the central frame through setGarbevanContent. Screens are opened through
 * newIntentFor and startActivityForGarbevan, which runs a NAT check before an internet lobby and
 * requests a result. That lets onActivityResult pass the close codes 2 and RESULT_FIRST_USER back
 * up the stack. A counter shares one ProgressDialog among nested showProgress and closeProgress
 * calls, and updateUserInfo refreshes the header on resume, session creation and user updates.
 */
package com.garbevan.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.Config;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.ui.parts.GarbevanAlertDialog;
import com.garbevan.ui.util.CellUtil;

/**
 * Subclasses must call super.onCreate before using the header views or the progress methods, since
 * every view field and the dialog are set only there.
 */
public abstract class BaseActivity extends GarbevanActivity {

    protected View footerView;

    private ImageButton mDismissButton;
    private ImageButton mSearchButton;
    private ImageButton mTwitterButton;

    /**
     * Holds the one child view set by setGarbevanContent; it is found in pn_base_frame during
     * onCreate.
     */
    private FrameLayout mGarbevanContentView;
    /**
     * Set only by disableMenu() and never cleared in this class; when true, onCreateOptionsMenu
     * returns false so no menu is shown.
     */
    private boolean disableMenu;
    /**
     * One dialog shared by all showProgress calls; it is created in onCreate, so no progress
     * method may run before that.
     */
    protected ProgressDialog mDialog;

    /**
     * Nesting depth of showProgress calls: the dialog is shown on the step from 0 to 1 and
     * dismissed on the step from 1 back to 0.
     */
    private int progressCount;

    /**
     * May be absent from the layout, in which case findViewById gives null, so updateUserInfo
     * checks it before use.
     */
    private View mLinkTwitterMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base frame must be set before the findViewById calls below, which look up the header
        // and content views inside it.
        setContentView(R.layout.pn_base_frame);

        disableMenu = false;
        mDialog = new ProgressDialog(this);

        mGarbevanContentView = (FrameLayout)findViewById(R.id.PNMainFrame);

        mSearchButton = (ImageButton)findViewById(R.id.PNSearchButton);
        // Starts hidden; only showSearchButton makes it visible.
        mSearchButton.setVisibility(View.INVISIBLE);
        mSearchButton.setFocusable(false);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });

        mDismissButton = (ImageButton)findViewById(R.id.PNCloseButton);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns RESULT_FIRST_USER, which each BaseActivity parent passes on in
                // onActivityResult and on which DashboardActivity also finishes, so the whole
                // stack of screens closes.
                finishToGame();
            }
        });
        mDismissButton.setFocusable(false);

        mTwitterButton = (ImageButton)findViewById(R.id.PNTwitterButton);
        mTwitterButton.setFocusable(false);
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while logged out are ignored; the link screen is opened through
                // startActivityForGarbevan so its close codes come back to onActivityResult.
                if ( garbevanController.isLogin() ) {
                    startActivityForGarbevan( newIntentFor(GarbevanController.ActivityName.Settings_LinkWithTwitter));
                }
            }
        });
        mLinkTwitterMessage = findViewById(R.id.PNAttemptLinkTwitterMessage);
    }

    protected void finishToGame() {
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }
    protected void finishToDashboard() {
        // Code 2 is passed up by BaseActivity parents, but DashboardActivity does not finish on
        // it, so the unwinding stops at the dashboard.
        setResult(2);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header each time the screen returns to the front, picking up changes made
        // on child screens.
        updateUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every nested progress request at once so no dialog stays up while paused, and the
        // count restarts from zero.
        if ( isShowProgress() ) {
            closeAllProgress();
        }
    }

    protected GarbevanController getGarbevanNet() {
        return garbevanController;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // FrameLayout関連

    protected void setGarbevanContent(View view) {
        // NOTE:
        //  保持するViewは常に一つしかないはずで、呼び出すたびに前のViewは消す
        //  (不要なViewを増やしてもメモリを圧迫するだけのため)
        getGarbevanContentView().removeAllViews();
        // -1 is MATCH_PARENT for both width and height, so the content fills the frame.
        getGarbevanContentView().addView( view , new ViewGroup.LayoutParams(-1, -1));
    }

    protected void setGarbevanContent(int layout) {
        // Inflated with no parent; the layout parameters come from the addView call in the other
        // overload.
        setGarbevanContent( View.inflate(this, layout, null));
    }

    protected FrameLayout getGarbevanContentView() {
        return mGarbevanContentView;
    }

    protected ImageButton getSearchButton() {
        return mSearchButton;
    }
    protected void showSearchButton() {
        mSearchButton.setVisibility(View.VISIBLE);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Title関連

    protected void setGarbevanTitle( int title ) {
    	setGarbevanTitle(getResources().getString(title));
    }
    protected void setGarbevanTitle( String title ) {
        ((TextView)findViewById(R.id.PNTitleTextView)).setText(title);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Dashbord -> 別画面が同じActivityの中でやり取りできるようにする
    protected void startActivityForGarbevan(Intent intent) {
        // Request code 0 is used for every child screen, because onActivityResult only looks at
        // the result code.
        if ( chkInternetMatch(intent) ) {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * インターネットマッチ時のNATチェック
     * @return true:チェックコンプリート/false:チェックコンプリートまでお待ち下さい
     */
    private boolean chkInternetMatch(Intent intent) {
        // Only lobby intents are checked; any other component, or an intent with no component,
        // passes straight through.
        if ( intent.getComponent() != null && intent.getComponent().getClassName().equals(LobbyActivity.class.getName()) ) {
            // インターネットマッチのときはチェックがコンプリートしないとかえせないようにする
            boolean isInternet = intent.getBooleanExtra("isInternet", true);
            if (!isInternet) {
                return true;
            }
            // While the NAT check has not finished, an alert is shown and the start is refused, so
            // the user has to try again later.
            if ( !garbevanController.getNatCheck().isChecked() ) {
                GarbevanAlertDialog alert = new GarbevanAlertDialog(BaseActivity.this,
                                                                getString(R.string.PN_NAT_CHECK_title),
                                                                getString(R.string.PN_NAT_CHECK_message_unknown),
                                                                0);
                alert.show();
                return false;
            }
            // A symmetric NAT is refused with its own message even after the check has completed.
            if ( garbevanController.getNatCheck().isSymmetric() ) {
                GarbevanAlertDialog alert = new GarbevanAlertDialog(BaseActivity.this,
                        getString(R.string.PN_NAT_CHECK_title),
                        getString(R.string.PN_NAT_CHECK_message_symmetric),
                        0);
                alert.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for any name not listed. InternetMatch opens the lobbies with "isInternet"
     * true.
     */
    protected Intent newIntentFor(GarbevanController.ActivityName name) {
        Intent i = null;
        switch ( name ) {
            case NetworkBattle:
                i = new Intent(this, NetworkBattleActivity.class);
                break;
            // Marked as internet explicitly so chkInternetMatch applies the NAT checks.
            case InternetMatch:
                i = new Intent(this, LobbyActivity.class);
                i.putExtra("isInternet", true);
                break;
            case NearbyMatch:
                i = new Intent(this, NearbyMatchActivity.class);
                break;
            case LeaderBoard:
                i = new Intent(this, LeaderboardActivity.class);
                break;
            case Friends:
                i = new Intent(this, FriendsActivity.class);
                break;
            case Achievements:
                i = new Intent(this, AchievementActivity.class);
                break;
            case Settings:
                i = new Intent(this, SettingsActivity.class);
                break;
            case Settings_LinkWithTwitter:
                i = new Intent(this, LinkWithTwitterActivity.class);
                break;
            default:
                break;
        }
        return i;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 2 and RESULT_FIRST_USER are re-set on this screen and it finishes, so one press
        // unwinds every screen started with startActivityForGarbevan.
        switch (resultCode) {
            case 2:
            case Activity.RESULT_FIRST_USER:
                setResult(resultCode);
                finish();
                return;
            default:
                // Other result codes, such as RESULT_OK or RESULT_CANCELED from a child, leave
                // this screen open.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onFailure(GarbevanNetError e) {
        // Title and message are resource ids, and both must be positive for the direct OK alert.
        int title = e.getErrorTitle();
        int msg   = e.getErrorMessage();
        if ( title > 0 && msg > 0) {
            garbevanController.garbevanAlertOK(this, title, msg).show();
        } else {
            // Otherwise openErrorView(e) opens the error screen only for code "unknown" or a title
            // or message of -1; its return value is not used here.
            openErrorView(e);
        }
    }

    @Override
    public void onSessionCreated() {
        super.onSessionCreated();
        // Once a session exists the current user may differ, so the header is redrawn.
        updateUserInfo();
    }

    @Override
    public void onSessionLost() {
        super.onSessionLost();
    }

    @Override
    public void onDeviceStateChange(boolean isNetWorkingError) {
        super.onDeviceStateChange(isNetWorkingError);
        // A false flag means there is no networking error, and the screen then closes with code 2,
        // unwinding back to the dashboard.
        if ( isNetWorkingError == false ) {
            finishToDashboard();
        }
    }

    @Override
    public void onException(Exception e) {
        super.onException(e);
    }

    @Override
    public void onUserUpdate() {
        // Called by the controller when user data changes, and redraws the header.
        updateUserInfo();
    }

    @Override
    public void onTwitterLinkChange() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected void updateUserInfo()
    {
        // The user is read from the controller on each call, so repeated calls pick up the latest
        // values.
        User user = garbevanController.getCurrentUser();

        // ユーザ名更新
        TextView userNameText = (TextView)findViewById(R.id.PNUserNameText);
        String userName = user.getUsername();
        // Names up to 12 characters are shown whole; longer ones keep the first 12 characters plus
        // an ellipsis, so a 15-character name shows 12 characters and "…".
        if ( userName.length() < 13 ) {
            userNameText.setText(userName);
        } else {
            userNameText.setText(userName.substring(0, 12)+"…");
        }

        // Flag更新
        ImageView flag = (ImageView)findViewById(R.id.PNUserIconFlagView);
        CellUtil.setFlag( flag, user.getCountryCode() );

        // Achievement更新
        TextView achievementSummaryText = (TextView)findViewById(R.id.PNAchievementSummaryTextView);
        // Shown as points over total, for example 40/120.
        achievementSummaryText.setText(String.format("%d/%d", user.getAchievementPoint(), user.getAchievementTotal()));

        // Icon更新
        garbevanController.getCacheStorage().setIcon( (ImageView)findViewById(R.id.PNUserIconView),
                                                    user.getIconUrl(),
                                                    R.drawable.pn_default_self_icon);

        // The Twitter icon and the prompt below both follow the link state: a linked user gets the
        // "on" icon and a hidden prompt.
        if (garbevanController.getCurrentUser().isLinkTwitter()) {
            mTwitterButton.setImageResource(R.drawable.pn_twitter_icon_on);
        } else {
            mTwitterButton.setImageResource(R.drawable.pn_twitter_icon_off);
        }

        if (mLinkTwitterMessage != null) {
            mLinkTwitterMessage
                    .setVisibility(garbevanController.getCurrentUser().isLinkTwitter() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void alert(int resId) {
        garbevanController.showAlertDialog(this, R.string.PN_AGREE, resId);
    }

    // ################################################################################

    protected void showProgress() {
        // Default form uses the loading text and cannot be cancelled.
        showProgress( R.string.PNA_LOADING );
    }

    protected boolean isShowProgress() {
        return progressCount > 0;
    }

    protected void showProgress( String message, boolean isCancel ) {
        // Post-increment means only the first of nested calls shows the dialog, and later calls
        // keep its message and cancel setting. The count rises even when the activity is finishing
        // or the show fails, so matching closeProgress calls still balance it.
        if ( progressCount++ == 0 ) {
            if (isFinishing()) {
                return;
            }
            try{
                mDialog.setCancelable(isCancel);
                mDialog.setMessage( message );
                mDialog.show();
            } catch ( WindowManager.BadTokenException e ) {
                e.printStackTrace();
            }
        }
    }

    protected void showProgress( int messageId, boolean isCancel ) {
        showProgress( getString(messageId), isCancel );
    }

    protected void showProgress( int messageId ) {
        showProgress( messageId , false);
    }

    protected void closeProgress() {
        // Extra closes at zero are ignored, so the count never goes negative; after two shows and
        // one close the count is 1 and the dialog stays up.
        if ( progressCount == 0 ) {
            return;
        }
        progressCount--;
        if ( progressCount == 0 ) {
            mDialog.dismiss();
        }
    }

    protected void closeAllProgress() {
        // Resets the nesting whatever its depth, and does nothing when no progress is pending.
        if ( progressCount > 0 ) {
            progressCount = 0;
            mDialog.dismiss();
        }
    }

    // ################################################################################

    protected void disableMenu() {
        // Nothing here turns the menu back on; call this before the menu is first built, since
        // onCreateOptionsMenu reads the flag when it creates the menu.
        disableMenu = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (disableMenu) {
            // Returning false means the menu is not shown.
            return false;
        }

        // Uses the singleton rather than the inherited field; the item ids added below must match
        // the cases in onOptionsItemSelected.
        GarbevanController pn = GarbevanController.getInstance();
        Config config = pn.getConfig();
        boolean isLogin = pn.isLogin();

        // Item 0 appears if either kind of match is enabled. Leaderboards also need login,
        // achievements do not, and friends and settings need only login.
        if ( config.isInternetMatchEnabled() || config.isNearbyMatchEnabled() ) {
            menu.add ( 0, 0, 0, getString(R.string.PN_UI_Internet_Match) )
            .setIcon( R.drawable.pn_network_match_button );
        }
        if ( config.isLeaderboardsEnabled() && isLogin ) {
            menu.add ( 0, 2, 0, getString(R.string.PN_UI_Leaderboards) )
            .setIcon( R.drawable.pn_leaderboards_button_small );
        }
        if ( config.isAchievementEnabled() ) {
            menu.add ( 0, 3, 0, getString(R.string.PN_UI_Achievements) )
            .setIcon( R.drawable.pn_achievement_button_small );
        }
        if ( isLogin ) {
            menu.add ( 0, 4, 0, getString(R.string.PN_UI_Friends) )
            .setIcon( R.drawable.pn_friends_button_small );
        }
        if ( isLogin ) {
            menu.add ( 0, 5, 0, getString(R.string.PN_UI_Settings) )
            .setIcon( R.drawable.pn_settings_button_small );
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case 0: // Internet Match
                // Started like the other items, so the NAT check runs and result codes from this
                // screen reach onActivityResult.
                startActivityForGarbevan( newIntentFor(GarbevanController.ActivityName.NetworkBattle) );
                break;
            case 2: // LeaderBoard
                startActivityForGarbevan( newIntentFor(GarbevanController.ActivityName.LeaderBoard) );
                break;
            case 3: // Achievements
                startActivityForGarbevan( newIntentFor(GarbevanController.ActivityName.Achievements) );
                break;
            case 4: // Friends
                startActivityForGarbevan( newIntentFor(GarbevanController.ActivityName.Friends) );
                break;
            case 5: // Settings
                startActivityForGarbevan( newIntentFor(GarbevanController.ActivityName.Settings) );
                break;
            default:
                break;
        }
        // Returns true for every id, unknown ones included, so the event counts as handled.
        return true;
    }

    /**
     * errorオブジェクトを解析し、固有のメッセージやmetadataの場合は画面遷移してエラーViewを表示します。
     * Standard的なエラーの場合、各Activityでメッセージ等を表示して終わって構わない。
     * @param error GarbevanNetError
     * @return
     *  true:             エラーViewが開かれました
     *  false(valid):    標準的なエラーです。処理を終了して下さい
    */
    protected boolean openErrorView(GarbevanNetError error) {
        // Returns false (a standard error) only when the code is not "unknown" and both the
        // message and title ids differ from -1. Any other case opens the error view, so code
        // "unknown" opens it even with valid ids.
        if (!error.code.equals("unknown") && error.getErrorMessage() != -1 && error.getErrorTitle() != -1){
            return false;
        } else {
            openErrorView();
            return true;
        }
    }

    protected void openErrorView() {
        // Drops one progress level before leaving for the error screen.
        closeProgress();
        GarbevanController pn = getGarbevanNet();
        pn.launchErrorView(this, getString( R.string.PN_UI_SERVERERROR_unknown_message ));
    }

    protected void hiddenDismissButton() {
        mDismissButton.setVisibility(View.INVISIBLE);
    }

    protected void showDismissButton() {
        mDismissButton.setVisibility(View.VISIBLE);
    }

}
