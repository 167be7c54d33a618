/*
 * Robolectric tests for this package. keepsSignedIn drives GuaguaService through its sign-in flow,
 * using the GuaguaServer chat stub and the StubHttpServer IMSI lookup. staleFriendListIgnored
 * plays the chat server itself on a raw socket to check AdManager. keepsAttachmentRows stores and
 * reads attachments through MessageDatabase. AdManager is a singleton shared across tests, so
 * tearDown disconnects it after every test.
 */
package com.norravel.guagua.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.norravel.Sample;
import com.norravel.guagua.R;
import com.norravel.guagua.activity.AppInformation;
import com.norravel.guagua.attach.Attachment;
import com.norravel.guagua.attach.AudioAttachment;
import com.norravel.guagua.attach.FileAttachment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GuaguaServer;
import stubs.StubHttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The number the IMSI lookup first answers and the client signs in as.
	 */
	private static final String ME = "13900000000";
	private final GuaguaServer server = new GuaguaServer();
	private StubHttpServer http;

	@After
	public void tearDown() throws Exception {
		// The singleton outlives each test, so this keeps a sign-in left from one test out of the
		// next.
		AdManager.getInstance().disconnect();
		// Only keepsSignedIn sets http, and only after server.start has succeeded, so a non-null
		// http means both servers need stopping.
		if (http != null) {
			server.stop();
			http.stop();
		}
	}

	// Job 30: registration without a number, IMSI lookup, sign-in with the saved number, retries on broadcasts and connectivity, shutdown
	@Test
	public void keepsSignedIn() throws Exception {
		// AdManager connects on port 5222, as staleFriendListIgnored shows by accepting its
		// connection there.
		server.start(5222);
		http = StubHttpServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// TelephonyManager.getSubscriberId needs this permission, so the service can read the
		// subscriber id set below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		GuaguaService service = Robolectric.buildService(GuaguaService.class).create().get();
		// With no saved number, creating the service starts AppInformation rather than signing in.
		Sample.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AppInformation.class.getName(), next.getComponent().getClassName());
		assertFalse(AdManager.getInstance().isOnline());

		// The lookup answer and the subscriber id are set only now, so the sign-in that follows is
		// the one started by the click on info_registered.
		http.registerImsi("460001234567890", ME);
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		Robolectric.buildActivity(AppInformation.class, next).setup().get().findViewById(R.id.info_registered).performClick();
		Sample.await(() -> AdManager.getInstance().isOnline());
		// The number looked up for the IMSI is saved under LOCAL_ADDR.
		assertEquals(ME, PreferencesStore.getPreferenceString("LOCAL_ADDR", null));
		// The lookup answer changes from here on. The friend still hearing ME go online shows that
		// later sign-ins use the saved number.
		http.registerImsi("460001234567890", "13900000099");
		List<String> heard = new CopyOnWriteArrayList<>();
		PrintWriter friend = Sample.friend("13800000001", heard);
		// ADD makes the two numbers friends on the server, so the friend is told of ME's later
		// OFFLINE and ONLINE.
		friend.println("ADD " + ME);
		// The trailing 1 means ME was in the server's online map when the ADD arrived.
		Sample.hears(heard, "ADDED " + ME + " 1");
		app.sendBroadcast(new Intent(StoragePaths.restartLoginAction));
		// A restart signs out and back in, so the friend hears OFFLINE before ONLINE.
		Sample.hears(heard, "OFFLINE " + ME, "ONLINE " + ME);
		// Each action in turn must sign the client back in after a shutdown broadcast has signed
		// it out.
		for (String action : new String[] {StoragePaths.loginAction, "android.net.conn.CONNECTIVITY_CHANGE"}) {
			app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
			Sample.hears(heard, "OFFLINE " + ME);
			app.sendBroadcast(new Intent(action));
			Sample.hears(heard, "ONLINE " + ME);
		}
	}

	// AdManager: a friend list that comes in on a sign-in dropped meanwhile is ignored, so the client stays offline
	@Test
	public void staleFriendListIgnored() throws Exception {
		AdManager m = AdManager.getInstance();
		// The test plays the server itself, so it controls when the FRIENDS answer arrives.
		try (ServerSocket host = new ServerSocket(5222)) {
			// login runs on its own thread because this thread must accept the connection and
			// answer it.
			Thread login = new Thread(() -> m.login(ME));
			login.start();
			Socket first = host.accept();
			assertEquals("LOGIN " + ME, new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
			// FRIENDS, with an empty list, is written and disconnect is called while this thread
			// holds AdManager's lock. Any synchronized AdManager code handling that line therefore
			// waits until the disconnect is done.
			synchronized (m) {
				first.getOutputStream().write("FRIENDS\n".getBytes());
				Thread.sleep(300);
				m.disconnect();
			}
			login.join();
			// This leaves time for late handling of FRIENDS to set the client online wrongly
			// before the check.
			Thread.sleep(300);
			assertFalse(m.isOnline());
		}
	}

	// MessageDatabase: no row for null, rows read back by id, updates, id -1 ignored, deletes, ids never reused
	@Test
	public void keepsAttachmentRows() {
		// A null attachment gets no row and the id -1, and loading -1 gives null.
		assertEquals(-1, MessageDatabase.insertMessage(null));
		assertNull(MessageDatabase.loadMessage(-1));
		Attachment voice = new AudioAttachment(Uri.fromFile(new File("/sdcard/a.amr")), "a.amr", 2048);
		// The state is set before the insert to check that it is stored with the row.
		voice.setState(3);
		int first = MessageDatabase.insertMessage(voice);
		int second = MessageDatabase.insertMessage(new FileAttachment(Uri.fromFile(new File("/sdcard/b.txt")), "b.txt", 10));
		assertTrue(second > first);
		Attachment read = MessageDatabase.loadMessage(first);
		assertTrue(read instanceof AudioAttachment);
		assertEquals("a.amr", read.getName());
		assertEquals("/sdcard/a.amr", read.getPath());
		assertEquals(2048, read.getSize());
		assertEquals(3, read.getState());
		voice.setState(2);
		MessageDatabase.updateMessage(first, voice);
		// An update with id -1 and a null attachment must neither throw nor touch any row; the
		// next line still reads state 2.
		MessageDatabase.updateMessage(-1, null);
		assertEquals(2, MessageDatabase.loadMessage(first).getState());
		assertEquals("b.txt", MessageDatabase.loadMessage(second).getName());
		// deleteMessages takes a raw where clause, here "id in (N)" for the second row.
		MessageDatabase.deleteMessages("id in (" + second + ")");
		assertNull(MessageDatabase.loadMessage(second));
		// After the highest row is deleted, a new insert still gets a larger id, so ids are not
		// reused.
		assertTrue(MessageDatabase.insertMessage(voice) > second);
	}
}
