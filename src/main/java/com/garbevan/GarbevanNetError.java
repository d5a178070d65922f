/*
 * Describes one failed network or server request as an immutable value holding the request URI, a
 * numeric type, and the server's code, subcode and message strings. It is built either directly or
 * from a JSON error object. The int constants name error types grouped by hex range per layer, and
 * two shared instances stand for a missing sign-in. The three lookup methods each branch on the
 * code string (and for registration also on the subcode) to choose a constant from R.string,
 * falling back to -1 or a generic entry when nothing matches.
 */
package com.garbevan;

import java.net.URI;

import org.json.JSONObject;

/**
 * Error object caused by server or network.
 *
 */
public class GarbevanNetError {
	/**
	 * Hex values group error kinds by layer: 0x100x for HTTP here, 0x101x for TCP, 0x102x for
	 * peers and 0x103x for UDP below, so a new constant placed inside its group's range cannot
	 * clash with another group.
	 */
	public final static int HTTP_ERROR_FAILD		= 0x1001;
	public final static int HTTP_ERROR_TIMEOUT 		= 0x1002;
	public final static int HTTP_ERROR_INVALID 		= 0x1003;
	public final static int HTTP_ERROR_DISCONNECTED = 0x1004;
	
	/**
	 * Error when unable to open TCP connection.
	 */
	public final static int TCP_ERROR_FAILD 		= 0x1010;
	/**
	 * Timeout error while TCP connection.
	 */
	public final static int TCP_ERROR_TIMEOUT 		= 0x1011;
	/**
	 * Error when TCP socket disconnected or connection closed unexpectedly.
	 */
	public final static int TCP_ERROR_DISCONNECTED 	= 0x1012;
	/**
	 * Error when to accept TCP connection.
	 */
	public final static int TCP_ERROR_ACCEPT 		= 0x1013;
	/**
	 * Error when TCP connection refused.
	 */
	public final static int TCP_ERROR_REFUSED 		= 0x1014;
	/**
	 * Error when TCP socket is already closed.
	 */
	public final static int TCP_ERROR_ALREADY_CLOSED= 0x1015;
	
	/**
	 * Error while processing UDP packet.
	 */
	public final static int UDP_ERROR_FAILD 		= 0x1031;
	/**
	 * Error when UDP socket is already closed.
	 */
	public final static int UDP_ERROR_ALREADY_CLOSED= 0x1032;
	/**
	 * UDP unknown error.
	 */
	public final static int UDP_ERROR_UNKNOWN		= 0x1033;
	/**
	 * Error when UDP socket is already opened.
	 */
	public final static int UDP_ERROR_ALREADY_OPENED= 0x1034;


	
	// Peer系
	
	
	/**
	 * Error when peer connection refused.
	 */
	public final static int PEER_ERROR_REFUSED = 0x1021;
	/**
	 * Error when peer connection already timeout.
	 */
	public final static int PEER_ERROR_TIMEOUT = 0x1022;
	/**
	 * Error when peer connection already disconnected.
	 */
	public final static int PEER_ERROR_DISCONNECTED = 0x1023;
	
	// Session系
	
	public final static int SESSION_ERROR_INVALID_UDID = 0x3001;
	

	// Room系
	
	public final static int ROOM_ERROR_FAILD_INVITATION = 0x10001;
	/**
	 * Room errors use the 0x1000x range, well above the 0x1xxx transport codes and the 0x2xxx and
	 * 0x3xxx codes below.
	 */
	public final static int ROOM_ERROR_FAILD_CREATE = 0x10002;
	public final static int ROOM_ERROR_FAILD_JOIN = 0x10003;
	public final static int ROOM_ERROR_FAILD_ALREADY_DELETED = 0x10004;
	public final static int ROOM_ERROR_FAILD_ALREADY_STARTED = 0x10005;
	public final static int ROOM_ERROR_FAILD_SYNC = 0x10007;
	
	public final static int ROOM_ERROR_FAILED_MEMBER_CHANGE = 0x10008;
	
	public final static int ROOM_ERROR_FAILED_NO_COINS = 0x10009;
	
	// GameSession系
	
	public final static int GAMESESSION_ERROR_FAILD_HOLEPUNCHING = 0x20001;
	/**
	 * Game session errors take the 0x2000x range, separate from the 0x20xx room and STUN codes
	 * that follow.
	 */
	public final static int GAMESESSION_ERROR_FAILD_P2P_CONNECTION = 0x20002;
		
	
	// Room系
	/**
	 * 0x2001
	 */
	public final static int ROOM_ERROR_JOIN = 0x2001;
	
