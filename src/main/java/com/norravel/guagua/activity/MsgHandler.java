/*
 * Runs MsgActivity's UI work for posted messages, switching on what: 1 shows a delete progress
 * spinner, 2 updates the user's own location, 9 handles a menu choice, 11 handles a delete-menu
 * choice and 13 updates the select-all state.
 */
package com.norravel.guagua.activity;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

final class MsgHandler extends Handler {
	final MsgActivity activity;

	MsgHandler(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Cases 9, 11 and 13 cast obj to Integer, so senders must put an Integer there; case 2
		// skips a null Location.
		switch (msg.what) {
			case 1 :
				// Each what 1 creates a new dialog and stores it in progressDialog, where
				// ProgressCancelTask later cancels it.
				this.activity.progressDialog = new ProgressDialog(
						this.activity);
				this.activity.progressDialog
						.setMessage(this.activity
								.getString(R.string.delete_dialog));
				this.activity.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.activity.progressDialog.show();
				break;
			case 2 :
				Location location = (Location) msg.obj;
				if (location != null) {
					MsgActivity.updateMyLocation(this.activity, location);
				}
				break;
			case 9 :
				MsgActivity.handleMenuItem(this.activity, (Integer) msg.obj);
				break;
			case 11 :
				int menuItemId = (Integer) msg.obj;
				MsgActivity.handleDeleteMenu(this.activity, menuItemId);
			case 13 :
				MsgActivity.updateSelectAllState(this.activity, (Integer) msg.obj);
				break;
			default :
				break;
		}
		super.handleMessage(msg);
	}

}
