package com.norravel.guagua.tool;

import android.content.Context;
import android.os.Handler;

import com.norravel.guagua.activity.R;
import com.norravel.network.TextFetcher;

import java.util.Calendar;
import java.util.List;

public final class UpdateChecker extends Thread {

	private Context context = null;
	private final Handler handler;

	public UpdateChecker(Handler handler) {
		this.context = AppContext.getContext();
		this.handler = handler;
	}

	/**
	 * Checks on Sundays and Wednesdays, at most once on the same day of the month.
	 */
	public static boolean isUpdateDue() {
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The stored day of month of the last check blocks a second check on the same date. The
		// default "0" never equals a real day.
		if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.WEDNESDAY) {
			int day = Integer.parseInt(PreferencesStore.getPreferenceString("auto_update_day", "0"));
			if (dayOfMonth != day) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void run() {
		try {
			List<String> lines = new TextFetcher().fetchLines(context.getResources().getString(R.string.updateVersionID));

			// Only a first line with exactly two "#" parts has its first part parsed as the latest
			// version code. The lines after it form the description sent as message 0.
			String[] version = lines.get(0).trim().split("#");
			int latestVer = 10;
			if (version != null && version.length == 2) latestVer = Integer.parseInt(version[0]);
			int currentVer = AppUtils.getVersionCode();

			// The day is stored before the version comparison, so any successful fetch uses up the
			// day. A failure before this line leaves the day unset, so the check may run again.
			PreferencesStore.putPreference("auto_update_day", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
			if (latestVer > currentVer) {
				StringBuffer desc = new StringBuffer();
				for (int i = 1; i < lines.size(); i++) {
					desc.append(lines.get(i)).append("\n");
				}
				handler.sendMessage(handler.obtainMessage(0, desc.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
