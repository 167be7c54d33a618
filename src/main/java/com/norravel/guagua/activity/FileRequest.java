/*
 * Asks the user whether to accept an incoming file. The file's name and size arrive as the string
 * extras "filename" and "filesize" and are shown unchanged. Either button broadcasts acceptAction
 * with a boolean "accept" extra and then closes the screen, so the answer reaches the listener
 * only through that broadcast, not through an activity result.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norravel.guagua.R;

public class FileRequest extends Activity implements View.OnClickListener
{
    private Button acceptButton;
    private Button cancelButton;
    private TextView nameView;
    private TextView sizeView;
    /**
     * Receivers must filter on this exact action string, spelling included.
     */
    private final String acceptAction = "com.norravel.guagua.ACCETPFILEACTION";

    /**
     * Wraps the choice in a Bundle under "accept" and sends it as a broadcast; true means accept,
     * false means decline.
     */
    private void sendResult(boolean result)
    {
        Intent intent = new Intent();
        intent.setAction(acceptAction);
        Bundle bundle = new Bundle();
        bundle.putBoolean("accept", result);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.accept_file:
                sendResult(true);
                finish();
                break;
            case R.id.cancel_file:
                sendResult(false);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_net_file);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        acceptButton = (Button) findViewById(R.id.accept_file);
        cancelButton = (Button) findViewById(R.id.cancel_file);
        nameView = (TextView) findViewById(R.id.net_filname);
        sizeView = (TextView) findViewById(R.id.net_filesize);

        // The size is already text in the extras, so it is displayed as sent, with no formatting
        // here.
        nameView.setText(extras.getString("filename"));
        sizeView.setText(extras.getString("filesize"));

        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
