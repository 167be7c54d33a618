/*
 * Resets openMapIcon to the map-open drawable for the current theme; MapRequestState posts it 300
 * ms after stopping the frame animator.
 */
package com.norravel.guagua.activity;

final class MapButtonBackgroundTask implements Runnable {

	final MapRequestState state;

	MapButtonBackgroundTask(MapRequestState state) {
		this.state = state;
	}

	@Override
	public final void run() {
		switch (MsgActivity.theme) {
			case 0 :
				this.state.activity.openMapIcon
						.setBackgroundResource(R.drawable.map_open);
				break;
			case 1 :
				this.state.activity.openMapIcon
						.setBackgroundResource(R.drawable.map_open_i);
				break;
			case 2 :
				this.state.activity.openMapIcon
						.setBackgroundResource(R.drawable.map_open_ii);
				break;
			// Theme values other than 0 to 2 leave the icon unchanged.
			default :
				break;
		}
	}
}
