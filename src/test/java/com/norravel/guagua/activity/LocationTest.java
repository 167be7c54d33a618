/*
 * Tests location sharing between chat partners and the RouteMapper map framing. The location test
 * connects to a GuaguaServer on port 5222 through AdManager and uses a scripted friend client from
 * Sample.friend. Lines the friend receives collect in heard, and lines written to friend reach the
 * app. The Places shadow replaces Geocoder, so addresses can be predicted. The helpers build the
 * expected MSG lines, send a line and wait for a view, and check the three location labels.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.norravel.Sample;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.LocationDbHelper;
import com.norravel.guagua.tool.RouteMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.GuaguaServer;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every Geocoder in these tests is replaced by Places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.Places.class)
public class LocationTest {
	private static final String ME = "13900000000", FRIEND = "13800000001", OTHER = "13800000002";
	private final GuaguaServer server = new GuaguaServer();
	/**
	 * A concurrent list, so that Sample.hears can read it while Sample.friend adds lines to it.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();
	private PrintWriter friend;
	private MsgActivity activity;

	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// Always one address; the shown text joins admin area and feature name, so latitude
			// 39.5 reads "Beijing39.5".
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("Beijing");
			a.setFeatureName(String.valueOf(lat));
			return Collections.singletonList(a);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Started before each test and stopped after it, together with the AdManager connection.
		server.start(5222);
	}

	@After
	public void tearDown() throws Exception {
		AdManager.getInstance().disconnect();
		server.stop();
	}

	// Job 29: no request while the friend is offline; reject, then the request button is back; request, friend's accept
	// and points, own position, distance, addresses, stop; accept, friend's stop; cancel; another friend's request waits
	// for its own chat
	@Test
	public void sharesLocationFromMapPopup() throws Exception {
		Sample.contact(1, "Li Na", FRIEND);
		Sample.sms(FRIEND, "hi", 1, true, 1000);
		Sample.threads(1);
		Sample.await(() -> ContactManager.getInstance().findContact(FRIEND) != null);
		assertTrue(AdManager.getInstance().login(ME));
		friend = Sample.friend(FRIEND, heard);
		// The friend adds ME, which makes the contact a friend and marks it active.
		friend.println("ADD " + ME);
		Contact c = ContactManager.getInstance().findContact(FRIEND);
		Sample.await(() -> c.isFriend() && c.isActive());
		// Closing the friend's connection makes the contact inactive, so the map popup opens with
		// requests disabled.
		friend.close();
		Sample.await(() -> !c.isActive());
		Conversation t = (Conversation) ConversationManager.getInstance().getThreads().get(0);
		Sample.top(MsgActivity.class);
		activity = Robolectric.buildActivity(MsgActivity.class,
				new Intent().putExtra("threadID", t.getThreadId() + "").putExtra("address", FRIEND)).setup().get();
		activity.openMapIcon.performClick();
		assertFalse(activity.requestLocationButton.isEnabled());
		assertEquals(activity.getString(R.string.feiendnotonlinecanotrequestsite), text(activity.requestLocationButton));
		// The friend reconnects, which makes the contact active and requests possible again.
		friend = Sample.friend(FRIEND, heard);
		Sample.await(c::isActive);
		tell("LOCREQ " + ME, activity.acceptLocationButton);
		// Rejecting sends "LOCREPLY ... 0" and a chat notice, after which the request button is
		// enabled again.
		activity.rejectLocationButton.performClick();
		Sample.hears(heard, "LOCREPLY " + ME + " 0", text(R.string.map_request6, R.string.map_request4));
		assertTrue(activity.requestLocationButton.isEnabled());
		assertEquals("Locate", text(activity.requestLocationButton));

		activity.requestLocationButton.performClick();
		Sample.hears(heard, text(R.string.map_request1, R.string.map_request3), "LOCREQ " + ME);
		// A reply of 1 means accepted, which shows the stop button.
		tell("LOCREPLY " + ME + " 1", activity.stopLocationButton);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.5);
		l.setLongitude(116.25);
		// A fix of 39.5, 116.25 is sent in millionths of a degree: "39500000 116250000".
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(l);
		Sample.hears(heard, "LOC " + ME + " 39500000 116250000");
		// The friend's position is not known yet, so the distance reads 0 m and the friend's
		// address shows the progress text.
		shows("0" + activity.getString(R.string.m), activity.getString(R.string.progress_location), "Beijing39.5");
		// 0.01 degrees of latitude is about 1.1 km, which is shown as "1" km.
		friend.println("LOC " + ME + " 39510000 116250000");
		Sample.await(() -> activity.friendAddressText.getText().toString().contains("39.51"));
		shows("1" + activity.getString(R.string.km), "Beijing39.51", "Beijing39.5");
		activity.stopLocationButton.performClick();
		Sample.hears(heard, text(R.string.map_request0, R.string.map_request4), "LOCSTOP " + ME);
		assertEquals(View.VISIBLE, activity.requestLocationButton.getVisibility());

		tell("LOCREQ " + ME, activity.acceptLocationButton);
		activity.acceptLocationButton.performClick();
		Sample.hears(heard, text(R.string.map_request5, R.string.map_request4), "LOCREPLY " + ME + " 1");
		// The friend's LOCSTOP brings back the request button.
		tell("LOCSTOP " + ME, activity.requestLocationButton);

		activity.requestLocationButton.performClick();
		Sample.hears(heard, text(R.string.map_request1, R.string.map_request3), "LOCREQ " + ME);
		// Cancelling a pending request also sends LOCSTOP.
		activity.cancelLocationButton.performClick();
		Sample.hears(heard, "LOCSTOP " + ME, text(R.string.map_request0, R.string.map_request4));
		assertEquals(View.VISIBLE, activity.requestLocationButton.getVisibility());

		Sample.sms(OTHER, "yo", 1, true, 2000);
		Sample.threads(2);
		long other = ConversationManager.getInstance().findThreadId(OTHER);
		Sample.friend(OTHER, heard).println("LOCREQ " + ME);
		// The other friend's request only sets that thread's status to 2; the open chat keeps its
		// accept button hidden until that thread's own chat opens.
		Sample.await(() -> LocationDbHelper.getStatus(other) == 2);
		assertEquals(View.GONE, activity.acceptLocationButton.getVisibility());
		MsgActivity chat = Robolectric.buildActivity(MsgActivity.class,
				new Intent().putExtra("threadID", other + "").putExtra("address", OTHER)).setup().get();
		assertEquals(View.VISIBLE, chat.acceptLocationButton.getVisibility());
	}

	// RouteMapper: zoom from the east-west extent over the width and the north-south one over half the height, the smaller wins; points kept across calls
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void framesRoute() {
		Sample.top(MsgActivity.class);
		MsgActivity host = Robolectric.buildActivity(MsgActivity.class, new Intent().putExtra("threadID", "0")).setup().get();
		// An array, so the anonymous MapController can record the last setZoom level; -1 means
		// setZoom was never called.
		int[] zoom = {-1};
		MapView map = new MapView(host, "") {
			@Override
			public MapController getController() {
				return new MapController() {
					@Override
					public int setZoom(int level) {
						return zoom[0] = level;
					}
				};
			}
		};
		RouteMapper mapper = new RouteMapper(host, map);
		GeoPoint a = new GeoPoint(39500000, 116250000);
		// With a null end, no zoom is set and the result is 0.
		assertEquals(0, mapper.planRoute(a, null));
		assertEquals(-1, zoom[0]);
		// The start from the earlier call is kept, so both ends are the same point: distance 0 and
		// zoom 18.
		assertEquals(0, mapper.planRoute(null, a));
		assertEquals(18, zoom[0]);
		// The two ends differ by 0.086 degrees of longitude, about 7.4 km at latitude 39.5.
		assertTrue(mapper.planRoute(null, new GeoPoint(39500000, 116336000)) > 7000);
		assertEquals(14, zoom[0]);
		mapper.planRoute(null, new GeoPoint(39571000, 116336000));
		assertEquals(13, zoom[0]);
		// Repeated calls leave a single overlay on the map.
		assertEquals(1, map.getOverlays().size());
	}

	private String text(int first, int last) {
		// The expected notice is first + "<<" + map_request2 + ">>" + last. It is sent as a MSG
		// line carrying the UTF-8 text in Base64.
		String body = activity.getString(first) + "<<" + activity.getString(R.string.map_request2) + ">>" + activity.getString(last);
		return "MSG " + ME + " " + Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
	}

	private void tell(String line, View shown) {
		friend.println(line);
		// Waits, because the line is handled asynchronously before the view becomes visible.
		Sample.await(() -> shown.getVisibility() == View.VISIBLE);
	}

	private void shows(String distance, String friendPlace, String myPlace) {
		// Each label is compared with its format string filled with the expected value.
		assertEquals(activity.getString(R.string.friend_distance, distance), text(activity.distanceText));
		assertEquals(activity.getString(R.string.friend_address, friendPlace), text(activity.friendAddressText));
		assertEquals(activity.getString(R.string.my_address, myPlace), text(activity.myAddressText));
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}
}
