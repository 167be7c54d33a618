package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the Guagua server that the app's AdManager signs in to (guagua.example, TCP 5222):
 * sign-in by number, friendships, presence, and relaying of free messages and location sharing.
 * Plain JDK sockets on the loopback address, one UTF-8 text line per command.
 * <p>
 * Client to server: LOGIN num; ADD num; PING num; MSG to base64; LOCREQ to; LOCREPLY to 1|0;
 * LOC to latE6 lonE6; LOCSTOP to.
 * Server to client: FRIENDS num:1|0,... (answers LOGIN; 1 = signed in); ADDED num 1|0 (to both
 * sides of an ADD); ONLINE num / OFFLINE num (to signed-in friends); PONG num 1|0 (1 when num is
 * a signed-in friend); MSG, LOCREQ, LOCREPLY, LOC, LOCSTOP relayed to a signed-in recipient with
 * the sender's number in place of the recipient's. Friendships last while the server runs.
 */
public final class GuaguaServer {
	private final Map<String, Peer> online = new HashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	private final List<Peer> peers = new ArrayList<>();
	private ServerSocket server;

	public static void main(String[] args) throws Exception {
		GuaguaServer s = new GuaguaServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
		System.out.println("Guagua server stand-in on port " + s.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Listens on the loopback address; port 0 takes any free port (see getPort). */
	public synchronized void start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		final ServerSocket ss = server;
		daemon(() -> {
			try {
				while (true) {
					Peer p = new Peer(ss.accept());
					synchronized (this) {
						peers.add(p);
					}
					daemon(p::run);
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the listener and every connection; friendships are forgotten with the instance. */
	public synchronized void stop() throws IOException {
		server.close();
		for (Peer p : new ArrayList<>(peers))
			p.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "guagua-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private Set<String> friendsOf(String number) {
		return friends.computeIfAbsent(number, k -> new LinkedHashSet<>());
	}

	private void tellFriends(String number, String line) {
		for (String f : friendsOf(number)) {
			Peer p = online.get(f);
			if (p != null) p.send(line);
		}
	}

	private synchronized void handle(Peer me, String line) {
		String[] p = line.split(" ", 3);
		String cmd = p[0];
		if (p.length < 2) return;
		if (cmd.equals("LOGIN")) {
			if (me.number != null) return;
			me.number = p[1];
			Peer old = online.put(me.number, me);
			if (old != null) old.close();
			StringBuilder list = new StringBuilder();
			for (String f : friendsOf(me.number))
				list.append(list.length() == 0 ? " " : ",").append(f).append(online.containsKey(f) ? ":1" : ":0");
			me.send("FRIENDS" + list);
			tellFriends(me.number, "ONLINE " + me.number);
			return;
		}
		if (me.number == null) return;
		String to = p[1];
		if (cmd.equals("ADD")) {
			if (to.equals(me.number)) return;
			friendsOf(me.number).add(to);
			friendsOf(to).add(me.number);
			me.send("ADDED " + to + (online.containsKey(to) ? " 1" : " 0"));
			Peer other = online.get(to);
			if (other != null) other.send("ADDED " + me.number + " 1");
		} else if (cmd.equals("PING")) {
			me.send("PONG " + to + (online.containsKey(to) && friendsOf(me.number).contains(to) ? " 1" : " 0"));
		} else if (cmd.matches("MSG|LOCREQ|LOCREPLY|LOC|LOCSTOP")) {
			Peer other = online.get(to);
			if (other != null) other.send(cmd + " " + me.number + (p.length > 2 ? " " + p[2] : ""));
		}
	}

	private synchronized void gone(Peer me) {
		peers.remove(me);
		if (me.number != null && online.get(me.number) == me) {
			online.remove(me.number);
			tellFriends(me.number, "OFFLINE " + me.number);
		}
	}

	/** One connection; number is set by LOGIN. */
	private final class Peer {
		final Socket socket;
		final PrintWriter out;
		String number;

		Peer(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		void run() {
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null)
					handle(this, line);
			} catch (IOException e) {
				// connection closed
			}
			close();
			gone(this);
		}

		void send(String line) {
			synchronized (out) {
				out.println(line);
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
