package com.garbevan.api.util;

public class NetworkUtil {
	
	/**
	 * Joins address and port with no separator: ("abc", 80) gives "abc80". A null address gives
	 * null.
	 */
	public static String inetToLongLong(String ipAddress, int port) {
		if (ipAddress == null) {
			return null;
		}
		return ipAddress + port;
	}
	
}
