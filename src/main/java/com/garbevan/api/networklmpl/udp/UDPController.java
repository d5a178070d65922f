/*
 * Drives UDP hole punching between room peers. A pairing is requested through the server. The
 * server's punch-start message supplies the opponent's endpoint, and the controller then sends a
 * jab, a timed series of numbered requests, and finally a report of the measured round-trip time
 * back to the server. Pairing entries in the current room's pairingTable, keyed by public session
 * id, are the shared state: startPairing and punch-start fill them, punch responses add RTT
 * samples and clock offsets to their peers, and report averages those. onAvailable must run first,
 * since it supplies the connection and the main-looper Handler that carries every timed step and
 * every listener callback.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.Config;
import com.garbevan.GameSessionListener;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both server messages (JSON text with a "do" command) and peer datagrams (P2P packets
 * whose method flag selects ping, pong, fin or a JSON punch message) through
 * UDPConnectionServiceListener. Every listener callback is posted to the main thread and made
 * while holding this object's lock, the same lock setListener takes.
 */
public class UDPController implements UDPConnectionServiceListener {

    // 
    // System Messages
    //
    private final static String P2P_PUNCH_JAB           = "p2p.punch.jab";
    /**
     * Jab opens the NAT path. A jab that arrives from a peer is only logged as a warning, and
     * jab.notify is never matched in this class.
     */
    private final static String P2P_PUNCH_JAB_NOTIFY    = "p2p.punch.jab.notify";
    private final static String P2P_PUNCH_REQUEST       = "p2p.punch.request";
    private final static String P2P_PUNCH_RESPONSE      = "p2p.punch.response";
    private final static String P2P_PUNCH_PING          = "p2p.punch.ping";
    private final static String P2P_PUNCH_PONG          = "p2p.punch.pong";
    /**
     * Although it is named like the peer messages, punch.start is acted on only when it comes from
     * the server; from a peer it falls through to the invalid-message log.
     */
    private final static String P2P_PUNCH_START         = "p2p.punch.start";
    /**
     * Symmetric initiate and respond are accepted from peers but trigger no action.
     */
    private final static String P2P_SYMMETRIC_INITIATE  = "p2p.symmetric.initiate";
    private final static String P2P_SYMMETRIC_RESPOND   = "p2p.symmetric.respond";
    // 
    // Pairing Commands
    // 
    private final static String PAIR_START              = "pair.start";
    /**
     * Outgoing pairing commands are plain text of the form "command arg arg..." sent to the
     * server, while pair.fail and pair.done come back as "do" values inside JSON.
     */
    private final static String PAIR_DELETE             = "pair.delete";
    private final static String PAIR_DONE               = "pair.done";
    private final static String PAIR_FAIL               = "pair.fail";
    private final static String PAIR_REPORT             = "pair.report";
    private final static String PAIR_ALREADY_STARTED    = "pair.already_started";

    private UDPConnection connection;
    /**
     * Static, so each constructor overwrites it for every instance. report compares the average
     * RTT against it strictly, in the same units as getAbsoluteTime differences: with a threshold
     * of 500, an average of 499 is "ok" and 500 is "ng".
     */
    private static int PERMISSIBLE_SPEED = 500;
    private Room currentRoom;
    private PairingListener pairingListener;
    private Handler handler;
    
    /**
     * Shared across instances. It must be set before any p2p.punch.request arrives, because the
     * response reads this peer's user name.
     */
    private static Peer selfPeer;

    /** 
     * Constructor
     */
    public UDPController(Config config) {
        // The RTT threshold comes from the supplied Config and replaces whatever an earlier
        // instance set.
        PERMISSIBLE_SPEED = config.RTTThreshold;
    }

    public static void setSelfPeer(Peer peer) {
        selfPeer = peer;
    }

    public static Peer getSelfPeer() {
        return selfPeer;
    }

