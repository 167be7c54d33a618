/*
 * Registers one receiver for the login, restart, connectivity and registration actions and hands
 * them to ServiceBroadcastReceiver, which is given this service. Sign-in work runs on new threads
 * through ServiceRestartTask and NetworkCheckTask. signIn takes the device's number from
 * LOCAL_ADDR or from an IMSI lookup, and stores the looked-up number for later runs. START_STICKY
 * asks the system to recreate the service after it is killed.
 */
package com.norravel.guagua.tool;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.norravel.guagua.activity.AppInformation;
import com.norravel.guagua.notify.MessageObserver;
import com.norravel.network.ImsiReporter;

/**
 * Keeps the sign-in to the Guagua server: at start, on "TRY_LOGIN", on the login and restart
 * broadcasts, when the network comes back and after registration. Also watches for unread
 * messages.
 */
public class GuaguaService extends Service {
	private ServiceBroadcastReceiver receiver;

	/** Run after AppInformation's registration: looks the number up again, no second screen. */
	final Runnable retryLoginTask = new Runnable() {
		public void run() {
			signIn();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(StoragePaths.loginAction);
		filter.addAction(StoragePaths.restartLoginAction);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(AppInformation.registerAction);
		receiver = new ServiceBroadcastReceiver(this);
		// Android 13 and later require runtime receivers to declare whether they are exported; a
		// receiver that is not exported still receives system broadcasts such as connectivity
		// changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(receiver, filter);
		MessageObserver.registerObserver();
		// Each sign-in attempt runs on a new thread, so it never blocks the main thread that calls
		// onCreate.
		new Thread(new ServiceRestartTask(this)).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// SmsSender asks for a new sign-in when a friend shown online did not answer.
		if (intent != null && "TRY_LOGIN".equals(intent.getAction()))
			new Thread(new ServiceRestartTask(this)).start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// This unregister pairs with the registerReceiver in onCreate, so the receiver lives
		// exactly as long as the service.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** Signs in with LOCAL_ADDR (or the number the IMSI lookup gives); without one, registration. */
	void loginWithSavedAddress() {
		// Registration opens only when no number can be found; a service has no task of its own,
		// so the activity needs FLAG_ACTIVITY_NEW_TASK.
		if (!signIn()) {
			Intent intent = new Intent(this, AppInformation.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	void restartLogin() {
		// The connection is closed first, so the restart task starts from a disconnected state.
		AdManager.getInstance().disconnect();
		new Thread(new ServiceRestartTask(this)).start();
	}

	void handleConnectivityChange() {
		new Thread(new NetworkCheckTask(this)).start();
	}

	// False only when no number is known: none saved and the IMSI lookup gave none.
	private boolean signIn() {
		String number = PreferencesStore.getPreferenceString("LOCAL_ADDR", null);
		if (number == null) {
			String imsi = null;
			try {
				// getSubscriberId throws SecurityException without phone-state permission; the
				// catch leaves imsi null, and reportImsi still receives it.
				imsi = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
			} catch (SecurityException e) {
			}
			number = ImsiReporter.reportImsi(imsi);
			if (number == null || number.length() == 0) return false;
			// The number is stored so that later sign-ins skip the lookup; this class never clears
			// it.
			PreferencesStore.putPreference("LOCAL_ADDR", number);
		}
		AdManager.getInstance().login(number);
		return true;
	}
}
