/*
 * Lets the player set up a new internet match room and opens the room screen once it exists. Click
 * listeners store the chosen player count, grade range and public or private setting in three
 * fields, which createRoom reads when it sends the request to the controller. The result comes
 * back through this activity's listener methods in a fixed order: onRoomCreated registers the
 * room's game session for UDP, makes the room current and requests its members, then
 * onGetRoomMembers closes the progress and starts InternetMatchMyRoomActivity. Failures and
 * exceptions open the error view.
 */
package com.garbevan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garbevan.Config;
import com.garbevan.Membership;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.List;

public class InternetMatchCreateRoomActivity extends BaseActivity implements InternetMatchCreateRoomActivityListener,
InternetMatchJoinedRoomListener {

	/**
	 * Ids passed to changeSelectedBtn, in three groups that each share one row of toggle buttons:
	 * 1 to 3 for player count, 4 to 6 for grade range, and 7 to 8 for public or private.
	 */
	private static final int twoBtn = 1;
	private static final int treeBtn = 2;
	private static final int fourBtn = 3;
	private static final int allBtn = 4;
	private static final int sameBtn = 5;
	private static final int strongerBtn = 6;
	private static final int privateBtn = 8;
	private static final int publicBtn = 7;

	/**
	 * Current form choices, changed only by the click listeners in setOnClickEvents and read by
	 * createRoom; the grade range is sent as the string "all", "eq" or "gte".
	 */
	private int numberOfPlayers = 2;
	private String gradeRange = "all";
	private boolean isPublic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setGarbevanContent(R.layout.pn_internet_match_create_room);
		setGarbevanTitle(R.string.PN_UI_Create_Room);

		// The room name is prefilled as the username plus "'s room", so a user named player1
		// starts with "player1's room".
		GarbevanController controller = GarbevanController.getInstance();
		String name = controller.getCurrentUser().getUsername();
		EditText roomname = (EditText)findViewById(R.id.RoomName);
		String roomName = name + "'s room";
		roomname.setText(roomName);

		setOnClickEvents();

		// 2P,3P,4P buttons: hide the ones outside the configured member range
		Config config = GarbevanController.getInstance().getConfig();
		Button two = (Button) findViewById(R.id.Button01);
		Button tree = (Button) findViewById(R.id.Button02);
		Button four = (Button) findViewById(R.id.Button03);
		// Buttons outside the configured member range are hidden and also disabled, so they cannot
		// be clicked while invisible; with a minimum of 2 and a maximum of 3 only the 4P button
		// goes, and with a minimum of 3 and a maximum of 4 only the 2P button goes.
		if (config.matchMinMemberNum > 2) {
			two.setVisibility(View.INVISIBLE);
			two.setEnabled(false);
		}
		if (config.matchMinMemberNum > 3 || config.matchMaxMemberNum < 3) {
			tree.setVisibility(View.INVISIBLE);
			tree.setEnabled(false);
		}
		if (config.matchMaxMemberNum < 4) {
			four.setVisibility(View.INVISIBLE);
			four.setEnabled(false);
		}
	}

	/**
	 * Works in two passes: the first switch turns every button in the clicked id's group to its
	 * off drawable, then the second turns on only the button for that id, keeping left, center and
	 * right drawables matched to each position; an unknown id falls to default in both and changes
	 * nothing.
	 */
	private void changeSelectedBtn(int id)
	{
		switch (id) {
		case twoBtn:
		case treeBtn:
		case fourBtn: {
			Button two = (Button) findViewById(R.id.Button01);
			Button tree = (Button) findViewById(R.id.Button02);
			Button four = (Button) findViewById(R.id.Button03);

			two.setBackgroundResource(R.drawable.pn_left_separate_button_off);
			tree.setBackgroundResource(R.drawable.pn_center_separate_button_off);
			four.setBackgroundResource(R.drawable.pn_right_separate_button_off);
		}
		break;
		case allBtn:
		case sameBtn:
		case strongerBtn:
		{
			Button all = (Button)findViewById(R.id.Button04);
			Button same = (Button)findViewById(R.id.Button05);
			Button stronger = (Button)findViewById(R.id.Button06);
			all.setBackgroundResource(R.drawable.pn_left_separate_button_off);
			same.setBackgroundResource(R.drawable.pn_center_separate_button_off);
			stronger.setBackgroundResource(R.drawable.pn_right_separate_button_off);
		}
		break;
		case publicBtn:
		case privateBtn:
		{
			Button pub = (Button)findViewById(R.id.Button07);
			Button pri = (Button)findViewById(R.id.Button08);
			pub.setBackgroundResource(R.drawable.pn_left_separate_button_off);
			pri.setBackgroundResource(R.drawable.pn_right_separate_button_off);
		}
		break;
		default:
			break;
		}

		// Runs after the reset above, so exactly one button in the group ends up highlighted.
		switch (id) {
		case twoBtn:
		{
			Button two = (Button) findViewById(R.id.Button01);
			two.setBackgroundResource(R.drawable.pn_left_separate_button_on);
		}
		break;
		case treeBtn:
		{
			Button tree = (Button) findViewById(R.id.Button02);
			tree.setBackgroundResource(R.drawable.pn_center_separate_button_on);
		}
		break;
		case fourBtn:
		{
			Button four = (Button) findViewById(R.id.Button03);
			four.setBackgroundResource(R.drawable.pn_right_separate_button_on);
		}
		break;
		case allBtn:
		{
			Button all = (Button) findViewById(R.id.Button04);
			all.setBackgroundResource(R.drawable.pn_left_separate_button_on);
		}
		break;
		case sameBtn:
		{
			Button same = (Button) findViewById(R.id.Button05);
			same.setBackgroundResource(R.drawable.pn_center_separate_button_on);			
		}
		break;
		case strongerBtn:
		{
			Button stronger = (Button) findViewById(R.id.Button06);
			stronger.setBackgroundResource(R.drawable.pn_right_separate_button_on);
		}
		break;
		case publicBtn:
		{
			Button pub = (Button) findViewById(R.id.Button07);
			pub.setBackgroundResource(R.drawable.pn_left_separate_button_on);
		}
		break;
		case privateBtn:
		{
			Button pri = (Button) findViewById(R.id.Button08);
			pri.setBackgroundResource(R.drawable.pn_right_separate_button_on);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Rejects only a null or zero-length name, so a name made of spaces passes; on rejection it
	 * shows an alert and no request is sent.
	 */
	private boolean checkValidation()
	{
		boolean result = true;
		EditText roomname = (EditText)findViewById(R.id.RoomName);
		if(roomname.getText() == null || roomname.getText().toString().equals("")) {
			result = false;
			GarbevanAlertDialog alert = new GarbevanAlertDialog(this, 
					getString(R.string.PN_UI_Create_Local_Room),
					getString(R.string.PN_UI_Validation_check_Empty),
					0);
			alert.show();
		}
		return result;
	}
	
	/**
	 * The progress shown here is closed in onGetRoomMembers at the end of the create flow; the
	 * controller reports back to this activity as the creation listener.
	 */
	private void createRoom()
	{
		showProgress();
		EditText roomname = (EditText) findViewById(R.id.RoomName);
		GarbevanController controller = GarbevanController.getInstance();
		controller.internetMatchCreateRoom(roomname.getText().toString(),
				numberOfPlayers, gradeRange, isPublic,
				InternetMatchCreateRoomActivity.this);
	}
	
	private void setOnClickEvents() {
		Button two = (Button) findViewById(R.id.Button01);
		Button tree = (Button) findViewById(R.id.Button02);
		Button four = (Button) findViewById(R.id.Button03);
		two.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberOfPlayers = 2;
				changeSelectedBtn(twoBtn);
			}
		});
		tree.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberOfPlayers = 3;
				changeSelectedBtn(treeBtn);
			}
		});
		four.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberOfPlayers = 4;
				changeSelectedBtn(fourBtn);
			}
		});

		Button all = (Button) findViewById(R.id.Button04);
		Button same = (Button) findViewById(R.id.Button05);
		Button stronger = (Button) findViewById(R.id.Button06);
		all.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				gradeRange = "all";
				changeSelectedBtn(allBtn);
			}
		});
		same.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				gradeRange = "eq";
				changeSelectedBtn(sameBtn);
			}
		});
		stronger.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				gradeRange = "gte";
				changeSelectedBtn(strongerBtn);
			}
		});

		Button pub = (Button) findViewById(R.id.Button07);
		Button pri = (Button) findViewById(R.id.Button08);
		pub.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPublic = true;
				changeSelectedBtn(publicBtn);
			}
		});
		pri.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPublic = false;
				changeSelectedBtn(privateBtn);
			}
		});

		// Validation runs first, so a create request is only sent with a non-empty room name.
		Button create = (Button) findViewById(R.id.Button09);
		create.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(checkValidation()){
					createRoom();
				}

			}
		});
	}

	/**
	 * Registers the game session with the UDP service under its class name before making the room
	 * current, then passes this activity as the listener for the member lookup, which ends in
	 * onGetRoomMembers.
	 */
	@Override
	public void onRoomCreated(Room room) {	
		GarbevanController controller = GarbevanController.getInstance();

		// UDP Register for GameSession
		UDPConnectionService.getInstance().registerListener(room.gameSession.getClass().getName(), room.gameSession);
		controller.setCurrentRoom(room);

		// get room member
		controller.internetMatchRoomMembers(room.getRoomId(),this);
	}

	/**
	 * Network errors and exceptions both lead to the same error view.
	 */
	@Override
	public void onFailure(GarbevanNetError error) {
		openErrorView();
	}

	@Override
	public void onException(Exception exn) {
		openErrorView();
	}
	
	/**
	 * Joining and leaving take no action on this screen, which only creates rooms.
	 */
	@Override
	public void onJoined() {
	}

	@Override
	public void onLeaveEnd() {
	}

	/**
	 * The member list is not read here; its arrival marks the end of the create flow, so the
	 * progress closes and the room screen opens.
	 */
	@Override
	public void onGetRoomMembers(List<Membership> memberships) {
		closeProgress();
		startActivityForGarbevan(new Intent(this, InternetMatchMyRoomActivity.class));
	}
}
