package com.garbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbevan.Friend;
import com.garbevan.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import device.Device;
import device.GLStandIn;
import server.Servers;

/**
 * Other players for the friends, profile, settings and registration tests: each one a device of its
 * own talking to the HTTP API stand-in; and the few steps a player takes on the phone's SDK screens.
 */
class OtherPlayers {

	private static int devices = 0;

	/** Posts a form to the API stand-in and returns its answer. */
	static JSONObject post(String path, String... params) throws Exception {
		Servers.start();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(Servers.ENDPOINT) + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		InputStream is = c.getInputStream();
		String body = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		is.close();
		return new JSONObject(body);
	}

	/** A new guest on a device of its own; returns {session, username}. */
	static String[] newGuest() throws Exception {
		JSONObject session = post("/session/create", "game_key", "suumojump", "udid", "other-" + (++devices) + "-" + System.nanoTime(),
				"verifier", "v", "version", "1.0.0").getJSONObject("session");
		return new String[] { session.getString("id"), session.getJSONObject("user").getString("username") };
	}

	/** Moves the phone to a new guest account, so the next run starts as a first-time player. */
	static String[] newGuestOnPhone() throws Exception {
		String[] guest = newGuest();
		post("/device/transfer", "session", guest[0], "udid", Device.DEVICE_ID, "verifier", "v");
		return guest;
	}

	/** Another phone's guest who secures the account; returns its user name. */
	static String securedUser(String udid, String email, String password) throws Exception {
		JSONObject session = post("/session/create", "game_key", "suumojump", "udid", udid, "verifier", "v")
				.getJSONObject("session");
		post("/user/secure", "session", session.getString("id"), "email", email, "password", password);
		return session.getJSONObject("user").getString("username");
	}

	static JSONObject user(String session, String name) throws Exception {
		return post("/user/show", "session", session, "user", name).getJSONObject("user");
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Lets frames pass until the condition holds (at most about 20 s). */
	static void await(Device phone, String what, Condition condition) throws Exception {
		for (int i = 0; !condition.holds(); i++) {
			assertTrue("timed out waiting for " + what, i < 1200);
			phone.frames(1);
		}
	}

	/** From the start: the title, its Garbevan button, then the dashboard's tile with this label. */
	static void openFromDashboard(Device phone, int label) throws Exception {
		assertTrue(phone.toTitle());
		// the Garbevan button comes in at the end of the title's intro
		for (int i = 0; i < 900 && !garbevanButtonShown(phone); i++) phone.frames(1);
		// taps during the rest of the title's intro are not taken: the player taps again
		for (int i = 0; i < 10 && !phone.showing("DashboardActivity"); i++) {
			phone.tap(268, 40);
			phone.until("DashboardActivity", 60);
		}
		assertTrue(phone.showing("DashboardActivity"));
		clickTile(phone, label);
	}

	/** Title → the Garbevan button → dashboard → Settings. */
	static void toSettings(Device phone) throws Exception {
		openFromDashboard(phone, R.string.PN_UI_Settings);
		assertTrue(phone.until("SettingsActivity", 300));
	}

	/** True once the title's intro has run: its menu has slid in. */
	static boolean introDone(Device phone) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("titlemenu_hd".equals(s.name) && s.w == 304 && Math.abs(s.y - 28) < 1) return true;
		}
		return false;
	}

	private static boolean garbevanButtonShown(Device phone) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("titlemenu_hd".equals(s.name) && s.w == 128 && Math.abs(s.x - 268) < 1 && Math.abs(s.y - 40) < 1) return true;
		}
		return false;
	}

	/** Clicks the tile of a dashboard-like grid (dashboard, settings) with this label. */
	static void clickTile(Device phone, int label) {
		Activity a = phone.foreground();
		String text = a.getString(label);
		View tile = find(a.findViewById(R.id.TableLayout01), text);
		assertTrue("no tile " + text, tile != null);
		tile.findViewById(R.id.ImageButton01).performClick();
		phone.step();
	}

	private static View find(View v, String text) {
		if (!(v instanceof ViewGroup)) return null;
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++) {
			View child = g.getChildAt(i);
			View label = child.findViewById(R.id.TextView01);
			if (label instanceof TextView && child.findViewById(R.id.ImageButton01) != null
					&& text.equals(((TextView) label).getText().toString())) {
				return child;
			}
			View found = find(child, text);
			if (found != null) return found;
		}
		return null;
	}

	/** The list on the tab in front of a friends or profile screen. */
	static ListView list(Device phone) {
		View v = ((TabHost) phone.foreground().findViewById(R.id.TabHost01)).getCurrentView();
		return (ListView) (v instanceof ListView ? v : v.findViewById(R.id.ListView01));
	}

	/** The names of the players a list shows (the load-more row is no player). */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Friend) names.add(((Friend) item).getUserName());
		}
		return names;
	}

	/** Taps the tab with this index. */
	static void tab(Device phone, int index) {
		((TabHost) phone.foreground().findViewById(R.id.TabHost01)).getTabWidget().getChildTabViewAt(index).performClick();
		phone.step();
	}

	/** Taps row i of a list. */
	static void tapRow(Device phone, ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		phone.step();
	}

	/** The view under v showing this text, or null. */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The message of the alert showing now, or null. */
	static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		TextView message = (TextView) d.findViewById(R.id.TextView01);
		return message == null ? null : message.getText().toString();
	}

	/** Runs frames until the alert with this message is in front (at most 600 frames). */
	static boolean untilAlert(Device phone, int message) {
		String expected = phone.foreground().getString(message);
		for (int i = 0; i < 600 && !expected.equals(alert()); i++) phone.frames(1);
		assertEquals(expected, alert());
		return true;
	}

	/** Waits for the alert with this message and closes it with OK. */
	static void ok(final Device phone, final int message) throws Exception {
		final String expected = phone.foreground().getString(message);
		await(phone, "alert " + expected, new Condition() {
			public boolean holds() {
				return expected.equals(alert());
			}
		});
		phone.click("PositiveButton");
	}
}
