/*
 * Plain holder tying a Peer to its pairingID.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

public class Pairing {
	public Peer peer;
	public String pairingID;
}
