package com.norravel;

import stubs.ContactsProvider;
import stubs.TelephonyProvider;

/**
 * The application Robolectric starts in place of FXApp (its Test- name): the stand-in providers are
 * registered first, as the platform has them before any app starts, then FXApp starts as usual.
 */
public class TestFXApp extends FXApp {
	@Override
	public void onCreate() {
		TelephonyProvider.register();
		ContactsProvider.register();
		super.onCreate();
	}
}
