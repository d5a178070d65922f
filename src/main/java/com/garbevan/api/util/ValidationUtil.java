/*
 * Checks user input locally, returning null on success or a GarbevanNetError with code 0, this
 * class's file: URI and a reason key.
 */
package com.garbevan.api.util;

import com.garbevan.GarbevanNetError;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {
	public static final URI uri;
	static {
		URI tmp;
		try {
			// The literal always parses; the catch exists only because URISyntaxException is
			// checked.
			tmp = new URI("file:///localvalidation");
		} catch (URISyntaxException e) {
			tmp = null;
		}
		uri = tmp;
	}
	public static GarbevanNetError validatesGarbevanUsername(String value) {
		GarbevanNetError _e = null;
		
		// Length is checked first, so a 16-character name reports too_long whatever its content.
		if (value.length() > 15) {
			_e = new GarbevanNetError(uri, 0, "invalid_parameter", "too_long", "too long parameter");
			
		} else if (value.startsWith("test") || value.startsWith("guest")) {
			// The prefix check is case-sensitive, so "Test1" moves on to the pattern.
			_e = new GarbevanNetError(uri, 0, "already_exists", "username", "that username can't be used");

		} else {
			// Allows 1 to 15 letters, digits, '-', '_' or '.'; an empty name fails here.
			Pattern p = Pattern.compile("^([a-zA-Z0-9]|-|_|\\.){1,15}$");
			Matcher m = p.matcher(value);
			if (!m.matches()) {
				_e = new GarbevanNetError(uri, 0, "invalid_parameter", "illegal_chars", "ValidationUtil.validatesGarbevanUsername rejected");
			}
		}
		return _e;
	}
	public static GarbevanNetError validatesEmail(String value) {
		// matches() needs the whole string: "a@b" passes, "a@b@c" fails.
		Pattern p = Pattern.compile("[^@]+@[^@]+");
		Matcher m = p.matcher(value);
		if (!m.matches()) {
			return new GarbevanNetError(uri, 0, "invalid_parameter", "illegal_email", "ValidationUtil.validatesGarbevanUsername rejected");
		} else {
			return null;	
		}		
	}
	public static GarbevanNetError validatesPresenceOf(String ... values) {
		GarbevanNetError e = null;
		// Stops at the first null or empty value; no arguments returns null.
		for (String v : values) {
			if (v == null || v.length() == 0) {
				e = new GarbevanNetError(uri, 0, "missing_parameter", "missing parameter", "ValidationUtil.validatesPresenceOf rajected");
				break;
			}
		}
		return e;
	}
	
	public static GarbevanNetError validatesConfirmationOf(String v, String confirmation) {
		if (v.equals(confirmation)) {
			return null;
		} else {
			return new GarbevanNetError(uri, 0, "invalid_parameter", "password_mismatch", "ValidationUtil.validatesGarbevanUsername rejected");
		}
	}
}
