/*
 * Shows the main dashboard: a table of square buttons for network battle, leaderboards,
 * achievements, friends and settings, each tagged with the intent it opens. When started with a
 * nonzero "view" extra, it first forwards to the matching screen, but only on a fresh start and
 * not after a configuration change. setupUi rebuilds the button table on every resume and on
 * session or device state changes, so config flags and login state are read again each time. Child
 * screens report back through onActivityResult, where only RESULT_FIRST_USER closes the dashboard.
 */
package com.garbevan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;

import com.garbevan.Config;
import com.garbevan.Friend;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.TextUtil;

import java.util.ArrayList;

public class DashboardActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0, which is also the value when the extra is missing, opens the plain dashboard.
        int view = getIntent().getIntExtra("view", 0);
        switch (view) {
            case 0:
                break;

            default:
            	// onRetainNonConfigurationInstance returns a non-null value, so this is null only
            	// on a fresh start, and a recreated dashboard does not forward a second time.
            	Object nonConfigInstance = getLastNonConfigurationInstance();
            	if ( nonConfigInstance == null ) {
            		forwardIntent(view);
            	}
            	break;
        }
        // The dashboard layout is set even when forwarding, so it is in place when the child
        // screen returns with code 2.
        setGarbevanContent(R.layout.pn_dashboard);

        String title = garbevanController.getConfig().gameTitle;

        int orientation = getResources().getConfiguration().orientation;
        // The title is cut by TextUtil with limit 20 and the current orientation.
        setGarbevanTitle(TextUtil.getCutString(20, orientation, title));
    }

    void setupUi() {
    	// Buttons are collected in display order and handed to CellUtil.setupTable at the end.
    	ArrayList<View> buttons = new ArrayList<View>();
    	Config config = garbevanController.getConfig();
    	
    	TableLayout tableLayout = (TableLayout)findViewById(R.id.TableLayout01);
        // Cleared first because setupUi runs on every resume and state change; without this,
        // buttons would pile up.
        tableLayout.removeAllViews();
        
        // Network battle appears if either match type is enabled and does not depend on login, so
        // ImageView02 stays hidden and the button stays enabled.
        if ( config.isInternetMatchEnabled() || config.isNearbyMatchEnabled() ) {
        	View container = View.inflate(this, R.layout.pn_square_button, null);
        	((android.widget.ImageView) container.findViewById(R.id.PNButtonImageView)).setImageResource(R.drawable.pn_network_match_button);
        	((android.widget.ImageView)container.findViewById(R.id.ImageView02)).setVisibility(View.INVISIBLE);
        	((android.widget.TextView) container.findViewById(R.id.TextView01)).setText(R.string.PN_UI_Network_Battle);
        	container.findViewById(R.id.ImageButton01).setOnClickListener(this);
        	// The intent is stored as the button's tag, and onClick reads it back and starts it.
        	container.findViewById(R.id.ImageButton01).setTag(newIntentFor(GarbevanController.ActivityName.NetworkBattle));
        	buttons.add(container);
        }
        if ( config.isLeaderboardsEnabled() ) {
        	View container = View.inflate(this, R.layout.pn_square_button, null);
        	((android.widget.ImageView) container.findViewById(R.id.PNButtonImageView)).setImageResource(R.drawable.pn_leaderboards_button);
        	((android.widget.ImageView) container.findViewById(R.id.ImageView02)).setVisibility(garbevanController.isLogin() ? View.INVISIBLE : View.VISIBLE);
        	((android.widget.TextView) container.findViewById(R.id.TextView01)).setText(R.string.PN_UI_Leaderboards);
        	// When logged out, the leaderboard button is still shown but disabled, and ImageView02
        	// is made visible.
        	container.findViewById(R.id.ImageButton01).setEnabled( garbevanController.isLogin() );
        	container.findViewById(R.id.ImageButton01).setOnClickListener(this);
        	container.findViewById(R.id.ImageButton01).setTag(newIntentFor(GarbevanController.ActivityName.LeaderBoard));
        	buttons.add(container);
        }
        if ( config.isAchievementEnabled() ) {
        	View container = View.inflate(this, R.layout.pn_square_button, null);
        	((android.widget.ImageView) container.findViewById(R.id.PNButtonImageView)).setImageResource(R.drawable.pn_achievements_button);
        	((android.widget.ImageView) container.findViewById(R.id.ImageView02)).setVisibility(View.INVISIBLE);
        	((android.widget.TextView) container.findViewById(R.id.TextView01)).setText(R.string.PN_UI_Achievements);
        	container.findViewById(R.id.ImageButton01).setOnClickListener(this);
        	container.findViewById(R.id.ImageButton01).setTag(newIntentFor(GarbevanController.ActivityName.Achievements));
        	buttons.add(container);
        }
        {
        	// Friends and Settings are added whatever the config says, and follow the same login
        	// rule as leaderboards.
        	View container = View.inflate(this, R.layout.pn_square_button, null);
        	((android.widget.ImageView) container.findViewById(R.id.PNButtonImageView)).setImageResource(R.drawable.pn_friends_button);
        	((android.widget.ImageView) container.findViewById(R.id.ImageView02)).setVisibility(garbevanController.isLogin() ? View.INVISIBLE : View.VISIBLE);
        	((android.widget.TextView) container.findViewById(R.id.TextView01)).setText(R.string.PN_UI_Friends);
        	container.findViewById(R.id.ImageButton01).setEnabled( garbevanController.isLogin() );
        	container.findViewById(R.id.ImageButton01).setOnClickListener(this);
        	container.findViewById(R.id.ImageButton01).setTag(newIntentFor(GarbevanController.ActivityName.Friends));
        	buttons.add(container);
        }
        {
        	View container = View.inflate(this, R.layout.pn_square_button, null);
        	((android.widget.ImageView) container.findViewById(R.id.PNButtonImageView)).setImageResource(R.drawable.pn_settings_button);
        	((android.widget.ImageView) container.findViewById(R.id.ImageView02)).setVisibility(garbevanController.isLogin() ? View.INVISIBLE : View.VISIBLE);
        	((android.widget.TextView) container.findViewById(R.id.TextView01)).setText(R.string.PN_UI_Settings);
        	container.findViewById(R.id.ImageButton01).setEnabled( garbevanController.isLogin() );
        	container.findViewById(R.id.ImageButton01).setOnClickListener(this);
        	container.findViewById(R.id.ImageButton01).setTag(newIntentFor(GarbevanController.ActivityName.Settings));
        	buttons.add(container);
        }
        
        // Three columns in landscape, otherwise two, so all five buttons in portrait go into a
        // two-column table.
        int cols = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
        
        // Decoded on each call and passed to CellUtil together with the column count.
        Bitmap bmpNotWrap = BitmapFactory.decodeResource(getResources(), R.drawable.pn_button_background_image_button);
        CellUtil.setupTable(this, buttons, tableLayout, cols, bmpNotWrap);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Rebuilt here rather than in onCreate, so login changes made on child screens show when
    	// returning.
    	setupUi();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Any non-null value works; it only marks that the activity is being recreated, which
    	// onCreate checks to skip forwarding.
    	return 1;
    }

    /**
     * Maps the numeric view extra to a screen. 8 builds no intent and starts nothing, and any
     * number without a case, such as 11, throws a RuntimeException.
     */
    private void forwardIntent( int view ) {
        Intent i = null;
        switch ( view ) {
        case 1:
            i = new Intent(this, LeaderboardActivity.class);
            break;
        case 2:
            i = new Intent(this, AchievementActivity.class);
            break;
        case 3:
            // The friend is rebuilt from the string extra and passed on as an extra to
            // UserActivity.
            Friend friend = new Friend( getIntent().getStringExtra("friend") );
            i = new Intent(this, UserActivity.class);
            i.putExtra("friend", friend);
            break;
        case 4:
            i = new Intent(this, SettingsActivity.class);
            break;
        case 5:
        	i = new Intent( this, EditProfileActivity.class );
        	break;
        case 6:
        	i = new Intent( this, SecureAccountActivity.class );
        	break;
        case 7:
            i = new Intent( this, SwitchAccountActivity.class );
            break;
        case 8:
            break;
        case 9: {
        	i = new Intent(this, LobbyActivity.class);
            // 9 opens the lobby with isInternet false, so chkInternetMatch skips the NAT checks;
            // 10 sets it true, so they apply.
            i.putExtra("isInternet",false);
        	break; }
        case 10: {
        	i = new Intent(this, LobbyActivity.class);
            i.putExtra("isInternet",true);
        	break; }
        case 12:
            i = new Intent(this, InternetMatchJoinedRoomActivity.class);
            // Opens the joined-room screen with rematch set.
            i.putExtra("rematch",true);
            break;
        default:
            throw new RuntimeException(String.format("un-supported type of view (%d)", view));
        }
        if (i != null) {
            // Started through startActivityForGarbevan so the NAT check applies and the child's
            // result reaches onActivityResult.
            startActivityForGarbevan(i);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike BaseActivity, code 2 is ignored here so the unwinding stops at the dashboard,
        // while RESULT_FIRST_USER closes it too, without calling super or setting a result.
        if ( resultCode == Activity.RESULT_FIRST_USER ) {
            finish();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // TODO:この辺は共通で持った方がいいかな
    @Override
    public void onDeviceStateChange(boolean isNetWorkingError) {
        super.onDeviceStateChange(isNetWorkingError);
        // Rebuilds the buttons after the base handling so their enabled states follow the new
        // state.
        setupUi();
    }
    @Override
    public void onSessionCreated() {
        super.onSessionCreated();
        // A new session can change the login state, which decides which buttons are enabled.
        setupUi();
    }
    @Override
    public void onSessionLost() {
        super.onSessionLost();
        // A lost session can change the login state, so the buttons are rebuilt.
        setupUi();
    }
    
    @Override
    public void onClick(View v) {
        // The tag holds the intent set in setupUi for each button that uses this listener.
        Intent i = (Intent)v.getTag();
        startActivityForGarbevan( i );
    }
}
