/*
 * Small JSON helpers for checking the status field of a server reply, building a do reply that
 * already passes that check, and serializing a User into the nested shape used elsewhere.
 */
package com.garbevan.api.util;

import com.garbevan.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON utility class.
 */
public class JSONUtil {

	/**
	 * Returns true if JSON string is as follows.
	 * {"status":"ok", ...}
	 *
	 * @return true iff {"status":"ok", ...}
	 */
	public static boolean isStatusOK(JSONObject json) {
		// A missing status defaults to error, so only an exact lowercase ok returns true; OK or a
		// missing key both give false.
		String status = json.optString("status", "error");
		if(status.equals("ok")) {
			return true;
		} else {
			return false;
		}
	}

	public static JSONObject buildDoJSONObject(String doMessage) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("do", doMessage);
		json.put("status", "ok");
		return json;
	}

	public static JSONObject getUserJson(User user, String data) {
		JSONObject json = getUserJson(user);
		try {
			json.put("extra", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getUserJson(User user) {
		// The object is created before any put, so on a JSONException the partly filled object is
		// returned, never null, which the overload that adds extra relies on.
		JSONObject userJson = null;
		try {
			userJson = new JSONObject();
			userJson.put("username", user.getUsername());
			userJson.put("id", user.getUserId());
			userJson.put("country", user.getCountryCode());
			userJson.put("icon_url", user.getIconUrl());
			userJson.put("is_guest", user.isGuest());
			userJson.put("is_secured", user.isSecured());
			// is_following is always false here, whatever the user's state.
			userJson.put("is_following", false);

			// enrollment is always written, and it stays empty when grades are disabled and the
			// achievement total is zero.
			JSONObject enrollmentJson = new JSONObject();

			// Grade Status
			if (user.isGradeEnabled()) {
				JSONObject gradeOfGS = new JSONObject();
				gradeOfGS.put("id", user.getGradeId());
				gradeOfGS.put("name", user.getGradeName());
				gradeOfGS.put("point", user.getGradePoint());

				JSONObject gradeStatusJson = new JSONObject();

				gradeStatusJson.put("grade_point", user.getGradePoint());
				gradeStatusJson.put("grade", gradeOfGS);

				enrollmentJson.put("grade_status", gradeStatusJson);
			}

			// Achievement Status
			if (user.getAchievementTotal() != 0) {
				JSONObject as = new JSONObject();
				as.put("achievement_point", user.getAchievementPoint());
				as.put("achievement_total", user.getAchievementTotal());

				enrollmentJson.put("achievement_status", as);
			}

			userJson.put("enrollment", enrollmentJson);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return userJson;
	}

}
