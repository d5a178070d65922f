/*
 * Callback pair for received byte payloads and for errors.
 */
package com.garbevan.api.networklmpl.udp;

interface DatagramListener {
    void onRecieve(byte[] data);
    void onError(Error arg);
}
