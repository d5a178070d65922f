package com.garbevan.ui.util;

import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.api.networklmpl.NetworkDefined.ConnectionLevel;

/**
 * Connection level to a peer from the round-trip times UDP pairing measured to it. It is called
 * while lists are built, so it only reads what was measured and never waits on the network.
 */
public class ICMPUtil {

	/**
	 * Against the configured RTT threshold: up to a quarter High, up to half Normal, below it Low,
	 * at or above it NotRecommend. A peer never paired with is Unmeasurement.
	 */
	public static ConnectionLevel getICMPConnectionLevel(Peer peer) {
		if (peer == null) {
			return ConnectionLevel.ConnectionLevelUnknown;
		}
		Integer[] rtts = peer.saved_rtts.toArray(new Integer[0]);
		if (rtts.length == 0) {
			return ConnectionLevel.ConnectionLevelUnmeasurement;
		}
		int average = 0;
		for (int rtt : rtts) {
			average += rtt;
		}
		average /= rtts.length;

		int threshold = GarbevanController.getInstance().getConfig().RTTThreshold;
		if (average * 4 <= threshold) {
			return ConnectionLevel.ConnectionLevelHigh;
		} else if (average * 2 <= threshold) {
			return ConnectionLevel.ConnectionLevelNormal;
		} else if (average < threshold) {
			return ConnectionLevel.ConnectionLevelLow;
		}
		return ConnectionLevel.ConnectionLevelNotRecommend;
	}
}
