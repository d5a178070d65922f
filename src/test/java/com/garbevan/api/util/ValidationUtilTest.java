/*
 * Pins ValidationUtil's results: null for valid input, otherwise an error whose code or subcode
 * names the rule broken.
 */
package com.garbevan.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The handle and account checks that the edit-profile and secure-account screens rest on. */
public class ValidationUtilTest {
	@Test
	public void handleRulesInOrder() {
		// Underscore, dot, hyphen and a digit are all accepted.
		assertNull(ValidationUtil.validatesGarbevanUsername("suumo_1.a-b"));
		// Sixteen characters is already too long.
		assertEquals("too_long", ValidationUtil.validatesGarbevanUsername("abcdefghijklmnop").subcode);
		// A guest-style name is refused as already taken.
		assertEquals("already_exists", ValidationUtil.validatesGarbevanUsername("guest12").code);
		assertEquals("illegal_chars", ValidationUtil.validatesGarbevanUsername("a b").subcode);
		assertEquals("illegal_chars", ValidationUtil.validatesGarbevanUsername("").subcode);
	}

	@Test
	public void accountFields() {
		assertNull(ValidationUtil.validatesEmail("a@b"));
		assertEquals("illegal_email", ValidationUtil.validatesEmail("a@b@c").subcode);
		assertEquals("missing_parameter", ValidationUtil.validatesPresenceOf("x", "").code);
		// A single space counts as present; only the empty string is missing.
		assertNull(ValidationUtil.validatesPresenceOf("x", " "));
		// The confirmation compare is case-sensitive.
		assertEquals("password_mismatch", ValidationUtil.validatesConfirmationOf("Pw", "pw").subcode);
	}
}
