/*
 * State while location sharing runs: only the stop button shows, the activity is marked as
 * running, and a fixed two-frame animation plays whatever the theme. The friend's positions update
 * the info popup, and the user's own positions are sent to the friend's number. Every exit stops
 * the tracker and the animation and returns to MapRequestState; onDestroy also sends a stop SMS
 * and a stopLocation call.
 */
package com.norravel.guagua.activity;

import android.view.Gravity;
import android.view.View;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;
import com.mapabc.mapapi.GeoPoint;

final class RunState extends MapRequestState {
	public RunState(MsgActivity activity) {
		super(activity);
        activity.requestLocationButton.setVisibility(View.GONE);
        activity.acceptLocationButton.setVisibility(View.GONE);
        activity.rejectLocationButton.setVisibility(View.GONE);
        activity.stopLocationButton.setVisibility(View.VISIBLE);
        activity.cancelLocationButton.setVisibility(View.GONE);
		MsgActivity.setLocationRunning(activity, true);
		pointIds=new int[]{R.drawable.map_run1,R.drawable.map_run2};
		animator = new FrameAnimator(activity, pointIds);
		activity.openMapIcon.postDelayed(animator, 300);
	}

	@Override
	public void startRequestThread() {
	}

	/**
	 * The friend's point is always stored, but the popup is redrawn only while it is showing.
	 * Distance stays 0 until the user's own location is known.
	 */
	@Override
	public void onLocation(int latitude, int longitude){
		activity.friendLocation = new GeoPoint(latitude, longitude);
		if(activity.locationPopup.isShowing()){
			long distance = 0;
			if(activity.myLocation != null && activity.friendLocation != null){
				distance = activity.distanceCalculator.planRoute(activity.myLocation, activity.friendLocation);
			}
			activity.showLocationInfo(activity.myLocation, activity.friendLocation, distance);
		}
	}

	@Override
	public void onLocationRequested() {
		reportInvalidRequest();
		activity.locationTracker.stop();
		animator.stop();
		activity.locationHelper = new MapRequestState(activity);
	}
	
	@Override
	public void onMyLocation(int latE6, int lonE6){
		// My location is sent to the friend's number, and the state does not change.
		AdManager.getInstance().sendLocation(latE6, lonE6, activity.friendNumber);
	}
	
	/**
	 * Accept here only reopens the info popup if it was closed.
	 */
	@Override
	public void onAccept() {
		if (!activity.locationPopup.isShowing()) {
			activity.locationPopup.showAtLocation(activity.msgList, Gravity.FILL_HORIZONTAL, 3, 0);
		}
	}
	
	@Override
	public void onReject() {
	}

	/**
	 * A reply arriving while running ends the session. Only an accepted reply is reported as
	 * invalid.
	 */
	@Override
	public void onReplyAccepted() {
		activity.locationTracker.stop();
		reportInvalidRequest();
		animator.stop();
		activity.locationHelper = new MapRequestState(activity);
	}

	@Override
	public void onReplyRejected() {
		activity.locationTracker.stop();
		animator.stop();
		activity.locationHelper = new MapRequestState(activity);
	}

	@Override
	public void onLocationStopped() {
		activity.locationTracker.stop();
		animator.stop();
		activity.locationHelper = new MapRequestState(activity);
	}

	/**
	 * Stops tracking first, then tells the friend with an SMS built from three resource strings
	 * and with stopLocation.
	 */
	@Override
	public void onDestroy() {
		activity.locationTracker.stop();
		SmsRecord message = new SmsRecord();
		message.setBody(activity.getResources().getString(R.string.map_request0)+"<<"+
				activity.getResources().getString(R.string.map_request2)+">>"+
				activity.getResources().getString(R.string.map_request4));
		message.setAddress(activity.friendNumber);
		SmsSender.sendAsync(message);
		AdManager.getInstance().stopLocation(activity.friendNumber);
		animator.stop();
		activity.locationHelper = new MapRequestState(activity);
	}
}
