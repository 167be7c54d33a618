/*
 * Records a voice clip with VoiceRecorder, which is built with recordHandler. The send button
 * works as a toggle: the first tap starts recording, and the second stops it and returns the
 * recorded path in the "recordPath" extra with RESULT_OK. Close or back cancels a running
 * recording and finishes without setting a result.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravel.guagua.tool.VoiceRecorder;

//录制语音
public class RecordAudioActivity extends Activity implements View.OnClickListener {
	private ImageView closeButton ;
	
	private final Handler recordHandler = new RecordAudioHandler(this);
	private VoiceRecorder recorder;
	/**
	 * Set only when recording starts and never cleared, since the stopping tap also finishes the
	 * activity.
	 */
	boolean recording = false;
	TextView infoText;
	ImageView sendButton;
	ImageView settingsButton;

	// 按百分比裁掉加载图底部的一部分
	static Bitmap cropLoadingBitmap(RecordAudioActivity activity, int percent) {
		// The image is decoded again on every call.
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.loading_big1);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Keeps the top (100 - percent)%, e.g. height 200 with percent 25 gives 150 rows. It must stay
		// below 100, since a zero height makes createBitmap throw.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height - height * percent / 100);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recorderaudio);
		// The recorder must exist before the buttons get listeners, since onClick uses it.
		recorder = new VoiceRecorder(recordHandler);
		closeButton = (ImageView) findViewById(R.id.record_close);
		infoText = (TextView) findViewById(R.id.record_info);
		sendButton = (ImageView) findViewById(R.id.record_send);
		settingsButton = (ImageView) findViewById(R.id.record_set);
		
		
		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	/**
	 * Back leaves like close: a running recording is cancelled.
	 */
	@Override
	public void onBackPressed() {
		onClick(closeButton);
	}

	public void onClick(View view) {
		if(view == sendButton){
			if (recording) {
                // stop returns the file path that is handed back to the caller.
                String recordPath = recorder.stop();
                Intent intent = new Intent();
                intent.putExtra("recordPath", recordPath);
                setResult(RESULT_OK, intent);
                super.finish();
            } else{
            	recording = true;
                recorder.start();
            }

		}else if (view == closeButton){
			// Cancelling happens only while recording; before the first send tap there is nothing
			// to cancel.
			if (recording)
                recorder.cancel();
            finish();
		}
		
	}
}
