package device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the Bluetooth radio between devices, each device being one Robolectric process:
 * discovery (ACTION_DISCOVERY_STARTED, ACTION_FOUND for every other device that is discoverable,
 * then ACTION_DISCOVERY_FINISHED) and RFCOMM connections (BluetoothServerSocket, BluetoothSocket),
 * carried over loopback TCP. Each device keeps a small record (name, discoverable-until time,
 * RFCOMM port) in a folder the devices share, the system property "device.air"; the record's file
 * name is the device's address ("device.btAddress", else one made from the process id). A socket
 * carries a stream of bytes, as an RFCOMM socket does: a read can return part of a write, or more
 * than one. The nested classes are Robolectric shadows: a test turns them on with
 * @Config(shadows = ...).
 */
public class BluetoothAir {

	public static final String FOLDER = "device.air";
	public static final String ADDRESS = "device.btAddress";

	private static final String NAME = "name";
	private static final String PORT = "port";
	private static final String DISCOVERABLE_UNTIL = "discoverableUntil";

	static File folder() {
		File dir = new File(System.getProperty(FOLDER, new File(System.getProperty("java.io.tmpdir"), "bluetooth-air").getPath()));
		dir.mkdirs();
		return dir;
	}

	static synchronized Properties read(String address) {
		Properties record = new Properties();
		File file = new File(folder(), address);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					record.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// a record being replaced reads as empty
			}
		}
		return record;
	}

	/** Sets or, with a null value, removes one entry of this device's record. */
	static synchronized void publish(String address, String key, String value) {
		Properties record = read(address);
		if (value == null) {
			record.remove(key);
		} else {
			record.setProperty(key, value);
		}
		try {
			File tmp = new File(folder(), address + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				record.store(out, null);
			} finally {
				out.close();
			}
			// renamed in one step, so another device never reads half a record
			Files.move(tmp.toPath(), new File(folder(), address).toPath(),
					StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the record of " + address, e);
		}
	}

	/**
	 * Plays the system dialog that the user answers with "allow": takes the activity's pending
	 * ACTION_REQUEST_DISCOVERABLE request, makes this device discoverable for the asked duration
	 * and returns that duration to the activity as the result code. Returns false when the
	 * activity asked for nothing of that kind.
	 */
	public static boolean allowDiscoverable(Activity activity) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request == null || !BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(request.intent.getAction())) {
			return false;
		}
		int duration = request.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		publish(adapter.getAddress(), DISCOVERABLE_UNTIL,
				String.valueOf(System.currentTimeMillis() + duration * 1000L));
		shadowOf(activity).receiveResult(request.intent, duration, null);
		return true;
	}

	/** The local adapter: its address, its name as others see it, discovery and listening. */
	@Implements(BluetoothAdapter.class)
	public static class ShadowAirBluetoothAdapter extends ShadowBluetoothAdapter {

		@Implementation
		protected String getAddress() {
			String address = super.getAddress();
			if (address == null) {
				address = System.getProperty(ADDRESS);
				if (address == null) {
					long pid = ProcessHandle.current().pid();
					address = String.format("02:00:00:%02X:%02X:%02X",
							(pid >> 16) & 0xff, (pid >> 8) & 0xff, pid & 0xff);
				}
				setAddress(address);
			}
			return address;
		}

		@Implementation
		protected boolean setName(String name) {
			publish(getAddress(), NAME, name);
			return super.setName(name);
		}

		/**
		 * Finds at once every other device whose record is discoverable now; the broadcasts arrive
		 * on the main looper.
		 */
		@Implementation
		protected boolean startDiscovery() {
			super.startDiscovery();
			final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
			File[] files = folder().listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				String address = files[i].getName();
				if (address.endsWith(".tmp") || address.equals(getAddress())) {
					continue;
				}
				Properties record = read(address);
				long until = Long.parseLong(record.getProperty(DISCOVERABLE_UNTIL, "0"));
				if (until > System.currentTimeMillis()) {
					BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
					((ShadowBluetoothDevice) Shadow.extract(device)).setName(record.getProperty(NAME));
					found.add(device);
				}
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
					for (BluetoothDevice device : found) {
						Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
						intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
						RuntimeEnvironment.getApplication().sendBroadcast(intent);
					}
					cancelDiscovery();
					RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				}
			});
			return true;
		}

		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			BluetoothServerSocket server = Shadow.newInstanceOf(BluetoothServerSocket.class);
			((ShadowAirBluetoothServerSocket) Shadow.extract(server)).open(getAddress());
			return server;
		}
	}

	/** A remote device: an RFCOMM socket to it connects to the port in its record. */
	@Implements(BluetoothDevice.class)
	public static class ShadowAirBluetoothDevice extends ShadowBluetoothDevice {
		@RealObject
		private BluetoothDevice realDevice;

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			((ShadowAirBluetoothSocket) Shadow.extract(socket)).remote = realDevice;
			return socket;
		}
	}

	/** Listens on a loopback port, which it writes into this device's record. */
	@Implements(BluetoothServerSocket.class)
	public static class ShadowAirBluetoothServerSocket {
		private ServerSocket server;
		private String address;

		void open(String address) throws IOException {
			this.address = address;
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			publish(address, PORT, String.valueOf(server.getLocalPort()));
		}

		/** The connecting side first names its own address. */
		@Implementation
		protected BluetoothSocket accept(int timeout) throws IOException {
			server.setSoTimeout(timeout < 0 ? 0 : timeout);
			Socket tcp = server.accept();
			String remote = new DataInputStream(tcp.getInputStream()).readUTF();
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ShadowAirBluetoothSocket shadow = (ShadowAirBluetoothSocket) Shadow.extract(socket);
			shadow.remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(remote);
			shadow.attach(tcp);
			return socket;
		}

		@Implementation
		protected void close() throws IOException {
			server.close();
			if (String.valueOf(server.getLocalPort()).equals(read(address).getProperty(PORT))) {
				publish(address, PORT, null);
			}
		}
	}

	/** One end of an RFCOMM connection. */
	@Implements(BluetoothSocket.class)
	public static class ShadowAirBluetoothSocket {
		BluetoothDevice remote;
		private Socket tcp;
		private InputStream in;
		private OutputStream out;

		void attach(Socket tcp) throws IOException {
			this.tcp = tcp;
			final InputStream din = tcp.getInputStream();
			in = new InputStream() {
				@Override
				public int read() throws IOException {
					byte[] one = new byte[1];
					read(one, 0, 1);
					return one[0] & 0xff;
				}

				/** A closed connection throws, as Android's does. */
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int n = din.read(b, off, len);
					if (n < 0) {
						throw new IOException("bt socket closed, read return: " + n);
					}
					return n;
				}
			};
			out = tcp.getOutputStream();
		}

		@Implementation
		protected void connect() throws IOException {
			String port = read(remote.getAddress()).getProperty(PORT);
			if (port == null) {
				throw new IOException("read failed, socket might closed or timeout");
			}
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), 5000);
			new DataOutputStream(socket.getOutputStream()).writeUTF(BluetoothAdapter.getDefaultAdapter().getAddress());
			attach(socket);
		}

		@Implementation
		protected BluetoothDevice getRemoteDevice() {
			return remote;
		}

		@Implementation
		protected InputStream getInputStream() throws IOException {
			if (in == null) {
				throw new IOException("socket not connected");
			}
			return in;
		}

		@Implementation
		protected OutputStream getOutputStream() throws IOException {
			if (out == null) {
				throw new IOException("socket not connected");
			}
			return out;
		}

		@Implementation
		protected boolean isConnected() {
			return tcp != null && !tcp.isClosed();
		}

		@Implementation
		protected void close() throws IOException {
			if (tcp != null) {
				tcp.close();
			}
		}
	}
}
