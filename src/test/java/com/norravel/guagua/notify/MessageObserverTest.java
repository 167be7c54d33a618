/*
 * Starts GuaguaService and checks the unread notification its message observer keeps up to date.
 * SMS and MMS rows are inserted through Sample, and the test waits for the notification to appear.
 * It then marks every conversation read and waits for the notification to be cancelled. tearDown
 * disconnects AdManager, since creating the service may sign in.
 */
package com.norravel.guagua.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norravel.Sample;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.GuaguaService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageObserverTest {
	@After
	public void tearDown() {
		AdManager.getInstance().disconnect();
	}

	@Test // job 16: the service's observer counts unread SMS and MMS, opens the newest one's thread, cancels at zero
	public void unreadNotice() {
		// Creating the service registers the observer, so it must happen before any rows are
		// inserted.
		Robolectric.buildService(GuaguaService.class).create();
		ShadowNotificationManager nm = shadowOf(AppContext.getContext().getSystemService(NotificationManager.class));
		Sample.sms("13800000001", "Hi", 1, false, System.currentTimeMillis() - 60000);
		Sample.sms("13800000001", "Old", 1, true, System.currentTimeMillis() - 120000);
		// One unread SMS and this MMS make the count of 2, as the second SMS is already read. Both
		// SMS are back-dated, leaving the MMS as the newest message.
		Sample.mms("13800000002", "Holiday", "Greetings", null);
		Sample.await(() -> nm.getNotification(2980) != null);
		Notification n = nm.getNotification(2980);
		assertEquals(2, n.number);
		assertEquals("2 unread messages", shadowOf(n).getContentText().toString());
		Cursor mms = Sample.resolver().query(Uri.parse("content://mms"), new String[] {"thread_id"}, null, null, null);
		mms.moveToFirst();
		// The notification's intent opens the MMS's thread, taken here from the only MMS row.
		assertEquals(mms.getString(0), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("threadID"));
		ContentValues read = new ContentValues();
		read.put("read", 1);
		// Marking all conversations read brings the count to zero, and at zero the observer
		// cancels the notification.
		Sample.resolver().update(Uri.parse("content://mms-sms/conversations"), read, null, null);
		Sample.await(() -> nm.getNotification(2980) == null);
	}
}
