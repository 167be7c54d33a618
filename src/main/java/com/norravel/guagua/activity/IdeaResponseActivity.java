/*
 * Feedback form with title and contact fields. Submit posts them as a UTF-8 URL-encoded form on a
 * background thread, together with the stored LOCAL_ADDR preference as telNum and a device summary
 * as feedbackVersion. The outcome is shown through showResult on the UI thread. An empty contact
 * field stops the submit before any thread starts.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.PreferencesStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class IdeaResponseActivity extends Activity implements View.OnClickListener
{

	private TextView titleView;
	private EditText titleInput;
	private EditText contactInput;
	/**
	 * Built once in onCreate as "sdkVersion : X ; mobileVersion : Y ; appVersion : Z" and sent
	 * with every submit.
	 */
	private String deviceInfo;
	private Button submitButton;
	
	/**
	 * Skin 0 uses the plain bar and button; 1 uses the _i drawables and any other value the _ii
	 * ones.
	 */
	private void applyTheme(){
		int theme = PreferencesStore.getSkinSelectItem();		
		if(theme == 0){
			titleView.setBackgroundResource(R.drawable.bar_top);
			submitButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
		}else{
			titleView.setBackgroundResource(theme == 1 ? R.drawable.bar_top_i : R.drawable.bar_top_ii);
			submitButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_normal_i : R.drawable.button_btn_bg_normal_ii);
		}	    
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.idea_submit){
			String contact = contactInput.getText().toString();
			// Only the contact field is required; an empty title is still sent.
			if(contact == null || contact.equals("")){
				Toast.makeText(this, R.string.idea_submit_waring, Toast.LENGTH_LONG).show();
				return;
			}
			
			// The post blocks, so it runs on its own thread; the result is shown on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// telNum comes from the LOCAL_ADDR preference, which defaults to null when
						// it has not been stored.
						params.add(new BasicNameValuePair("telNum", PreferencesStore.getPreferenceString("LOCAL_ADDR", null)));
						params.add(new BasicNameValuePair("title", titleInput.getText().toString()));
						// The "content" parameter carries the contact field's text, the same field
						// checked above.
						params.add(new BasicNameValuePair("content", contactInput.getText().toString()));
						params.add(new BasicNameValuePair("feedbackVersion", deviceInfo));
				
						UrlEncodedFormEntity p = new UrlEncodedFormEntity(params, "utf-8");
						HttpPost httpPost = new HttpPost("http://feedback.example/feedback");
						httpPost.setEntity(p);
				
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
				
						// Only status 200 counts as success and closes the form; any other code,
						// such as 500, shows the failure text and keeps the form open.
						if (code == 200) {
							showResult(R.string.idea_submit_success, true);
						}else{
							showResult(R.string.idea_submit_failure, false);
						}
				
					} catch (Exception e) {
						// A thrown error also shows the failure text, and on this path the form
						// closes.
						showResult(R.string.idea_submit_failure, true);
					}
				}
			}).start();
		}
		
	}
	// Toasts the submit result on the UI thread, then closes the form when asked.
	private void showResult(final int textId, final boolean close) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(IdeaResponseActivity.this, textId, Toast.LENGTH_LONG).show();
				if (close)
					finish();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_response);
		
		titleView = (TextView)findViewById(R.id.idea_layout_title);
		titleInput = (EditText)findViewById(R.id.idea_title);
		contactInput = (EditText)findViewById(R.id.idea_contact);
		submitButton = (Button)findViewById(R.id.idea_submit);
		
		submitButton.setOnClickListener(this);
		
		deviceInfo = "sdkVersion : " + android.os.Build.VERSION.SDK 
		+ " ; mobileVersion : " + android.os.Build.MODEL
		+  " ; appVersion : " + AppUtils.getVersionName();		
		
		applyTheme(); 
	}
	
	@Override
	protected void onRestart() {
		applyTheme();
		super.onRestart();
	}

}
