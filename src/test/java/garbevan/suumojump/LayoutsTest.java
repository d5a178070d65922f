/*
 * Inflates every layout listed in TABLE under the app's PN theme and checks that its root and each
 * listed view exist with the class the code expects. A second test checks that a content layout
 * placed inside the base frame wins id lookups made through the frame. Each row of TABLE is flat:
 * the layout id, the root's class, then pairs of id and class in turn. Where a layout has
 * TabHost01, the test also runs setup(), so a TabHost missing its standard children fails.
 */
package garbevan.suumojump;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout the code inflates holds each view the code looks up in it, of the class the code
 * casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/**
	 * Short aliases keep TABLE's rows readable. View given as the class only asks that the view
	 * exist, since every view is an instance of it.
	 */
	private static final Class<?> V = View.class, TV = TextView.class, IV = ImageView.class,
			IB = ImageButton.class, B = Button.class, ET = EditText.class, LV = ListView.class,
			TH = TabHost.class;

	// layout, class of the root (View when any), then pairs of view id and class
	private static final Object[][] TABLE = {
		{ R.layout.pn_base_frame, V, R.id.PNMainFrame, FrameLayout.class, R.id.PNSearchButton, IB,
			R.id.PNCloseButton, IB, R.id.PNTwitterButton, IB, R.id.PNAttemptLinkTwitterMessage, V,
			R.id.PNTitleTextView, TV, R.id.PNUserNameText, TV, R.id.PNUserIconFlagView, IV,
			R.id.PNAchievementSummaryTextView, TV, R.id.PNUserIconView, IV },
		{ R.layout.pn_dashboard, V, R.id.TableLayout01, TableLayout.class },
		{ R.layout.pn_square_button, V, R.id.PNButtonImageView, IV, R.id.ImageView02, IV, R.id.TextView01, TV, R.id.ImageButton01, V },
		{ R.layout.pn_achievement, ExpandableListView.class },
		{ R.layout.pn_achievement_cell, V, R.id.ImageView01, IV, R.id.TextView01, TV, R.id.TextView03, TV },
		{ R.layout.pn_achievement_description_cell, V, R.id.TextView01, TV },
		{ R.layout.pn_achievement_game_cell, V, R.id.ImageView01, IV, R.id.TextView01, TV, R.id.ImageView03, IV,
			R.id.TextView02, TV, R.id.TextView04, TV, R.id.ImageView02, IV, R.id.TextView03, TV },
		{ R.layout.pn_friends, V, R.id.PNPromoteLinkTwitterBar, V, R.id.TabHost01, TH },
		{ R.layout.pn_friends_list, V, R.id.ListView01, LV },
		{ R.layout.pn_friends_cell, V, R.id.ImageView01, IV, R.id.TextView01, TV, R.id.TextView02, TV, R.id.ImageView03, IV,
			R.id.TextView03, TV, R.id.TextView04, TV, R.id.ImageView04, IV, R.id.ImageView05, IV },
		{ R.layout.pn_friends_tab, V, R.id.TextView01, TV },
		{ R.layout.pn_load_more_friend_cell, V, R.id.TextView01, TV },
		{ R.layout.pn_load_more_rank_cell, V, R.id.TextView01, TV },
		{ R.layout.pn_user, V, R.id.PNThatsYou, IV, R.id.PNFollowButton, B, R.id.PNUnfollowButton, B,
			R.id.HeaderFrameLayout, FrameLayout.class, R.id.TabHost01, TH, R.id.TextView01, TV, R.id.ImageView01, IV,
			R.id.ImageView04, IV, R.id.TextView02, TV, R.id.ImageView02, IV, R.id.PNGradeNameText, TV,
			R.id.PNGradePointText, TV, R.id.PNGradeIconImage, IV, R.id.PNFollowingIcon, IV },
		{ R.layout.pn_edit_profile, V, R.id.EditText01, ET, R.id.Button01, V },
		{ R.layout.pn_error, V, R.id.TextView02, TV },
		{ R.layout.pn_information, V, R.id.TextView02, TV },
		{ R.layout.pn_secure_account, V, R.id.PNSecureSubmitButton, V, R.id.PNSecureEmail, ET,
			R.id.PNSecurePassword, ET, R.id.PNSecurePassword_confirm, ET },
		{ R.layout.pn_secure_account_rquested, V },
		{ R.layout.pn_setting_link_with_twitter, V, R.id.PNSubmitLinkWithTwitter, V, R.id.PNTwitterAccount, ET,
			R.id.PNTwitterPassword, ET },
		{ R.layout.pn_setting_unlink_twitter, V, R.id.PNTwitterAccountName, TV, R.id.PNTwitterUnlinkButton, V,
			R.id.Button01, V, R.id.PNTwitterIconView, IV },
		{ R.layout.pn_settings_switch_account, V, R.id.PNTwitterButton, V, R.id.PNGarbevanButton, V },
		{ R.layout.pn_signin_with_twitter, V, R.id.PNSubmitButton, V, R.id.PNAccountEdit, ET, R.id.PNPasswordEdit, ET },
		{ R.layout.pn_signin_with_garbevan, V, R.id.PNPasswordReminderButton, V, R.id.PNSubmitButton, V,
			R.id.PNAccountEdit, ET, R.id.PNPasswordEdit, ET },
		{ R.layout.pn_signup, V, R.id.Button01, V, R.id.EditText01, ET, R.id.ImageButton01, V },
		{ R.layout.pn_signup_twitter, V, R.id.Button01, V, R.id.EditText01, ET, R.id.EditText02, ET },
		{ R.layout.pn_leader_board, ListView.class },
		{ R.layout.pn_leader_board_cell, V, R.id.TextView03, TV },
		{ R.layout.pn_leader_board_high_score, V, R.id.TabHost01, TH },
		{ R.layout.pn_leader_board_high_score_date, V, R.id.TabHost01, TH, R.id.TextView01, TV,
			R.id.ImageButton01, IB, R.id.ImageButton02, IB },
		{ R.layout.pn_scores, V, R.id.ListView01, LV },
		{ R.layout.pn_score_user_cell, V, R.id.ImageView01, IV, R.id.ImageView02, IV, R.id.TextView01, TV,
			R.id.TextView02, TV, R.id.ImageView03, IV, R.id.TextView03, TV, R.id.TextView04, TV, R.id.TableRow01, TableRow.class },
		{ R.layout.pn_lobby, V, R.id.ListView01, LV },
		{ R.layout.pn_lobby_cell, V, R.id.ImageView01, IV, R.id.ImageView02, IV, R.id.TextView01, TV, R.id.TextView02, TV },
		{ R.layout.pn_lobby_header_cell, V, R.id.TextView10, TV },
		{ R.layout.pn_internet_match_create_room, V, R.id.RoomName, ET, R.id.Button01, B, R.id.Button02, B,
			R.id.Button03, B, R.id.Button04, B, R.id.Button05, B, R.id.Button06, B, R.id.Button07, B, R.id.Button08, B,
			R.id.Button09, B },
		{ R.layout.pn_internet_match_find_room, V, R.id.ListView01, LV },
		{ R.layout.pn_internet_match_find_room_header_cell, V, R.id.Button01, B },
		{ R.layout.pn_internet_match_find_room_empty_cell, V },
		{ R.layout.pn_internet_match_find_room_user_cell, V, R.id.ImageView01, IV, R.id.ImageView02, IV,
			R.id.TextView01, TV, R.id.TextView02, TV, R.id.ImageView05, IV },
		{ R.layout.pn_internet_match_joined_room, V, R.id.ListView01, LV },
		{ R.layout.pn_internet_match_joined_room_header_cell, V, R.id.TextView01, TV, R.id.Button01, B },
		{ R.layout.pn_internet_match_my_room, V, R.id.ListView01, LV },
		{ R.layout.pn_internet_match_my_room_header_cell, V, R.id.TextView01, TV },
		{ R.layout.pn_internet_match_room_member_cell, V, R.id.ImageView01, IV, R.id.ImageView02, IV, R.id.TextView01, TV,
			R.id.ImageView03, IV, R.id.TextView02, TV, R.id.ImageView04, IV, R.id.TextView03, TV, R.id.TextView04, TV,
			R.id.ImageView05, IV },
		{ R.layout.pn_garbevan_intro, V, R.id.Button01, V },
		{ R.layout.pn_nearby_match_find_room, V, R.id.ListView01, LV, R.id.Button01, B, R.id.Button02, B, R.id.TextView01, TV },
		{ R.layout.pn_nearby_match_create_room, V, R.id.TextView01, TV, R.id.RoomName, ET, R.id.Button01, B },
		{ R.layout.pn_nearby_match_joined_room, V, R.id.ListView01, LV, R.id.Button01, B, R.id.Button02, B },
		{ R.layout.pn_nearby_match_find_room_user_cell, V, R.id.TextView01, TV },
		{ R.layout.pn_nearby_match_joined_room_user_cell, V, R.id.ImageView01, IV, R.id.TextView01, TV, R.id.TextView02, TV,
			R.id.ImageView03, IV, R.id.TextView03, TV, R.id.TextView04, TV, R.id.ImageView04, IV, R.id.ImageView05, IV },
		{ R.layout.pn_notification, V, R.id.FrameLayout02, V, R.id.TextView01, TV, R.id.TextView02, TV,
			R.id.TextView03, TV, R.id.ImageView02, IV },
		{ R.layout.pn_alert01, V, R.id.TextView01, TV, R.id.PositiveButton, B },
		{ R.layout.pn_alert02, V, R.id.TextView01, TV, R.id.PositiveButton, B, R.id.NegativeButton, B },
		{ R.layout.pn_alert03, V, R.id.TextView02, TV, R.id.ImageView01, IV, R.id.ImageView02, IV,
			R.id.PositiveButton, B, R.id.NegativeButton, B },
	};

	/**
	 * Inflating through a wrapper with Theme_PN_Main lets the layouts' theme attributes resolve as
	 * they would under the app's theme.
	 */
	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_PN_Main);

	@Test
	public void everyLookedUpViewHasTheClassTheCodeCastsTo() {
		for (Object[] row : TABLE) {
			// The entry name, such as pn_user, only labels the failure messages.
			String layout = context.getResources().getResourceEntryName((Integer) row[0]);
			// No parent is passed, so the returned view is the layout's own top view rather than a
			// container it was added to.
			View root = View.inflate(context, (Integer) row[0], null);
			// For pn_achievement and pn_leader_board this requires the root itself to be the list.
			// For the other rows, View accepts any root.
			assertTrue(layout + " root", ((Class<?>) row[1]).isInstance(root));
			// Starts at index 2 and steps by pairs, so a row of two entries such as
			// pn_secure_account_rquested skips the loop and only checks that the layout inflates.
			// Rows must have an even length: an id with no class after it makes row[i + 1] throw
			// out of bounds.
			for (int i = 2; i < row.length; i += 2) {
				String id = context.getResources().getResourceEntryName((Integer) row[i]);
				// findViewById searches the root and all its descendants, so a view nested
				// anywhere in the layout is found.
				View view = root.findViewById((Integer) row[i]);
				assertNotNull(layout + " has " + id, view);
				// The message names the class actually found, so a wrong widget type shows what
				// the layout holds instead.
				assertTrue(layout + ": " + id + " is a " + view.getClass().getSimpleName(), ((Class<?>) row[i + 1]).isInstance(view));
			}
			// Only rows whose root may be any View go on to the TabHost check; the list-rooted
			// layouts are skipped.
			if (row[1] != V) continue;
			// A TabHost needs the standard tab widget and content frame for setup().
			TabHost tabs = (TabHost) root.findViewById(R.id.TabHost01);
			// TabHost.setup() throws when the host has no child with the standard tabs id or no
			// tab content frame, so a tab layout missing either one fails here. Layouts without
			// TabHost01 give null and are skipped.
			if (tabs != null) tabs.setup();
		}
	}

	/**
	 * Screens look up their content's views through the whole window. The switch-account button
	 * shares its id with the footer's Twitter button, so the content must come first.
	 */
	@Test
	public void windowLookupFindsTheContentBeforeTheFrame() {
		// The frame is inflated alone, and a screen's content is then placed in its main frame.
		View frame = View.inflate(context, R.layout.pn_base_frame, null);
		// TABLE checks that PNMainFrame is a FrameLayout, so the cast to ViewGroup holds.
		ViewGroup main = (ViewGroup) frame.findViewById(R.id.PNMainFrame);
		View content = View.inflate(context, R.layout.pn_settings_switch_account, null);
		// The content becomes a descendant of the frame, so both PNTwitterButton views now sit in
		// one tree.
		main.addView(content);
		// A ViewGroup searches its children in order and returns the first match. The same object
		// therefore comes back only while PNMainFrame's branch is searched before the branch
		// holding the frame's own button. Reordering the base frame would make lookups through the
		// window find the footer button instead.
		assertSame(content.findViewById(R.id.PNTwitterButton), frame.findViewById(R.id.PNTwitterButton));
	}
}
