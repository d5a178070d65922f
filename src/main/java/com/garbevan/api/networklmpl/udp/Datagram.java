/*
 * Collects payload bytes into a growing buffer, from unpacked frames or direct appends, and keeps
 * a 4-byte flag field.
 */
package com.garbevan.api.networklmpl.udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class Datagram {

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] theflag = new byte[4];

    public byte[] getData() {
        return buffer.toByteArray();
    }

    public void theFlag(int index, int flag) {
        theflag[index] = (byte) (flag & 0xFF);
    }

    public void unpack(byte[] data) {
        // Frames shorter than the 8-byte header (flag, then length) are ignored and change
        // nothing.
        if (data == null || data.length < 8) {
            return;
        }

        // Set theflag
        System.arraycopy(data, 0, theflag, 0, 4);

        // Set Data length with Little Endian
        int length = 0;
        for(int i = 0; i < 4; i++){
            length += (data[i + 4] & 0xFF) << (8 * i);
        }

        // The little-endian length is built into an int from four bytes, so a high top byte makes
        // it negative; e.g. length bytes 10 00 00 00 give 10, accepted only if at least 18 bytes
        // arrived.
        if (length < 0 || length > data.length - 8) {
            return;
        }

        byte[] buf = new byte[length];
        System.arraycopy(data, 8, buf, 0, length);
        
        try {
            buffer.write(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] pack() {
        return null;
    }

    public void append(byte[] data) {
        try {
            buffer.write(data);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    public int size() {
        return buffer.size();
    }
}
