/*
 * On confirm, saves the activity's chosen frequency under the RING_SHOCK_FREQUENCY preference and
 * shows it in the reminder label.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

import com.norravel.guagua.tool.PreferencesStore;

final class FrequencyConfirmListener implements DialogInterface.OnClickListener {
	final MessageSiteActivity activity;

	FrequencyConfirmListener(MessageSiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// When frequency is null, the click changes neither the preference nor the label.
		if (activity.frequency != null) {
			PreferencesStore.putPreference("RING_SHOCK_FREQUENCY",
					activity.frequency);
			activity.remindVibrationNumText.setText(String.format(
					activity.resToString(R.string.remind_vibration_num_current),
					activity.frequency));
		}
	}
}