	// STUN系
	public final static int STUN_PUNCHING_FAILD 			= 0x2051;
	/**
	 * STUN errors share the 0x205x block, one value per punching or NAT-check outcome.
	 */
	public final static int STUN_PUNCHING_TIMEOUT 			= 0x2052;
	public final static int STUN_NATCHECK_FAILD 			= 0x2053;
	public final static int STUN_NATCHECK_TIMEOUT 			= 0x2054;
	public final static int STUN_PUNCHING_RTT_OVER_RANGE 	= 0x2055;
	
	
	
	// HTTP系Objects
	public static final GarbevanNetError notLoginError = new GarbevanNetError(null, -1, "not_signed_in", "not_signed_in", "not_signed_in");
	/**
	 * Carries exactly the same field values as notLoginError but is a separate instance, so the
	 * two can be told apart only by reference, not by type, code or message.
	 */
	public static final GarbevanNetError sessionLostError = new GarbevanNetError(null, -1, "not_signed_in", "not_signed_in", "not_signed_in");

	/**
	 * All five fields are final and set once in the constructor; uri, code, subcode and message
	 * may be null, as in the shared instances or when the JSON lacks a key.
	 */
	public final URI uri;
	public final int type;
	public final String code;
	public final String subcode;
	public final String message;
	
	/**
	 * Reads the keys code, subcode and detail from the server's JSON error, with detail becoming
	 * the message field; a missing key yields null rather than an empty string, which the lookup
	 * methods treat as having no code.
	 */
	public GarbevanNetError(URI uri, int type, JSONObject err) {
		this(uri, type, 
			err.optString("code", null), 
			err.optString("subcode", null), 
			err.optString("detail", null));
	}
	
	public GarbevanNetError(URI uri, int type, String code, String subcode, String message) {
		this.uri = uri;
		this.type = type;		
		this.code = code;
		this.subcode = subcode;
		this.message = message;
	}
	
	public static GarbevanNetError getNotLoginError() {
		return notLoginError;
	}
	
	public static GarbevanNetError getSessionLostError() {
		return sessionLostError;
	}
	
	
	@Override
	public String toString() {
		// Example: notLoginError prints as [GarbevanNetError] type=-1 code=not_signed_in
		// subcode=not_signed_in message=not_signed_in (null), with String.format writing the null
		// URI as null.
		return String.format("[GarbevanNetError] type=%d code=%s subcode=%s message=%s (%s)", type, code, subcode, message, uri);
	}

	/**
	 * Returns the title constant matching code, or -1 when code is null or matches none of the
	 * listed values. For example, code not_found gives the not_found title, while code
	 * invalid_credentials gives -1 because only invalid_user_credentials appears in this list.
	 */
	public int getErrorTitle() {
		int message_title = -1;
		if (code == null) {
			return message_title;
		}
		if (code.equals("invalid_domain")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_domain_title;
		} else if (code.equals("invalid_http_method")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_http_method_title;
		} else if (code.equals("invalid_api_method")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_api_method_title;
		} else if (code.equals("invalid_format")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_format_title;
		} else if (code.equals("invalid_encoding")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_encoding_title;
		} else if (code.equals("invalid_session")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_session_title;
		} else if (code.equals("invalid_user_credentials")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_user_credentials_title;
		} else if (code.equals("not_signed_in")) {
			message_title = R.string.PN_UI_SERVERERROR_not_signed_in_title;
		} else if (code.equals("already_signed_in")) {
			message_title = R.string.PN_UI_SERVERERROR_already_signed_in_title;
		} else if (code.equals("invalid_user")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_user_title;
		} else if (code.equals("already_exists")) {
			message_title = R.string.PN_UI_SERVERERROR_already_exists_title;
		} else if (code.equals("not_confirmed")) {
			message_title = R.string.PN_UI_SERVERERROR_not_confirmed_title;
		} else if (code.equals("not_linked")) {
			message_title = R.string.PN_UI_SERVERERROR_not_linked_title;
		} else if (code.equals("not_allowed")) {
			message_title = R.string.PN_UI_SERVERERROR_not_allowed_title;
		} else if (code.equals("not_found")) {
			message_title = R.string.PN_UI_SERVERERROR_not_found_title;
		} else if (code.equals("not_member")) {
			message_title = R.string.PN_UI_SERVERERROR_not_member_title;
		} else if (code.equals("text_too_long")) {
			message_title = R.string.PN_UI_SERVERERROR_text_too_long_title;
		} else if (code.equals("text_empty")) {
			message_title = R.string.PN_UI_SERVERERROR_text_empty_title;
		} else if (code.equals("missing_parameter")) {
			message_title = R.string.PN_UI_SERVERERROR_missing_parameter_title;
		} else if (code.equals("invalid_parameter")) {
			message_title = R.string.PN_UI_SERVERERROR_invalid_parameter_title;
		}
		return message_title;
	}
	
