/*
 * State for an incoming location request, shown while the user decides whether to answer it.
 * Accepting runs CallStartTask on a background thread, starts the location tracker and moves to
 * RunState. Rejecting or destroying runs CallEndTask and returns to MapRequestState. A new request
 * or a reply arriving in this state is reported as invalid before falling back.
 */
package com.norravel.guagua.activity;

import android.view.View;

/**
 * State in which only the accept and reject buttons are visible. Every exit stops the animation
 * and replaces activity.locationHelper with the next state.
 */
final class CallState extends MapRequestState {
    public CallState(MsgActivity activity) {
    	super(activity);
        activity.requestLocationButton.setVisibility(View.GONE);
        activity.acceptLocationButton.setVisibility(View.VISIBLE);
        activity.rejectLocationButton.setVisibility(View.VISIBLE);
        activity.stopLocationButton.setVisibility(View.GONE);
        activity.cancelLocationButton.setVisibility(View.GONE);
		// Themes 0, 1 and 2 each pick two drawables. The animator starts cycling them 300 ms after
		// it is posted to the map icon.
		switch(MsgActivity.theme){
		case 0:pointIds=new int[]{R.drawable.map_call1,R.drawable.map_call2};
			break;
		case 1:pointIds=new int[]{R.drawable.map_call1_i,R.drawable.map_call2_i};
			break;
		case 2:pointIds=new int[]{R.drawable.map_call1_ii,R.drawable.map_call2_ii};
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

    @Override
    public void onLocationRequested() {
        reportInvalidRequest();
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }
    
    @Override
    public void onMyLocation(int latE6, int lonE6){
    	
    }

    @Override
    public void onAccept() {
    	// The reply work runs on its own thread, so the state switch and tracker start that follow
    	// do not wait for it.
    	new Thread(new CallStartTask(this)).start();
        animator.stop();
        activity.locationHelper = new RunState(activity);
        activity.locationTracker.start();
    }

    @Override
    public void onReject() {
    	new Thread(new CallEndTask(this)).start();
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }

    @Override
    public void onReplyAccepted() {
        reportInvalidRequest();
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }

    @Override
    public void onReplyRejected(){
        reportInvalidRequest();
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }

    /**
     * Stopping ends the request without sending any reply, unlike onReject.
     */
    @Override
    public void onLocationStopped() {
        animator.stop();
        activity.locationHelper = new MapRequestState(activity);
    }

    @Override
    public void onDestroy() {
    	// Destroying while in this state answers the same way as onReject.
    	onReject();
    }
}
