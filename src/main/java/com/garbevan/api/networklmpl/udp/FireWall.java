/*
 * Keeps process-wide allow lists of server IPs and client ip:port keys in static synchronized
 * Hashtables shared by all callers.
 */
package com.garbevan.api.networklmpl.udp;

import java.util.Hashtable;

public class FireWall {
    private static Hashtable<String, Boolean> serveriptable = new Hashtable<String, Boolean>();
    private static Hashtable<String, Boolean> clientiptable = new Hashtable<String, Boolean>();

    public static void registerServerIP(String ipv4) {
        serveriptable.put(ipv4, true);
    }

    public static void registerClientAddress(String ipv4, int port) {
        clientiptable.put(ipv4+":"+port, true);
    }

    public static boolean isServerIP(String ipv4) {
        // The boxed containsKey result is never null, so this returns true exactly when the key is
        // present.
        Boolean b = serveriptable.containsKey(ipv4);
        return b != null && b.booleanValue();
    }

    public static boolean isAllowedAddress(String ipv4, int port) {
        Boolean b = clientiptable.containsKey(ipv4+":"+port);
        return b != null && b.booleanValue();
    }
    
    public static void removeCilentIP(String ipv4, int port){
    	clientiptable.remove(ipv4+":"+port);
    }

    /**
     * A copy of the peer addresses allowed now (ip + port), which change as peers come and go.
     */
    public static Hashtable<String, Boolean> getDynamicIptables() {
        return new Hashtable<String, Boolean>(clientiptable);
    }
}
