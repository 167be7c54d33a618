/*
 * Base state for the location exchange with the contact open in MsgActivity. The current state
 * lives in activity.locationHelper, and the UI-thread tasks route location callbacks to it. Most
 * handlers here do nothing. A transition means storing a new state object, as startRequestThread
 * does with WaitingState and onLocationRequested with CallState. Constructing this state resets
 * the map controls: the request button is enabled only for an online friend, the other location
 * buttons are hidden, and the frame animation is stopped.
 */
package com.norravel.guagua.activity;

import android.view.View;

import com.mapabc.mapapi.GeoPoint;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;

class MapRequestState {
	final MsgActivity activity;

	protected int[] pointIds;

	protected FrameAnimator animator;

	public MapRequestState(MsgActivity activity) {
		this.activity = activity;
		pointIds = null;
		animator = null;
		ContactManager cm = ContactManager.getInstance();
		Contact contact = cm.findContact(this.activity.friendNumber);
		// Strangers, unknown numbers and non-friends all get the same disabled not-a-friend text,
		// while an offline friend gets a separate disabled message.
		if (this.activity.isStranger || contact == null
				|| !contact.isFriend()) {
			this.activity.requestLocationButton.setEnabled(false);
			this.activity.requestLocationButton.setText(this.activity
					.getResources().getString(R.string.isnotfriendnotrequestsite));
		} else {
			if (!contact.isActive()) {
				this.activity.requestLocationButton.setEnabled(false);
				this.activity.requestLocationButton.setText(this.activity
						.getResources()
						.getString(R.string.feiendnotonlinecanotrequestsite));
			} else {
				this.activity.requestLocationButton.setVisibility(View.VISIBLE);
				this.activity.requestLocationButton.setEnabled(true);
				this.activity.requestLocationButton.setText(R.string.request_location);
			}
		}
		this.activity.acceptLocationButton.setVisibility(View.GONE);
		this.activity.rejectLocationButton.setVisibility(View.GONE);
		this.activity.stopLocationButton.setVisibility(View.GONE);
		this.activity.cancelLocationButton.setVisibility(View.GONE);
		this.activity.stopFrameAnimator(false);
		this.activity.openMapIcon.postDelayed(new MapButtonBackgroundTask(
				this), 300L);
	}

	public void startRequestThread() {
		Thread requestThread = new Thread(new MapRequestThread(this));
		requestThread.start();
		// The send runs on its own thread, but the state switches to WaitingState at once, before
		// the text or the request has gone out.
		this.activity.locationHelper = new WaitingState(this.activity);
	}

	// 接收位置信息
	public void onLocation(int latE6, int lonE6) {
		// friendLocation is stored even when the popup is hidden; only the display step depends on
		// isShowing.
		this.activity.friendLocation = new GeoPoint(latE6, lonE6);
		if (this.activity.locationPopup.isShowing()) {
			long distance = 0;
			// The friend location was just set, so only a null myLocation leaves the distance at
			// 0.
			if (this.activity.myLocation != null
					&& this.activity.friendLocation != null) {
				distance = this.activity.distanceCalculator.planRoute(
						this.activity.myLocation,
						this.activity.friendLocation);
			}
			this.activity.showLocationInfo(this.activity.myLocation,
					this.activity.friendLocation, distance);
		}
	}

	public void onLocationRequested() {
		this.activity.locationHelper = new CallState(this.activity);
	}

	public void onMyLocation(int latE6, int lonE6) {

	}

	public void onAccept() {

	}

	public void onReject() {

	}

	/**
	 * In this state, an accepted reply stops the location exchange and texts the friend the
	 * invalid-request message.
	 */
	public void onReplyAccepted() {
		this.reportInvalidRequest();
	}

	/**
	 * The text goes out through SmsSender.sendAsync, so callers on the UI thread do not wait for
	 * the send.
	 */
	protected final void reportInvalidRequest() {
		AdManager.getInstance().stopLocation(this.activity.friendNumber);
		SmsRecord smsMessage = new SmsRecord();
		smsMessage.setBody(this.activity.getResources().getString(
				R.string.map_invalid_request));
		smsMessage.setAddress(this.activity.friendNumber);
		SmsSender.sendAsync(smsMessage);
	}

	public void onReplyRejected() {

	}

	public void onLocationStopped() {

	}

	public void onDestroy() {

	}
}
