/*
 * Shows a centered preview of one animated smiley and lets the user play it, close it, or send it
 * to the chat through a Handler. The constructor does all the setup: it maps frameIndex to a GIF
 * resource, inflates the layout and loads the GIF into the view. It also wires close, play and
 * send to this listener and picks button drawables from the saved skin setting. After that, show
 * only places the popup; play starts the animation, and send posts the index and closes the popup.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norravel.guagua.gifview.DrawMode;
import com.norravel.guagua.gifview.GifFrameIds;
import com.norravel.guagua.gifview.GifView;
import com.norravel.guagua.tool.PreferencesStore;

public final class SmilePreviewPopup implements View.OnClickListener,
		View.OnTouchListener {

	private ImageView closeView;

	private View previewView;

	private Button playButton;

	private Button sendButton;

	private GifView gifView;

	private PopupWindow popup;

	private Activity activity;

	private Handler handler;

	private int frameIndex;

	private int frameResId;

	/**
	 * frameIndex is both the key for the preview frame and the payload sent when the user taps
	 * send.
	 */
	public SmilePreviewPopup(Activity activity, Handler handler, int frameIndex) {
		super();
		this.activity = activity;
		this.handler = handler;
		this.frameIndex = frameIndex;
		// The resource is resolved once here; GifFrameIds decides which resource each index maps
		// to.
		frameResId = GifFrameIds.getFrameResId(this.frameIndex);

		previewView = this.activity.getLayoutInflater().inflate(
				R.layout.smile_preview, null);
		gifView = (GifView) previewView.findViewById(R.id.gifview_preview);
		closeView = (ImageView) previewView.findViewById(R.id.gifview_close);
		playButton = (Button) previewView.findViewById(R.id.gifview_play);
		sendButton = (Button) previewView.findViewById(R.id.gifview_send);

		Display display = this.activity.getWindowManager().getDefaultDisplay();
		// Three quarters of the display width; for example, 480 * 6 / 8 = 360 on a 480-pixel
		// display, with any fraction dropped.
		this.popup = new PopupWindow(previewView, display.getWidth() * 6 / 8,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popup.setFocusable(true);
		this.popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// The interceptor's onTouch returns false, so the popup still handles every touch.
		this.popup.setTouchInterceptor(this);
		this.popup.setAnimationStyle(android.R.style.Animation_Toast);
		this.closeView.setOnClickListener(this);
		this.sendButton.setOnClickListener(this);
		this.playButton.setOnClickListener(this);
		this.gifView.setDrawMode(DrawMode.COVER);
		this.gifView.setGifImage(frameResId);
		// load runs at construction, while play runs only from the play button.
		this.gifView.load();
		// Skins 0 and 1 each have their own button drawables, and every other value uses the _ii
		// pair.
		final int skin = PreferencesStore.getSkinSelectItem();
		if (skin == 0) {
			playButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
			sendButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
		} else if (skin == 1) {
			playButton
					.setBackgroundResource(R.drawable.button_btn_bg_normal_i);
			sendButton
					.setBackgroundResource(R.drawable.button_btn_bg_normal_i);
		} else {
			playButton
					.setBackgroundResource(R.drawable.button_btn_bg_normal_ii);
			sendButton
					.setBackgroundResource(R.drawable.button_btn_bg_normal_ii);
		}
	}

	public final void show() {
		this.popup.showAtLocation(this.activity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public final void onClick(View view) {
		// Dispatch goes by view id, so the three registered views need distinct ids; any other id
		// is ignored.
		switch (view.getId()) {
		case R.id.gifview_close:
			// Closing only dismisses the popup and posts nothing to the handler.
			this.popup.dismiss();
			break;
		case R.id.gifview_play:
			this.gifView.play();
			break;
		case R.id.gifview_send:
			// what=8, with the frame index boxed as obj. The receiver must read obj as an
			// Integer. The popup closes after sending.
			Message message = this.handler.obtainMessage(8, this.frameIndex);
			this.handler.sendMessage(message);
			this.popup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}

}
