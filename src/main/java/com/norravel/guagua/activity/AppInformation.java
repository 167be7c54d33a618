/*
 * Shows a bundled info page with a register button. Pressing it sends one SMS to a decrypted
 * number, with a fixed prefix plus the device ID as the body, then broadcasts registerAction and
 * closes the screen. A receiver for the delivery-report action is registered in onStart and
 * unregistered in onStop, so reports are heard only while the screen is started.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.ShareHelper;

public class AppInformation extends Activity implements View.OnClickListener {
	/**
	 * Broadcast after every register press, whether or not the send succeeded.
	 */
	public static String registerAction = "DOSSY_APPINFORMATION_REGISTER";
	/**
	 * Action carried by the delivery PendingIntent; the receiver registered in onStart filters on
	 * it.
	 */
	static String smsDeliveredAction = "SMS_DELIVERED_ACTION";

	private Button registerButton;
	private String registerCode;
	private AppInfoReceiver receiver;

	@Override
	public void onClick(View v) {
		if (v == registerButton) {
			// Any failure in decrypting or sending is only logged, and the broadcast and finish
			// below still run.
			try {

				SmsManager smsManager = SmsManager.getDefault();

				Intent deliveredIntent = new Intent(AppInformation.smsDeliveredAction);
				PendingIntent deliverPI = PendingIntent.getBroadcast(
						getApplicationContext(), 0, deliveredIntent,0);
				smsManager.sendTextMessage(ShareHelper.decrypt(
						"e8fc00809d040545a53115359504eaa2",
						"E52w82mJ9810P2K4"), null, "ACMEAPPS"
						+ registerCode, null, deliverPI);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			sendBroadcast(new Intent(registerAction));
			super.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_information);

		registerButton = (Button) findViewById(R.id.info_registered);
		registerButton.setOnClickListener(this);
		// Fixed at creation; later it is appended to the "ACMEAPPS" prefix to form the message
		// body.
		this.registerCode = AppUtils.getDeviceId();

		String url = "file:///android_asset/info.html";
		WebView webView = (WebView) this.findViewById(R.id.webView1);
		webView.loadUrl(url);
	}
	
	@Override
	protected void onStart() {
		IntentFilter filter = new IntentFilter(AppInformation.smsDeliveredAction);
		// A new receiver is made on each start, paired with the unregister in onStop.
		receiver = new AppInfoReceiver(this);
		this.registerReceiver(receiver, filter);
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		this.unregisterReceiver(this.receiver);
		super.onStop();
	}
}
