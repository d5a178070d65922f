/*
 * Turns a version with '.' or '/' separators into one int as major*1000 + minor*100 + revision,
 * returning -1 for one part or more than three.
 */
package com.garbevan.api.util;

public class VersionString {
	public static int versionIntValue(String s) {
		String[] tmp = s.replace(".", "/").split("/");
		
		switch(tmp.length) {
			case 0:
				return -1;
				
			case 1:
				return -1;
				
			case 2:
				String major = tmp[0];
				String minor = tmp[1];
				String revision = "0";

				int major_version = Integer.parseInt(major);
				int minor_version = Integer.parseInt(minor);
				int revision_version = Integer.parseInt(revision);
				
				// Examples: "1.2" gives 1200 and "1.2.3" gives 1203; a non-numeric part throws
				// NumberFormatException.
				return major_version*1000 + minor_version*100 + revision_version;
				
			case 3:
				major = tmp[0];
				minor = tmp[1];
				revision = tmp[2];
				
				major_version = Integer.parseInt(major);
				minor_version = Integer.parseInt(minor);
				revision_version = Integer.parseInt(revision);
				
				return major_version*1000 + minor_version*100 + revision_version;
				
			default:
				return -1;
		}
	}
}
