/*
 * State after the user has sent a location request and waits for the friend's answer: only the
 * cancel button shows and a themed waiting animation plays. An accepted reply opens the info
 * popup, moves to RunState and starts the tracker. A rejected reply or a stop returns to
 * MapRequestState. While waiting, the user's own positions are already sent to the friend's
 * number.
 */
package com.norravel.guagua.activity;

import android.view.Gravity;
import android.view.View;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;

/**
 * State in which only the cancel button is visible. onReplyAccepted moves it to RunState.
 */
final class WaitingState extends MapRequestState {
    public WaitingState(MsgActivity activity) {
    	super(activity);
        activity.requestLocationButton.setVisibility(View.GONE);
        activity.acceptLocationButton.setVisibility(View.GONE);
        activity.rejectLocationButton.setVisibility(View.GONE);
        activity.stopLocationButton.setVisibility(View.GONE);
        activity.cancelLocationButton.setVisibility(View.VISIBLE);
		// Themes 0, 1 and 2 each select their own two drawables. The animator starts 300 ms after
		// it is posted to the map icon.
		switch(MsgActivity.theme){
		case 0:pointIds=new int[]{R.drawable.map_waiting1,R.drawable.map_waiting2};
			break;
		case 1:pointIds=new int[]{R.drawable.map_waiting1_i,R.drawable.map_waiting2_i};
			break;
		case 2:pointIds=new int[]{R.drawable.map_waiting1_ii,R.drawable.map_waiting2_ii};
			break;
		}
        animator = new FrameAnimator(activity, pointIds);
        activity.openMapIcon.postDelayed(animator, 300);
    }

	@Override
	public void startRequestThread() {
	}

    @Override
    public void onLocation(int latitude, int longitude){
    	super.onLocation(latitude, longitude);
    }

    /**
     * A request arriving from the friend while waiting is reported as invalid and ends this state.
     */
    @Override
    public void onLocationRequested() {
        reportInvalidRequest();
        activity.locationHelper = new MapRequestState(activity);
    }

    @Override
    public void onMyLocation(int latE6, int lonE6){
    	// My location is sent to the friend's number, and the state does not change.
    	AdManager.getInstance().sendLocation(latE6, lonE6, activity.friendNumber);
    }
    
    @Override
    public void onAccept() {
    }

    @Override
    public void onReject() {
    }

    /**
     * The popup is shown before the switch, so RunState starts with it open and
     * RunState.onLocation redraws it on each update.
     */
    @Override
    public void onReplyAccepted() {
    	activity.locationPopup.showAtLocation(activity.msgList, Gravity.FILL_HORIZONTAL, 3, 0);
    	
        animator.stop();
        activity.locationHelper = new RunState(activity);
        activity.locationTracker.start();
    }

    @Override
    public void onReplyRejected(){
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }

    @Override
    public void onLocationStopped() {
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }

    /**
     * Leaving the screen while waiting cancels the request with stopLocation and with an SMS built
     * from three resource strings.
     */
    @Override
    public void onDestroy() {
    	AdManager.getInstance().stopLocation(activity.friendNumber);
    	SmsRecord message = new SmsRecord();
		message.setBody(activity.getResources().getString(R.string.map_request0)+"<<"+
				activity.getResources().getString(R.string.map_request2)+">>"+
				activity.getResources().getString(R.string.map_request4));
		message.setAddress(activity.friendNumber);
		SmsSender.sendAsync(message);
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }
}
