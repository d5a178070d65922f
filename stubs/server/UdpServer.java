/*
 * Stand-in for the SDK's UDP server (UDPConnectionService's server): the NAT check and the pairing
 * of two devices for a peer-to-peer match. Clients send raw text, the server answers JSON.
 *
 * NAT check: "stun.start <local ip>:<port> <private session>" is answered from the primary port
 * with stun.ack naming the endpoint the datagram came from. The client echoes stun.ack; the
 * secondary port then sends a stun.ack the client never addressed. Its echo shows whether the
 * client keeps its mapping for another destination (else SYMMETRIC) and lets in traffic it never
 * asked for (FULL_CONE, or NO_NAT when the endpoint is the client's own address); without an
 * echo within 2 s the verdict is PORT_RESTRICTED_CONE. stun.done carries the verdict.
 *
 * Pairing: "pair.start <private session> <opponent's public session>" sends p2p.punch.start with
 * each side's endpoint to both devices; a pair started from either side is the same pair. Each
 * side then sends "pair.report {...}" after punching; once both reports are in, both devices get
 * pair.done (both "ok") or pair.fail. "pair.delete <private session> <pair ids>..." drops pairs.
 *
 * The client treats every datagram from the server's IP as server traffic, so this listens on its
 * own loopback address, apart from the devices' one.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

public class UdpServer {

	/** The HTTP stand-in's sessions: a private session id and the public one (a membership id). */
	public interface Sessions {
		String publicOf(String privateSession);
		String privateOf(String publicSession);
	}

	static class Client {
		String session;
		String local;
		InetSocketAddress endpoint;
		boolean checked;
	}

	static class Pair {
		String id;
		String a, b;
		String reportA, reportB;
	}

	private final DatagramSocket primary, secondary;
	private Sessions sessions;
	private final Map<String, Client> clients = new HashMap<String, Client>();
	private final Map<String, Pair> pairs = new HashMap<String, Pair>();
	private int pairCounter;

	public UdpServer(String host, int primaryPort, int secondaryPort, Sessions sessions) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		this.sessions = sessions;
		primary = new DatagramSocket(new InetSocketAddress(address, primaryPort));
		secondary = new DatagramSocket(new InetSocketAddress(address, secondaryPort));
		listen(primary);
		listen(secondary);
	}

	public int getPrimaryPort() {
		return primary.getLocalPort();
	}

	public int getSecondaryPort() {
		return secondary.getLocalPort();
	}

	public void close() {
		primary.close();
		secondary.close();
	}

	private void listen(final DatagramSocket socket) {
		BackChannelServer.daemon("udp-" + socket.getLocalPort(), new Runnable() {
			public void run() {
				byte[] buf = new byte[9216];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						String text = new String(p.getData(), p.getOffset(), p.getLength(), "UTF-8").trim();
						receive(socket, (InetSocketAddress) p.getSocketAddress(), text);
					} catch (IOException e) {
						return;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	synchronized void receive(DatagramSocket socket, InetSocketAddress from, String text) {
		String[] words = text.split(" ");
		String command = words[0];
		if (command.equals("stun.start") && words.length >= 3) {
			Client c = clients.get(words[2]);
			if (c == null) {
				c = new Client();
				c.session = words[2];
				clients.put(c.session, c);
			}
			c.local = words[1];
			c.endpoint = from;
			c.checked = false;
			send(primary, from, message("stun.ack").put("you", endpoint(from)));
		} else if (command.equals("stun.ack")) {
			if (socket == primary) {
				final Client c = byEndpoint(from);
				if (c != null && !c.checked) {
					send(secondary, from, message("stun.ack").put("you", endpoint(from)));
					BackChannelServer.daemon("stun-timeout", new Runnable() {
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
							verdict(c, "PORT_RESTRICTED_CONE");
						}
					});
				}
			} else {
				Client c = byEndpoint(from);
				if (c != null) {
					verdict(c, endpoint(from).equals(c.local) ? "NO_NAT" : "FULL_CONE");
				} else {
					for (Client other : clients.values()) {
						if (!other.checked && other.endpoint.getAddress().equals(from.getAddress())) {
							verdict(other, "SYMMETRIC");
							break;
						}
					}
				}
			}
		} else if (command.equals("pair.start") && words.length >= 3) {
			pairStart(from, words[1], words[2]);
		} else if (command.equals("pair.report") && words.length >= 2) {
			pairReport(text.substring(command.length()).trim());
		} else if (command.equals("pair.delete")) {
			for (int i = 2; i < words.length; i++) {
				pairs.remove(words[i]);
			}
		}
		// "{}" (the first datagram), "noop" and anything else need no answer
	}

	private synchronized void verdict(Client c, String verdict) {
		if (c.checked) {
			return;
		}
		c.checked = true;
		send(primary, c.endpoint, message("stun.done").put("verdict", verdict));
	}

	private void pairStart(InetSocketAddress from, String privateSession, String opponentPublic) {
		String opponentPrivate = sessions.privateOf(opponentPublic);
		String selfPublic = sessions.publicOf(privateSession);
		Client self = clients.get(privateSession);
		Client opponent = opponentPrivate == null ? null : clients.get(opponentPrivate);
		if (self == null || opponent == null || selfPublic == null) {
			send(primary, self != null ? self.endpoint : from, message("pair.fail"));
			return;
		}
		Pair pair = null;
		for (Pair p : pairs.values()) {
			if (p.reportA == null && p.reportB == null && (p.a.equals(privateSession) && p.b.equals(opponentPrivate) || p.b.equals(privateSession) && p.a.equals(opponentPrivate))) {
				pair = p;
			}
		}
		if (pair == null) {
			pair = new Pair();
			pair.id = "pair" + (++pairCounter);
			pair.a = privateSession;
			pair.b = opponentPrivate;
			pairs.put(pair.id, pair);
		}
		punchStart(self, opponent, opponentPublic, pair.id);
		punchStart(opponent, self, selfPublic, pair.id);
	}

	private void punchStart(Client to, Client opponent, String opponentPublic, String pairId) {
		JSONObject o = new JSONObject();
		try {
			o.put("endpoint", endpoint(opponent.endpoint));
			o.put("session", opponentPublic);
			send(primary, to.endpoint, message("p2p.punch.start").put("opponent", o).put("pair", pairId));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void pairReport(String json) {
		JSONObject report;
		try {
			report = new JSONObject(json);
		} catch (JSONException e) {
			return;
		}
		Pair pair = pairs.get(report.optString("pair"));
		if (pair == null) {
			return;
		}
		String session = report.optString("session");
		String status = report.optString("status", "ng");
		if (session.equals(pair.a)) {
			pair.reportA = status;
		} else if (session.equals(pair.b)) {
			pair.reportB = status;
		}
		if (pair.reportA == null || pair.reportB == null) {
			return;
		}
		pairs.remove(pair.id);
		Client a = clients.get(pair.a), b = clients.get(pair.b);
		if (pair.reportA.equals("ok") && pair.reportB.equals("ok")) {
			send(primary, a.endpoint, message("pair.done").put("with", sessions.publicOf(pair.b)));
			send(primary, b.endpoint, message("pair.done").put("with", sessions.publicOf(pair.a)));
		} else {
			send(primary, a.endpoint, message("pair.fail"));
			send(primary, b.endpoint, message("pair.fail"));
		}
	}

	private Client byEndpoint(InetSocketAddress from) {
		for (Client c : clients.values()) {
			if (from.equals(c.endpoint)) {
				return c;
			}
		}
		return null;
	}

	static String endpoint(InetSocketAddress a) {
		return a.getAddress().getHostAddress() + ":" + a.getPort();
	}

	static Message message(String does) {
		return new Message(does);
	}

	/** A server message: {"status":"ok","do":...} plus the fields put on it. */
	static class Message {
		final JSONObject json = new JSONObject();

		Message(String does) {
			put("status", "ok");
			put("do", does);
		}

		Message put(String key, Object value) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}
	}

	private void send(DatagramSocket socket, SocketAddress to, Message m) {
		try {
			byte[] data = m.json.toString().getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