	/**
	 * Maps code to the matching message constant using the same list of codes as getErrorTitle; a
	 * non-null code outside that list returns -1.
	 */
	public int getErrorMessage() {
		if (code == null) {
			return R.string.PN_UI_SERVERERROR_invalid_format_title;
		} else {
			int message_string = -1;
			if (code.equals("invalid_domain")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_domain_message;
			} else if (code.equals("invalid_http_method")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_http_method_message;
			} else if (code.equals("invalid_api_method")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_api_method_message;
			} else if (code.equals("invalid_format")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_format_message;
			} else if (code.equals("invalid_encoding")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_encoding_message;
			} else if (code.equals("invalid_session")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_session_message;
			} else if (code.equals("invalid_user_credentials")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_user_credentials_message;
			} else if (code.equals("not_signed_in")) {
				message_string = R.string.PN_UI_SERVERERROR_not_signed_in_message;
			} else if (code.equals("already_signed_in")) {
				message_string = R.string.PN_UI_SERVERERROR_already_signed_in_message;
			} else if (code.equals("invalid_user")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_user_message;
			} else if (code.equals("already_exists")) {
				message_string = R.string.PN_UI_SERVERERROR_already_exists_message;
			} else if (code.equals("not_confirmed")) {
				message_string = R.string.PN_UI_SERVERERROR_not_confirmed_message;
			} else if (code.equals("not_linked")) {
				message_string = R.string.PN_UI_SERVERERROR_not_linked_message;
			} else if (code.equals("not_allowed")) {
				message_string = R.string.PN_UI_SERVERERROR_not_allowed_message;
			} else if (code.equals("not_found")) {
				message_string = R.string.PN_UI_SERVERERROR_not_found_message;
			} else if (code.equals("not_member")) {
				message_string = R.string.PN_UI_SERVERERROR_not_member_message;
			} else if (code.equals("text_too_long")) {
				message_string = R.string.PN_UI_SERVERERROR_text_too_long_message;
			} else if (code.equals("text_empty")) {
				message_string = R.string.PN_UI_SERVERERROR_text_empty_message;
			} else if (code.equals("missing_parameter")) {
				message_string = R.string.PN_UI_SERVERERROR_missing_parameter_message;
			} else if (code.equals("invalid_parameter")) {
				message_string = R.string.PN_UI_SERVERERROR_invalid_parameter_message;
			}
			return message_string;
		}
	}

	/**
	 * Chooses a message for a failed registration and checks the subcode only for
	 * invalid_parameter. Order matters: the subcode branches come before the bare
	 * invalid_parameter branch. So code invalid_parameter with subcode too_long yields the
	 * max-length message, while the same code with a null or other subcode falls through to the
	 * illegal-characters message. Putting the literal first in each equals call keeps a null
	 * subcode from throwing. Unknown codes and a null code both give PN_Unknown_error.
	 */
	public int getErrorMessageForRegistration() {
		if (code == null) {
			return R.string.PN_Unknown_error;
		} else if (code.equals("already_exists")) {
			return R.string.PN_UI_SERVERERROR_already_exists_message;
		} else if (code.equals("invalid_parameter") && "too_long".equals(subcode)) {
			return R.string.PN_UI_Validation_check_handle_maxLength;
		} else if (code.equals("invalid_parameter") && "illegal_chars".equals(subcode)) {
			return R.string.PN_UI_Validation_check_illegal_characters;
		} else if (code.equals("invalid_parameter") && "illegal_email".equals(subcode)) {
			return R.string.PN_UI_Validation_check_secure_email;
		} else if (code.equals("missing_parameter")) {
			return R.string.PN_UI_Validation_check_Empty;
		} else if (code.equals("invalid_credentials")) {
			return R.string.PN_UI_Switch_account_invalid_credentials;
		} else if (code.equals("invalid_parameter")) {
			return R.string.PN_UI_Validation_check_illegal_characters;
		} else {
			return R.string.PN_Unknown_error;
		}
	}

	
}
