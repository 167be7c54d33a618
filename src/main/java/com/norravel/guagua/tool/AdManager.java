/*
 * Keeps one connection to the server and turns its line protocol into calls and callbacks.
 * Commands queue on a single writer thread; login opens the socket, starts a reader thread and
 * waits for the friend list; the reader parses each pushed line in handle and notifies state,
 * contact and location listeners. friends doubles as the signed-in flag, and drop ends every
 * connection. init must run before getInstance returns non-null.
 */
package com.norravel.guagua.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.util.Base64;

import com.norravel.guagua.activity.R;
import com.norravel.guagua.broadcast.SMSReceiver;

/**
 * The client of the Guagua server: one socket to guagua_server_host:guagua_server_port, one UTF-8
 * line per command. Sent: LOGIN num, ADD num, PING num, MSG to base64-body, LOCREQ to,
 * LOCREPLY to 1|0, LOC to latE6 lonE6, LOCSTOP to. Pushed: FRIENDS num:1|0,... (answers LOGIN),
 * ADDED num 1|0, ONLINE num, OFFLINE num, PONG num 1|0, and MSG, LOCREQ, LOCREPLY, LOC, LOCSTOP
 * with the sender's number in place of the recipient's. Pushes are handled on the reader thread;
 * the listeners post to their own threads.
 */
public final class AdManager {
	/**
	 * Null until init runs; init replaces any earlier instance.
	 */
	private static AdManager instance;

	private final Context context;
	/**
	 * Copy-on-write lists let listeners be added or removed while the reader thread loops over
	 * them.
	 */
	private final List<ResultListener> stateListeners = new CopyOnWriteArrayList<ResultListener>();
	private final List<ContactListener> contactListeners = new CopyOnWriteArrayList<ContactListener>();
	/**
	 * Answers to PING by number, guarded by its own monitor, which pingContact waits on.
	 */
	private final Map<String, Boolean> pongs = new HashMap<String, Boolean>();
	// Writes leave the caller's thread in order, so calls from the UI thread never touch the network.
	private final ThreadPoolExecutor writer = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private volatile LocationSession session;
	/**
	 * Null whenever no connection is open; queued writes then drop their line.
	 */
	private volatile PrintWriter out;
	private Socket socket;
	private String number;
	// The friends by number, null until signed in.
	private volatile Map<String, Friend> friends;

	private AdManager(Context context) {
		this.context = context;
		// With a core thread timeout the writer thread ends after 5 idle seconds and a new one
		// starts with the next send.
		writer.allowCoreThreadTimeOut(true);
	}

	public static void init(Context context) {
		instance = new AdManager(context);
	}

	public static AdManager getInstance() {
		return instance;
	}

	@SuppressWarnings("rawtypes")
	public Collection getContacts() {
		// The volatile field is read once, so the null check and the copy use one map.
		Map<String, Friend> f = friends;
		return f == null ? null : new ArrayList<Friend>(f.values());
	}

	public boolean isOnline() {
		return friends != null;
	}

	public void addStateListener(ResultListener listener) {
		stateListeners.add(listener);
	}

	public void removeStateListener(ResultListener listener) {
		stateListeners.remove(listener);
	}

	public void addContactListener(ContactListener listener) {
		contactListeners.add(listener);
	}

	/** The open conversation's session gets the location events of its thread; one at a time. */
	public void addContactListener(LocationSession session) {
		this.session = session;
	}

	public void clearLocationSession() {
		session = null;
	}

	public void addFriendAsync(String number) {
		send("ADD " + number);
	}

	public void requestLocation(String number) {
		send("LOCREQ " + number);
	}

	public void stopLocation(String number) {
		send("LOCSTOP " + number);
	}

	public void sendLocationReply(boolean accepted, String number) {
		send("LOCREPLY " + number + (accepted ? " 1" : " 0"));
	}

	public void sendLocation(int latE6, int lonE6, String number) {
		send("LOC " + number + " " + latE6 + " " + lonE6);
	}

