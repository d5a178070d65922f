/*
 * Groups datagrams up to a total payload cap and concatenates their payloads in push order.
 */
package com.garbevan.api.networklmpl.udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

class DatagramBlock  {
    private final static int MAXDATA = 9216;

    private Vector<Datagram> dataList = new Vector<Datagram>();
    private int length;

    public boolean push(Datagram datagram) {
        int size = datagram.size();
        // Rejects, without adding, any datagram that would take the running total past MAXDATA
        // bytes; with 9000 held, a 300-byte datagram is refused.
        if (length + size > MAXDATA) {
            return false;
        }

        length += size;
        dataList.add(datagram);

        return true;
    }

    public byte[] pack() throws IOException {
        byte[] ret = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Concatenate the payload of every pushed datagram
            for (Datagram data : dataList) {
                out.write(data.getData());
            }
            ret = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
