package com.norravel.guagua.activity;

import android.view.Gravity;
import android.view.View;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;
import com.mapabc.mapapi.GeoPoint;

/**
 * State in which only the stop button is visible. Construction also sets the running flag on the
 * activity.
 */
final class RunState extends MapRequestState {
	final MsgActivity activity3;
	public RunState(MsgActivity activity) {
		super(activity);
    	this.activity3=activity;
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

	@Override
	public void onLocation(int latitude, int longitude){
		// Each fix updates friendLocation even while the popup is hidden. The info panel is
		// redrawn only while the popup shows.
		activity3.friendLocation = new GeoPoint(latitude, longitude);
		if(activity3.locationPopup.isShowing()){
			// Distance stays 0 until myLocation is known.
			long distance = 0;
			if(activity3.myLocation != null && activity3.friendLocation != null){
				distance = activity3.distanceCalculator.planRoute(activity3.myLocation, activity3.friendLocation);
			}
			activity3.showLocationInfo(activity3.myLocation, activity3.friendLocation, distance);
		}
	}

	@Override
	public void showDefaultMap() {
		reportInvalidRequest();
		activity3.locationTracker.stop();
		animator.stop();
		activity3.locationHelper = new MapRequestState(activity3);
	}
	
	@Override
	public void onError(int errorCode, int messageId){
		// Errors are forwarded with the friend's number, and the state does not change.
		AdManager.getInstance().sendLocation(errorCode, messageId, activity3.friendNumber);
	}
	
	@Override
	public void onCancel() {
		// The guard keeps showAtLocation from being called on a popup that is already showing.
		if (!activity3.locationPopup.isShowing()) {
			activity3.locationPopup.showAtLocation(activity3.msgList, Gravity.FILL_HORIZONTAL, 3, 0);
		}
	}
	
	@Override
	public void onResume() {
	}

	@Override
	public void onRetry() {
		activity3.locationTracker.stop();
		reportInvalidRequest();
		animator.stop();
		activity3.locationHelper = new MapRequestState(activity3);
	}

	@Override
	public void onStop() {
		// Stop and pause leave without texting the friend; only onDestroy sends the map_request0
		// message.
		activity3.locationTracker.stop();
		animator.stop();
		activity3.locationHelper = new MapRequestState(activity3);
	}

	@Override
	public void onPause() {
		activity3.locationTracker.stop();
		animator.stop();
		activity3.locationHelper = new MapRequestState(activity3);
	}

	@Override
	public void onDestroy() {
		// Ending tracking takes these steps in order: stop updates, text the friend map_request0
		// asynchronously, report the stop, then fall back to MapRequestState.
		activity3.locationTracker.stop();
		SmsRecord message = new SmsRecord();
		message.setBody(activity3.getResources().getString(R.string.map_request0)+"<<"+
				activity3.getResources().getString(R.string.map_request2)+">>"+
				activity3.getResources().getString(R.string.map_request4));
		message.setAddress(activity3.friendNumber);
		SmsSender.sendAsync(message);
		AdManager.getInstance().stopLocation(activity3.friendNumber);
		animator.stop();
		activity3.locationHelper = new MapRequestState(activity3);
	}
}
