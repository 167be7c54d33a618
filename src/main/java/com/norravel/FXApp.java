package com.norravel;

import android.app.Application;
import android.content.res.Configuration;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.AudioPlayer;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.MediaItemFactory;
import com.norravel.guagua.tool.MessageSender;
import com.norravel.guagua.tool.SmileyManager;
import com.norravel.guagua.tool.SmileyParser;

/**
 * Application subclass that initialises the shared managers once, when the process starts.
 */
public class FXApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// AppContext is set first: the contact loader that ContactManager.init starts reads the
		// preferences through it on its own thread.
		AppContext.setContext(this);
		MessageSender.init(this);
		SmileyParser.init(this);
		SmileyManager.initialize(this);
		AdManager.init(this);
		ContactManager.init(this);
		ConversationManager.init(this);
		MediaItemFactory.init(this);
		AudioPlayer.initialize(this);
	}

	@Override
	public void onTerminate() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
}
