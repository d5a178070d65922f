package com.garbevan.api.jni;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The library's own checks: the MAC address a device without an IMEI logs in with, and loopback UDP. */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {

	@Test
	public void macAddressIsANonLoopbackInterface() throws Exception {
		// the 6-byte hardware addresses Linux lists for every interface but loopback
		List<String> macs = new ArrayList<String>();
		File[] interfaces = new File("/sys/class/net").listFiles();
		for (int i = 0; interfaces != null && i < interfaces.length; i++) {
			File address = new File(interfaces[i], "address");
			NetworkInterface ni = NetworkInterface.getByName(interfaces[i].getName());
			String mac = address.exists() ? new String(Files.readAllBytes(address.toPath())).trim() : "";
			if ((ni == null || !ni.isLoopback()) && mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}")
					&& !mac.equals("00:00:00:00:00:00")) {
				macs.add(mac);
			}
		}
		String mac = Native.GetMacAddress();
		assertTrue(mac + " in " + macs, mac == null ? macs.isEmpty() : macs.contains(mac));
	}

	@Test
	public void loopbackSendAndReceive() {
		String result = Native.UDPSendAndRecvTest();
		assertTrue(result, result.startsWith("OK sent 18 bytes, received 18 bytes from 127.0.0.1:"));
	}
}
