/*
 * Robolectric application that registers the test content providers and makes the conversation
 * screen the reported top activity before the app's own onCreate runs, so startup loading already
 * finds them.
 */
package com.norravel;

import com.norravel.guagua.activity.ConversationActivity;

import stubs.ContactsProvider;
import stubs.MediaProvider;
import stubs.TelephonyProvider;

/**
 * The application Robolectric starts in place of FXApp (its Test- name): the stand-in providers are
 * registered first, as the platform has them before any app starts, and the launcher screen is the
 * front task, as a phone reports it (tests move it with Sample.top); then FXApp starts as usual.
 */
public class TestFXApp extends FXApp {
	@Override
	public void onCreate() {
		TelephonyProvider.register();
		ContactsProvider.register();
		MediaProvider.register();
		Sample.top(ConversationActivity.class);
		super.onCreate();
	}
}