	/** The free message carries the display text, so a link and its description travel with it. */
	public void sendMessage(SmsRecord message) {
		// Base64 without line wrapping keeps the whole body on one protocol line, whatever
		// newlines it contains.
		send("MSG " + message.getAddress() + " " + Base64.encodeToString(
				message.getDisplayText().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
	}

	/** Asks the server whether the friend is signed in now, waiting up to 5 seconds. */
	public boolean pingContact(String number) {
		if (!isOnline()) return false;
		synchronized (pongs) {
			pongs.remove(number);
			send("PING " + number);
			long end = System.currentTimeMillis() + 5000;
			try {
				// wait releases the monitor so the reader can store the PONG; the loop absorbs
				// early wakeups.
				while (!pongs.containsKey(number) && System.currentTimeMillis() < end)
					pongs.wait(end - System.currentTimeMillis());
			} catch (InterruptedException e) {
			}
			// No answer in time, or a PONG with 0, gives false.
			return Boolean.TRUE.equals(pongs.remove(number));
		}
	}

	/**
	 * Signs in as number, blocking until the friend list arrives (at most 10 seconds). True when
	 * signed in; already signed in as number does nothing.
	 */
	public synchronized boolean login(String number) {
		if (friends != null && number.equals(this.number)) return true;
		// Any previous connection is ended first; listeners hear state 2 only if it had been
		// signed in.
		disconnect();
		try {
			final Socket s = new Socket();
			// Connecting and the first write happen on the calling thread, so login blocks and
			// must not run on the Android main thread.
			s.connect(new InetSocketAddress(context.getString(R.string.guagua_server_host),
					Integer.parseInt(context.getString(R.string.guagua_server_port))), 10000);
			socket = s;
			this.number = number;
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
			new Thread(new Runnable() {
				public void run() {
					read(s);
				}
			}).start();
			out.println("LOGIN " + number);
			// wait releases this lock so handle can store friends and notify; drop also wakes it,
			// giving false.
			if (friends == null) wait(10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends != null;
	}

	public void disconnect() {
		// Passes the current socket, so a call with no connection does nothing.
		if (drop(socket)) notifyState(2);
	}

	// Closes s if it is the current socket; true when that ends a sign-in.
	private synchronized boolean drop(Socket s) {
		// Only the current socket is closed, so a stale reader cannot end a newer sign-in and a
		// second drop does nothing.
		if (s == null || s != socket) return false;
		socket = null;
		out = null;
		try {
			s.close();
		} catch (IOException e) {
		}
		boolean signedIn = friends != null;
		friends = null;
		notifyAll();
		return signedIn;
	}

	private void send(final String line) {
		writer.execute(new Runnable() {
			public void run() {
				// out is read when the task runs, not when it is queued; a null writer at that
				// moment drops the line.
				PrintWriter o = out;
				if (o != null) o.println(line);
			}
		});
	}

	private void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
				handle(s, line.split(" ", -1));
		} catch (IOException e) {
		}
		// Reached on end of stream or a read error, including after drop closed the socket.
		if (drop(s)) notifyState(2);
	}

	private void handle(Socket s, String[] p) {
		String cmd = p[0];
		// Read once so one push uses one session even if it is replaced meanwhile.
		LocationSession ls = session;
		if (cmd.equals("FRIENDS")) {
			Map<String, Friend> f = new ConcurrentHashMap<String, Friend>();
			if (p.length > 1) {
				for (String e : p[1].split(",")) {
					String[] kv = e.split(":");
					// Example: "FRIENDS 111:1,222:0" yields friend 111 online and 222 offline.
					f.put(kv[0], new Friend(kv[0], kv[1].equals("1")));
				}
			}
			synchronized (this) {
				// An answer to a dropped or replaced sign-in is ignored.
				if (s != socket) return;
				friends = f;
				notifyAll();
			}
			notifyState(1);
			notifyAdded();
		} else if (cmd.equals("ADDED") && friends != null) {
			// Example: "ADDED 333 1" adds or replaces friend 333 as online; the push is ignored
			// before sign-in.
			friends.put(p[1], new Friend(p[1], p[2].equals("1")));
			// The whole list goes out, as ContactSyncListener saves exactly what it is given.
			notifyAdded();
		} else if (cmd.equals("ONLINE") || cmd.equals("OFFLINE")) {
			Map<String, Friend> f = friends;
			Friend c = f == null ? null : f.get(p[1]);
			if (c == null) return;
			c.online = cmd.equals("ONLINE");
			for (ContactListener l : contactListeners)
				l.onContactUpdated(c);
		} else if (cmd.equals("PONG")) {
			synchronized (pongs) {
				pongs.put(p[1], p[2].equals("1"));
				pongs.notifyAll();
			}
		} else if (cmd.equals("MSG")) {
			// Stored in the inbox the way SMSReceiver stores an SMS, so it shows in its conversation.
			Contact contact = ContactManager.getInstance().findContact(p[1]);
			// The body is base64 of UTF-8 text, the reverse of sendMessage; an unknown sender gets
			// the unkown string as name.
			SMSReceiver.storeMessage(p[1], new String(Base64.decode(p[2], Base64.NO_WRAP), StandardCharsets.UTF_8),
					contact == null ? context.getString(R.string.unkown) : contact.getName(), p[1],
					System.currentTimeMillis());
		} else {
			// Location events go to the open chat only when it is the sender's thread. A request
			// for another thread is kept as its state 2 (call), which MsgActivity restores when
			// that chat opens.
			long thread = ConversationManager.getInstance().findThreadId(p[1]);
			// With no session, or one for another thread, LOCREPLY, LOC and LOCSTOP are not
			// delivered.
			if (ls == null || ls.threadId != thread) {
				if (cmd.equals("LOCREQ")) LocationDbHelper.setStatus(thread, 2);
			} else if (cmd.equals("LOCREQ")) {
				ls.onLocationRequested();
			} else if (cmd.equals("LOCREPLY")) {
				ls.onLocationReply(p[2].equals("1"));
			} else if (cmd.equals("LOC")) {
				ls.onLocationUpdate(Integer.parseInt(p[2]), Integer.parseInt(p[3]));
			} else if (cmd.equals("LOCSTOP")) {
				ls.onLocationStopped();
			}
		}
	}

	private void notifyState(int state) {
		for (ResultListener l : stateListeners)
			l.onResult(state);
	}

	private void notifyAdded() {
		// A snapshot of the friends goes out; nothing is sent when signed out.
		Collection contacts = getContacts();
		if (contacts == null) return;
		for (ContactListener l : contactListeners)
			l.onContactsAdded(contacts);
	}
}
