package com.garbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbevan.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import device.Device;
import device.GLStandIn;

/** The player's way from the game's title to the SDK's settings, and what the tests read there. */
class SettingsSteps {

	/** Title → the Garbevan button → dashboard → Settings. */
	static void toSettings(Device phone) {
		toDashboard(phone);
		press(phone, R.string.PN_UI_Settings);
		assertTrue(phone.until("SettingsActivity", 300));
	}

	static void toDashboard(Device phone) {
		assertTrue(phone.toTitle());
		// the title's buttons answer once its intro has run, when the app button has slid in
		for (int i = 0; i < 900 && !introDone(phone); i++) phone.frames(1);
		phone.tap(268, 40);
		assertTrue(phone.until("DashboardActivity", 300));
	}

	static boolean introDone(Device phone) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("titlemenu_hd".equals(s.name) && s.w == 304 && Math.abs(s.y - 28) < 1) return true;
		}
		return false;
	}

	/** Presses the menu button (a square button of the dashboard or settings) with this label. */
	static void press(Device phone, int label) {
		View text = withText(phone.foreground().findViewById(R.id.PNMainFrame), phone.foreground().getString(label));
		assertNotNull("no button " + phone.foreground().getString(label), text);
		View button = ((View) text.getParent().getParent()).findViewById(R.id.ImageButton01);
		button.performClick();
		phone.step();
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The message of the alert dialog in front, or null. */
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

	/** A form POST to a stand-in (as another phone, or the player on another service would send it). */
	static JSONObject post(String url, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (body.length() > 0) body.append('&');
			body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(body.toString().getBytes("UTF-8"));
		os.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) bytes.write(buf, 0, n);
		in.close();
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** A call to the API stand-in the SDK of this class loader talks to. */
	static JSONObject api(String path, String... params) throws Exception {
		server.Servers.start();
		return post(com.garbevan.Config.ENDPOINT_BASE + path, params);
	}

	/** Gives the phone (Device.DEVICE_ID) a new guest account, as a phone fresh from the shop has; its session. */
	static String newGuestOnThePhone() throws Exception {
		String session = api("/session/create", "game_key", "suumojump", "udid", "shop-" + System.nanoTime(),
				"verifier", "v").getJSONObject("session").getString("id");
		api("/device/transfer", "session", session, "udid", Device.DEVICE_ID);
		return session;
	}

	/** Another phone's guest who secures the account; returns its user name. */
	static String securedUser(String udid, String email, String password) throws Exception {
		JSONObject session = api("/session/create", "game_key", "suumojump", "udid", udid, "verifier", "v")
				.getJSONObject("session");
		api("/user/secure", "session", session.getString("id"), "email", email, "password", password);
		return session.getJSONObject("user").getString("username");
	}
}
