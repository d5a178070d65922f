/*
 * Joins elements' toString values with a delimiter, ", " by default; a null array yields
 * "--null--".
 */
package com.garbevan.api.util;

import java.util.Arrays;
import java.util.Collection;

public class StringUtil {
	public static <T> String join(Collection<T> xs, String delimiter) {
		if (xs.size() == 0) return "";
		StringBuilder sb = new StringBuilder();
		for (final T x : xs) {
			sb.append( x.toString() );
			sb.append( delimiter );
		}
		// Drops the trailing delimiter: [1,2] with "-" builds "1-2-" and returns "1-2".
		return sb.substring( 0, sb.length() - delimiter.length() );
	}
	public static <T> String join(Collection<T> xs) {
		return join( xs, ", " );
	}
	public static String join(Object[] xs) {
		if (xs == null) return "--null--";
		return join( Arrays.asList( xs ) );
	}
}