    /**
     * delete pairings
     * 
     * Notifies the server with a "pair.delete [session] [pairing IDs...]"
     * command, sent once immediately and once again after 500 ms, then
     * clears the pairingTable.
     * 
     * @param pairingTable
     * @param myPrivateSession
     */
    public void deletePairing(final Hashtable<String, Pairing> pairingTable, final String myPrivateSession) {
        // Without a connection nothing is sent, but the table is still cleared below.
        if (connection != null) {
            Enumeration<Pairing> es = pairingTable.elements();
            StringBuffer ids = new StringBuffer();
            while (es.hasMoreElements()) {
                Pairing p = es.nextElement();
                // Only pairings that received a server pair id (assigned in punch.start) are
                // listed. For example, entries with ids "a" and null under session S produce
                // "pair.delete S a".
                if (p.pairingID != null) {
                    ids.append(" " + p.pairingID);
                }
            }
            final String message = String.format("%s %s%s", PAIR_DELETE, myPrivateSession, ids.toString());

            connection.sendMessageToServer(message);
            
            // The message is captured as a final string, so the resend 500 ms later repeats
            // exactly the same ids even though the table is emptied right after. The resend runs
            // on the handler created in onAvailable.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    connection.sendMessageToServer(message);
                }
            }, 500);
        }
        // Runs whether or not anything was sent, so after this call the caller's table is always
        // empty.
        pairingTable.clear();
    }
    
    /**
     * Synchronized so that swapping the listener cannot interleave with the locked
     * null-check-and-call in posted callbacks.
     */
    public synchronized void setListener(PairingListener listener) {
        this.pairingListener = listener;
    }
    public void setCurrentRoom(Room room) {
        this.currentRoom = room;
    }
    /**
     * Start pairing with opponent peer
     * 
     * 
     * @param myPrivateSessionID
     * @param opponent
     */
    public boolean startPairing(String myPrivateSessionID, Peer opponent) {
        boolean isSucceed = false;
        // All three must be set. Otherwise nothing is stored or sent, each missing piece is logged
        // separately, and false is returned.
        if (connection != null && currentRoom != null && pairingListener != null) {
            Pairing pair = new Pairing();
            pair.peer = opponent;
            // Keyed by the opponent's public session id. A second call for the same opponent
            // replaces the earlier Pairing. punch.start later finds this entry and updates the
            // same Peer object's endpoint instead of creating a new one.
            currentRoom.pairingTable.put(opponent.user.publicSessionId, pair);
            PNLog.i(LogFilter.UDPPairing, "startPairing : pairingTable put  key = " + opponent.user.publicSessionId);
            // Sends "pair.start <my private session> <opponent public session>".
            String message = String.format("%s %s %s", PAIR_START, myPrivateSessionID, opponent.user.publicSessionId);
            connection.sendMessageToServer(message);
            // True means only that the request was sent. Success or failure of the pairing arrives
            // later through the listener.
            isSucceed = true;
            StringBuffer log = new StringBuffer();
            log.append("private session = " + myPrivateSessionID);
            log.append(": public session = " + opponent.user.publicSessionId);
            log.append(": address = " + opponent.address);
            log.append(": port = " + opponent.udpPort);
            PNLog.i(LogFilter.UDPPairing, log.toString());
        } else {
            if (this.connection == null) {
                PNLog.e(LogFilter.UDPPairing, "UDP connection is not available.");
            }
            if (this.currentRoom == null) {
                PNLog.e(LogFilter.UDPPairing, "Room instance is not setted.");
            }
            if (this.pairingListener == null) {
                PNLog.e(LogFilter.UDPPairing, "Listener instance is not setted.");
            }
        }
        return isSucceed;
    }
    
    @Override
    public void onAvailable(UDPConnection connection) {
        // Each call replaces the connection, but the Handler is created only once and is bound to
        // the main looper, so all later posts run on the UI thread.
        this.connection = connection;
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onError(Exception error) {
    
    
    }
    
    @Override
    public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) {
        JSONObject json = null;
        String received = null;
        try {
            // The datagram is decoded as UTF-8 and then parsed as a JSON object.
            received = new String(packet.data, "UTF-8");
            json = new JSONObject(received);
        } catch (JSONException e) {
            PNLog.e(LogFilter.UDPPairing, e);
        } catch (UnsupportedEncodingException e) {
            PNLog.e(LogFilter.UDPPairing, e);
        }

        PNLog.i(LogFilter.UDPPairing, "UDPController:onReceiveFromServer:"+received);

        
        try {
            // A missing "do" field yields null rather than an exception, and the message is
            // dropped as invalid.
            String theCommand = json.optString("do", null);
            if (theCommand == null) {
                PNLog.i(LogFilter.UDPPairing, "Invalid message.");
                return;
            }
            PNLog.i(LogFilter.UDPPairing, "Do message:" + theCommand);
            if (theCommand.equals(P2P_PUNCH_START)) {
                /**
                 * Received "p2p.punch.start" message.
                 * Registers the opponent's endpoint, updates or creates its
                 * pairing and starts punching.
                 */
                JSONObject opponent = (JSONObject) json.getJSONObject("opponent");
                String endPoint = opponent.getString("endpoint");
                String publicSession = opponent.getString("session");
                // The endpoint is "address:port" split at the colon. For example, "host:5000"
                // gives the address "host" and the port 5000.
                final String[] sp = endPoint.split(":");
                final String endPointAddress = sp[0];
                final String endPointPort = sp[1];
                final String pairingID = json.getString("pair");

                final int iEndPointPort = Integer.valueOf(endPointPort).intValue();
                // The endpoint is registered with FireWall before any packet is sent to it.
                FireWall.registerClientAddress(endPointAddress, iEndPointPort);


                Pairing pair = null;
                // If this side called startPairing, the existing Peer gets the new endpoint.
                // Otherwise a fresh Peer with an empty User is built and stored under the
                // opponent's public session.
                if ((pair = this.currentRoom.pairingTable.get(publicSession)) != null) {
                    pair.peer.address = endPointAddress;
                    pair.peer.udpPort = iEndPointPort;
                } else {
                    PNLog.i(LogFilter.UDPPairing, "You are not client. Create a new Peer instance.");
                    Peer peer = Peer.createPeerWithUser(new User());
                    peer.address = endPointAddress;
                    peer.udpPort = iEndPointPort;
                    peer.user.publicSessionId = publicSession;
                    pair = new Pairing();
                    pair.peer = peer;
                    currentRoom.pairingTable.put(publicSession, pair);
                    PNLog.i(LogFilter.UDPPairing, "onReceiveFromServer : pairingTable put  key = " + publicSession);
                }
                // The server's pair id is stored here; deletePairing and report later send it
                // back.
                pair.pairingID = pairingID;
                
                final Pairing pairing = pair;
                final UDPConnection theConnection = connection;
                final Handler handler = this.handler;
                // startPunch sends the jab immediately on this thread and schedules the rest,
                // while onStartPairing is only posted, so it runs afterwards on the main thread.
                startPunch(pairing, theConnection, handler);
                handler.post(new Runnable() {
                    @Override public void run() {
                        synchronized (UDPController.this) {
                            if (pairingListener != null) {
                                pairingListener.onStartPairing();
                            }
                        }
                    }
                });
            } else if (theCommand.equals(PAIR_FAIL)) {
                /**
                 * Received "pair.fail" message as client. Simply
                 * pairingListener.onFail(message) to notify pairing is failed.
                 */
                handler.post(new Runnable() {
                    // No fields of the message are read; the listener gets a fixed text.
                    @Override public void run() {
                        synchronized (UDPController.this) {
                            if (pairingListener != null) {
                                pairingListener.onFail("Pairing failed.");
                            }
                        }
                    }
                });

            } else if (theCommand.equals(PAIR_DONE)) {
                /**
                 * Received "pair.done" message as Client. Simply
                 * pairingListener.onDone(peer) to notify pairing is succeeded.
                 */
                final String opponentPublicSession = json.optString("with", "");
                handler.post(new Runnable() {
                    @Override public void run() {
                        synchronized (UDPController.this) {
                            if (pairingListener != null) {
                                // Scans the table for a peer with that session, then fetches the
                                // entry by the same key. If no entry matches, onDone is not called
                                // at all.
                                Enumeration<Pairing> es = currentRoom.pairingTable.elements();
                                while (es.hasMoreElements()) {
                                    Pairing p = es.nextElement();
                                    if (p.peer.user.publicSessionId.equals(opponentPublicSession)) {
                                        Pairing pairing = currentRoom.pairingTable.get(opponentPublicSession);
                                        Peer peer = pairing.peer;
                                        pairingListener.onDone(peer);
                                        break;
                                    }
                                }
                            } else {
                                PNLog.e(LogFilter.UDPPairing, getClass().toString() + " pairingListener = null!!!!!!");
                            }
                        }
                    }
                });
            }
            
        } catch (Exception e) {
            // Any exception raised while dispatching, including one from a message that failed to
            // parse, is logged and the message is dropped.
            PNLog.e(LogFilter.UDPPairing, e);
            return;
        }
        return;
    }
    
    /**
     * Received packet on UDPConnection as Peer.
     *
     * @param {UDPPacket} packet
     */
    @Override
    public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) {
        PNLog.i(LogFilter.UDPPairing, "Received packet.");

        try {
            // Only a block holding exactly one packet is handled here. Anything else is logged as
            // reliable traffic and ignored.
            P2PPacket[] packetArray = P2PPacket.blockUnpack(packet.data);
            if (packetArray.length != 1) {
                PNLog.i(LogFilter.UDPPairing, "Packet type is reliable.");
                return;
            }
            P2PPacket p = P2PPacket.blockUnpack(packet.data)[0];

            P2PPacket.getFlag(p.theFlag, 3);
            P2PPacket.getFlag(p.theFlag, 2);
            // Flag field 1 selects the method switched on below, and field 0 the type inside that
            // method.
            int method = P2PPacket.getFlag(p.theFlag, 1);
            int type = P2PPacket.getFlag(p.theFlag, 0);
            
            switch (method) {
                // A ping of type 1 is answered with a pong data packet and type 5 (heart beat)
                // with a pairing pong. Both go back to the sender's address and port with the body
                // "{}", and other types get no reply.
                case 1024: // ping
                    String ping = "{}";
                    PNLog.i(LogFilter.UDPPairing, "ping = " + ping.toString());
                    
                    if (1 == type) {
                        // getting ping, throw pong
                        PNLog.i(LogFilter.UDPPairing, "Received kMethodPing::kData message. From " + packet.ipv4 + ":" + packet.port);
                        UDPPacket pongPacket = UDPControllerUtil.CreatePongPacket(ping, packet.ipv4, packet.port);
                        connection.sendDataToPeer(pongPacket);
                    } else if (5 == type) {
                        // Heart beat
                        PNLog.i(LogFilter.UDPPairing, "Received kMethodPing::kHeartBeat message. From " + packet.ipv4 + ":" + packet.port);
                        
                        UDPPacket pairingPongPacket = UDPControllerUtil.CreatePairingPongPacket(ping, packet.ipv4, packet.port);
                        connection.sendDataToPeer(pairingPongPacket);
                    }
                    break;
                // Pongs only produce a log line; no state is updated here.
                case 1280: // pong
                    if (1 == type) {
                        PNLog.i(LogFilter.UDPPairing, "Received kMethodPong::kData message. From " + packet.ipv4 + ":" + packet.port);
                    } else if (5 == type) {
                        // Heart beat
                        PNLog.i(LogFilter.UDPPairing, "Received kMethodPong::kHeartBeat message. From " + packet.ipv4 + ":" + packet.port);
                    }
                    break;
                // The peer is looked up by the sender's endpoint. Listeners are told only when it
                // was still marked connecting, and the flag is cleared first, so repeated fins
                // notify once.
                case 4: // fin
                    PNLog.w(LogFilter.UDPPairing, "Received kFin message. From " + packet.ipv4 + ":" + packet.port);

                    Peer peer = UDPControllerUtil.getPeer(this.currentRoom, packet.ipv4, packet.port);
                    if (peer.isConnecting) {
                        peer.isConnecting = false;
                        
                        for (GameSessionListener listener : this.currentRoom.gameSession.getListeners()) {
                            listener.onDisconnect(this.currentRoom.gameSession, peer);
                        }
                    }
                    break;
                case 1536: // P2P message
                    // The payload is UTF-8 JSON carrying a "do" command, like server messages.
                    String recived = new String(p.data, "UTF-8");
                    JSONObject recivedObject = new JSONObject(recived);
                    String theCommand = recivedObject.optString("do", null);
                    if (theCommand == null) {
                        PNLog.i(LogFilter.UDPPairing, "Invalid message.");
                    } else {
                        PNLog.i(LogFilter.UDPPairing, "Do message:" + theCommand + ":" + P2P_PUNCH_START);
                        if (theCommand.equals(P2P_SYMMETRIC_RESPOND) || theCommand.equals(P2P_SYMMETRIC_INITIATE)) {
                        } else if (theCommand.equals(P2P_PUNCH_JAB)) {
                            PNLog.w(LogFilter.UDPPairing, "Received p2p.punch.jab message.");
                            PNLog.w(LogFilter.UDPPairing, "Warning. Check 'Time to live' value or network path.");

                        } else if (theCommand.equals(P2P_PUNCH_REQUEST)) {
                            
                            // the peer sent a request message; answer it.
                            PNLog.i(LogFilter.UDPPairing, "Received p2p.punch.request message.");
                            // The reply echoes the request's "number" so the requester can match
                            // it to its own send time. It adds this side's name, clock reading and
                            // ownership flag.
                            JSONObject j = UDPControllerUtil.BuildDoMessage(P2P_PUNCH_RESPONSE);
                            j.put("number", recivedObject.get("number"));
                            j.put("name", selfPeer.user.getUsername());
                            j.put("deviceTime", UDPControllerUtil.getAbsoluteTime());
                            j.put("isOwner", currentRoom.isOwner());
                            j.put("status", "ok");

                            String response = j.toString();
                            PNLog.i(LogFilter.UDPPairing, "Response = " + response);
                            UDPPacket responsePacket = UDPControllerUtil.CreatePairingPacket(
                                response, packet.ipv4, packet.port);
                                
                            connection.sendDataToPeer(responsePacket);

                        } else if (theCommand.equals(P2P_PUNCH_RESPONSE)) {

                            PNLog.i(LogFilter.UDPPairing, "Received p2p.punch.response message.");

                            int   number = recivedObject.getInt("number");

                            // The pairing is found by comparing the sender's address and port with
                            // each stored peer's endpoint.
                            Peer pairTo = null;
                            Enumeration<Pairing> es = this.currentRoom.pairingTable.elements();

                            while (es.hasMoreElements()) {
                                Pairing p2 = es.nextElement();
                                if (p2.peer.address.equals(packet.ipv4) && p2.peer.udpPort == packet.port) {
                                    pairTo = p2.peer;
                                    break;
                                }
                            }

                            // Save RTT.
                            int now = UDPControllerUtil.getAbsoluteTime();
                            // RTT is now minus the time stored under this number by
                            // requestPunchMessage. For example, a request sent at 1000 and
                            // answered at 1060 gives 60, which is appended to saved_rtts.
                            int nowRTT = now - pairTo.received_packets_for_rtt.get(number).intValue();
                            pairTo.saved_rtts.add(nowRTT);

                            // If you are not host, save deviceTime from the opponent.
                            if (!this.currentRoom.isOwner()) {
                                // Only a non-owner estimates the clock offset: the opponent's
                                // deviceTime plus half the RTT approximates the opponent's clock
                                // at arrival. For example, received 5000, RTT 60 (half 30) and own
                                // time 2000 give 5000+30-2000 = 3030, stored under this request
                                // number.
                                int halfRTT = nowRTT / 2;
                                int recivedDeviceTime = recivedObject.getInt("deviceTime");
                                int selfDeviceTime = UDPControllerUtil.getAbsoluteTime();

                                int subDeviceTime = recivedDeviceTime + halfRTT - selfDeviceTime;
                                pairTo.saved_NTPTimeStamps.put(number, subDeviceTime);
                                // Records whether the opponent reported itself as the room owner.
                                pairTo.isHost = recivedObject.getBoolean("isOwner");
                            }
                        } else if (theCommand.equals(P2P_PUNCH_PING)) {

                            PNLog.i(LogFilter.UDPPairing, "Received p2p.punch.ping message.");

                        } else if (theCommand.equals(P2P_PUNCH_PONG)) {

                            PNLog.i(LogFilter.UDPPairing, "Received p2p.punch.pong message.");

                        } else {
                            PNLog.e(LogFilter.UDPPairing, "Invalid P2P message.");
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            PNLog.e(LogFilter.UDPPairing, e);
            return;
        }
    }

    /**
     * Sends one jab to the peer's endpoint, waits 2000 ms, and then starts 12 numbered requests
     * spaced 100 ms apart. Relative to the jab, the requests go out at 2000, 2100, ... 3100 ms,
     * and the report follows at 5200 ms.
     */
    private void startPunch(final Pairing pair, final UDPConnection connection, final Handler handler) {
        // Do "punch" to appropriate way in order to avoid NAT
        // do:"p2p.punch.jab"
        JSONObject j = UDPControllerUtil.BuildDoMessage(P2P_PUNCH_JAB);

        try {
            j.put("status", "ok");
        } catch (JSONException e) {
            PNLog.e(LogFilter.UDPPairing, e);
        }
        String jab = j.toString();

        PNLog.i(LogFilter.UDPPairing, "jab = " + jab.toString());
        UDPPacket jabPacket = UDPControllerUtil.CreatePairingPacket(
            jab, pair.peer.address, pair.peer.udpPort);

        connection.sendDataToPeer(jabPacket);
        
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                requestPunchMessage(pair, connection, handler, 12, 100);
            }
        }, 2000);
    }
    
    /**
     * Counts down by rescheduling itself: each call with a nonzero counter sends a request
     * numbered with that counter, so numbers run from 12 to 1. The call with counter 0 only
     * schedules the report 2000 ms later, leaving time for the last responses.
     */
    private void requestPunchMessage(final Pairing pair, final UDPConnection connection, final Handler handler, final int counter, final int delay) {
        if (counter != 0) {
            // requesting some times.

            Peer peer = pair.peer;

            JSONObject j = UDPControllerUtil.BuildDoMessage(P2P_PUNCH_REQUEST);

            try {
                j.put("number", counter);
                j.put("status", "ok");
                // The send time is stored under the request number so the matching
                // p2p.punch.response can compute the RTT.
                pair.peer.received_packets_for_rtt.put(counter, UDPControllerUtil.getAbsoluteTime());
            } catch (JSONException e) {
                PNLog.e(LogFilter.UDPPairing, e);
            }
                
            String request = j.toString();

            PNLog.i(LogFilter.UDPPairing, "request = " + request.toString());

            UDPPacket requestPacket = UDPControllerUtil.CreatePairingPacket(
                request, peer.address, peer.udpPort);

            connection.sendDataToPeer(requestPacket);

            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    requestPunchMessage(pair, connection, handler, counter -1, delay);
                }
            }, delay);
        } else {
            // Finish requesting some times. start report.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    report(pair, connection, handler);
                }
            }, 2000);
        }
    }

    /**
     * Averages the samples collected from punch responses, writes the results onto the peer, sends
     * "pair.report" with a JSON body to the server, and tells the listener. It runs once per punch
     * sequence, at the end of the request countdown.
     */
    private void report(final Pairing pair, final UDPConnection connection, final Handler handler) {
        try {
            final Peer peer = pair.peer;
            final String status;

            //average rtt
            int averageRTT = 0;

            // With no responses at all, the average is -1, and that forces the "ng" status below.
            if (peer.saved_rtts.size() == 0) {
                averageRTT = -1;
            }
            if (averageRTT != -1) {
                // An integer mean, truncated. For example, samples 40, 60 and 81 sum to 181, and
                // 181/3 gives 60.
                for (int rtt : peer.saved_rtts) {
                    averageRTT += rtt;
                }
                averageRTT /= peer.saved_rtts.size();
            }

            //average subDeviceTime
            int subDeviceTime = 0;
            // Only a non-owner collects offsets, so on the owner side the table is empty and
            // peer.subDeviceTime is left unchanged.
            if (peer.saved_NTPTimeStamps.size() != 0) {
                Enumeration<Integer> es = peer.saved_NTPTimeStamps.elements();
                while (es.hasMoreElements()) {
                    subDeviceTime = subDeviceTime + es.nextElement();
                }
                subDeviceTime = subDeviceTime / peer.saved_NTPTimeStamps.size();
                peer.subDeviceTime = subDeviceTime;
            }

            // Save RTTs to ReliableConnector class.
            peer.reliableConnector.rtt = peer.reliableConnector.rto = averageRTT;

            String pairID = pair.pairingID;
            // The opponent's endpoint is reported as "address:port".
            String opponentEndPoint = String.format("%s:%d", pair.peer.address, pair.peer.udpPort);
            final int resultRtt = averageRTT;
            
            // "ok" requires at least one sample and an average strictly below the threshold.
            if (averageRTT != -1 && averageRTT < PERMISSIBLE_SPEED) {
                status = "ok";
            } else {
                status = "ng";
            }

            JSONObject j = new JSONObject();
            j.put("status", status);

            j.put("with", opponentEndPoint);
            j.put("rtt", resultRtt);
            j.put("count", peer.saved_rtts.size());
            j.put("pair", pairID);
            // The session comes from the controller singleton, not from the pairing.
            j.put("session", GarbevanController.getInstance().getSession());

            
            // Sent as "pair.report <json>".
            String message = String.format("%s %s", PAIR_REPORT, j.toString());

            PNLog.i(LogFilter.UDPPairing, "report = " + message.toString());

            connection.sendMessageToServer(message.toString());

            // onResult is always posted, with -1 when there were no samples. Both posts go to the
            // same handler, so for an "ng" result onResult runs before onFail.
            handler.post(new Runnable() {
                @Override public void run() {
                    synchronized (UDPController.this) {
                        if (pairingListener != null) {
                            pairingListener.onResult(pair, resultRtt);
                        }
                    }
                }
            });
            
            if (status.equals("ng")) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        synchronized (UDPController.this) {
                            if (pairingListener != null) {
                                pairingListener.onFail("Connection speed is too late.");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building or sending the report is only logged. The listener then
            // hears nothing for this pairing.
            PNLog.e(LogFilter.UDPPairing, e);
        }
    }
}
