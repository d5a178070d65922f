/*
 * Starts the server stand-ins of this package in-process, on 127.0.0.1 with free ports, and points
 * the program's settings (Java system properties) at them: the SDK's HTTP API (ApiServer), the
 * game's campaign server (CampaignServer) and its image-archive host (ImageHost), the TCP back
 * channel (BackChannelServer) and the UDP server (UdpServer) on 127.0.0.2. The start
 * command and every test call Servers.start() before anything else.
 */
package server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Servers {

	public static final String ENDPOINT = "garbevan.endpoint";
	public static final String PRIMARY_HOST = "garbevan.primaryHost";
	public static final String SECONDARY_HOST = "garbevan.secondaryHost";
	public static final String TCP_PORT = "garbevan.tcpPort";
	public static final String UDP_PRIMARY_PORT = "garbevan.udpPrimaryPort";
	public static final String UDP_SECONDARY_PORT = "garbevan.udpSecondaryPort";
	public static final String GAME_SERVER = "suumojump.gameServer";
	public static final String IMAGE_SERVER = "suumojump.imageServer";
	private static ApiServer api;
	private static CampaignServer campaign;
	private static BackChannelServer backChannel;

	/**
	 * Starts every stand-in once per class loader and sets the properties; later calls do nothing.
	 * Robolectric loads this class afresh in each of its sandboxes, and each sandbox gets stand-ins
	 * of its own, reachable through api() and backChannel(); the SDK and game classes of a sandbox
	 * read the properties when they are first loaded, after its start().
	 */
	public static synchronized void start() {
		if (api != null) {
			return;
		}
		final IOException[] failure = new IOException[1];
		// The servers' dispatcher threads inherit daemon status from the thread that starts them,
		// so starting them here lets the JVM end when the program does.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					startAll();
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		}, "servers-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in servers did not start", failure[0]);
		}
	}

	/** The HTTP API stand-in of this class loader (null before start), e.g. to set its RoomListener. */
	public static ApiServer api() {
		return api;
	}

	/** The campaign stand-in of this class loader (null before start), e.g. to end its round. */
	public static CampaignServer campaign() {
		return campaign;
	}

	/** The back-channel stand-in of this class loader (null before start), e.g. to drop its connections. */
	public static BackChannelServer backChannel() {
		return backChannel;
	}

	private static void startAll() throws IOException {
		File dir = new File(System.getProperty("user.dir"));
		api = new ApiServer(GameCatalog.load(new File(dir, "src/main/assets")));
		int apiPort = serve("/api", api);
		campaign = new CampaignServer(api);
		int gamePort = serve("/campaign", campaign);
		int imagePort = serve("/android", new ImageHost(new File(dir, "stubs/server/images.txt")));

		System.setProperty(ENDPOINT, "http://127.0.0.1:" + apiPort + "/api");
		System.setProperty(GAME_SERVER, "http://127.0.0.1:" + gamePort);
		System.setProperty(IMAGE_SERVER, "http://127.0.0.1:" + imagePort);
		// The TCP back channel and the UDP server get a loopback address of their own: the SDK takes
		// every datagram from the server's IP as server traffic, and the devices send from 127.0.0.1.
		backChannel = new BackChannelServer("127.0.0.2", 0);
		api.setRoomListener(backChannel);
		UdpServer udp = new UdpServer("127.0.0.2", 0, 0, api.udpSessions());
		System.setProperty(PRIMARY_HOST, "127.0.0.2");
		System.setProperty(SECONDARY_HOST, "127.0.0.2");
		System.setProperty(TCP_PORT, String.valueOf(backChannel.getPort()));
		System.setProperty(UDP_PRIMARY_PORT, String.valueOf(udp.getPrimaryPort()));
		System.setProperty(UDP_SECONDARY_PORT, String.valueOf(udp.getSecondaryPort()));
	}

	private static int serve(String context, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext(context, handler);
		server.setExecutor(EXECUTOR);
		server.start();
		return server.getAddress().getPort();
	}

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "server");
			t.setDaemon(true);
			return t;
		}
	});
}
