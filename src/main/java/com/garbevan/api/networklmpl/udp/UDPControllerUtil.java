/*
 * Static helpers for the UDP layer: finding a peer in a room's pairing table by address and port,
 * packet builders that attach a flag word to a payload, a JSON builder for "do" messages, and a
 * seconds clock counted from a fixed offset. The builders fall into two groups. Those returning
 * P2PPacket hand back an unserialized packet for the caller to handle. Those returning UDPPacket
 * go through CreatePacket, which serializes the P2PPacket into datagram bytes at once.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

class UDPControllerUtil {

    /**
     * Walks the room's pairing table in enumeration order and returns the first peer whose address
     * string equals ipv4 and whose UDP port equals port. A null room or no match gives null. The
     * address test is exact string equality, so the same host written another way does not match.
     */
    static Peer getPeer(Room room, String ipv4, int port) {

        if (room != null) {
            for (Enumeration<Pairing> es = room.pairingTable.elements(); es.hasMoreElements();) {
                Pairing session = es.nextElement();
                Peer peer = session.peer;
                if (peer.address.equals(ipv4) && peer.udpPort == port) {
                    return peer;
                }
            }
        }
        return null;
    }

    /**
     * Millisecond offset that getAbsoluteTime subtracts from the system clock.
     */
    static final long kCFAbsoluteTimeIntervalSince1970 = 978307200000L;

    // Flags are built from four header fields OR-ed together.
    static P2PPacket CreateSyncPacket(SyncData data, String to_ipv4, int to_port) {
        // Each builder ORs one value from each of four groups. The first group is 0x1000000 in
        // every builder that returns a P2PPacket and 0x2000000 in every one that returns a
        // UDPPacket. Here the word is 0x1000000|0x10000|0x200|1 = 0x1010201.
        int theFlag = 0;
        theFlag |= 0x1000000;
        theFlag |= 0x10000;
        theFlag |= 0x200;
        theFlag |= 1;

        P2PPacket packet = new P2PPacket();
        packet.address = to_ipv4;
        packet.port = to_port;
        // The sync payload is serialized by SyncData.pack, whereas the byte-array builders store
        // their data unchanged.
        packet.data = data.pack();
        packet.theFlag = theFlag;

        return packet;
    }

    static UDPPacket CreatePongPacket(String senderId, String to_ipv4, int to_port) {
        int flag = 0;
        flag |= 0x2000000;
        flag |= 0x10000;
        flag |= 0x500;
        flag |= 1;

        // senderId is encoded with the platform default charset. The pong flag differs from the
        // ping flag only in its third group, 0x500 instead of 0x400.
        UDPPacket ret = CreatePacket(senderId.getBytes(), to_ipv4, to_port, flag);
        return ret;
    }

    static UDPPacket CreatePingPacket(String senderId, String to_ipv4, int to_port) {
        int flag = 0;
        flag |= 0x2000000;
        flag |= 0x10000;
        // Worked value: 0x2000000|0x10000|0x400|1 = 0x2010401. The pairing ping and pong builders
        // below change only the last group, from 1 to 5.
        flag |= 0x400;
        flag |= 1;

        UDPPacket ret = CreatePacket(senderId.getBytes(), to_ipv4, to_port, flag);
        return ret;
    }

    static UDPPacket CreatePairingPingPacket(String senderId, String to_ipv4, int to_port) {
        int flag = 0;
        flag |= 0x2000000;
        flag |= 0x10000;
        flag |= 0x400;
        flag |= 5;

        UDPPacket ret = CreatePacket(senderId.getBytes(), to_ipv4, to_port, flag);
        return ret;
    }

    static UDPPacket CreatePairingPongPacket(String senderId, String to_ipv4, int to_port) {
        int flag = 0;
        flag |= 0x2000000;
        flag |= 0x10000;
        flag |= 0x500;
        flag |= 5;

        UDPPacket ret = CreatePacket(senderId.getBytes(), to_ipv4, to_port, flag);
        return ret;
    }

    static UDPPacket CreatePairingPacket(String pairingid, String to_ipv4, int to_port) {
        int theFlag = 0;
        theFlag |= 0x2000000;
        theFlag |= 0x10000;
        theFlag |= 0x600;
        theFlag |= 1;

        return CreatePacket(pairingid.getBytes(), to_ipv4, to_port, theFlag);
    }

    static P2PPacket CreateRematchPacket(byte[] data, String to_ipv4, int to_port) {
        int theFlag = 0;
        theFlag |= 0x1000000;
        theFlag |= 0x10000;
        theFlag |= 0x300;
        theFlag |= 1;

        P2PPacket packet = new P2PPacket();
        packet.address = to_ipv4;
        packet.port = to_port;
        packet.data = data;
        packet.theFlag = theFlag;
        return packet;
    }

    static P2PPacket CreateReliableDataPacket(byte[] data, String to_ipv4, int to_port) {
        int theFlag = 0;
        theFlag |= 0x1000000;
        // Both data builders use 0x20000 in the second group where the control builders use
        // 0x10000. Reliable and unreliable differ only in the first group.
        theFlag |= 0x20000;
        theFlag |= 0x100;
        theFlag |= 1;

        P2PPacket packet = new P2PPacket();
        packet.address = to_ipv4;
        packet.port = to_port;
        packet.data = data;
        packet.theFlag = theFlag;

        return packet;
    }

    static UDPPacket CreateUnreliableDataPacket(byte[] data, String to_ipv4, int to_port) {
        int theFlag = 0;
        theFlag |= 0x2000000;
        theFlag |= 0x20000;
        theFlag |= 0x100;
        theFlag |= 1;

        return CreatePacket(data, to_ipv4, to_port, theFlag);
    }

    /**
     * Shared by every UDPPacket builder: wraps the payload in a P2PPacket carrying the given flag,
     * serializes it, and returns a UDPPacket to the same host and port with the default ttl.
     */
    static UDPPacket CreatePacket(byte[] data, String to_ipv4, int to_port, int theFlag) {
        PNLog.i(LogFilter.RawNetwork, "CreatePacket to " + to_ipv4 + ":" + to_port);
        P2PPacket packet = new P2PPacket();
        packet.address = to_ipv4;
        packet.port = to_port;
        packet.data = data;
        packet.theFlag = theFlag;

        byte[] data2 = packet.pack();

        UDPPacket udp = new UDPPacket();
        udp.ipv4 = to_ipv4;
        udp.port = to_port;
        udp.data = data2;
        return udp;
    }

    static JSONObject BuildDoMessage(String type) {
        JSONObject doObj = new JSONObject();
        try {
            doObj.put("do", type);
            return doObj;
        }
        catch (JSONException e) {
            PNLog.e(LogFilter.UDPPairing, e);
            return doObj;
        }
    }

    static int getAbsoluteTime() {
        // Subtracts the offset from the millisecond clock, divides by 1000 and truncates to int
        // seconds. For example, a clock 5500 ms past the offset gives 5.
        return (int) ((System.currentTimeMillis() - kCFAbsoluteTimeIntervalSince1970) / 1000L);
    }
}
