/*
 * Shows the bundled help.html from the app's assets in a WebView under a top bar tinted by the
 * skin setting. onRestart applies the theme again, so a skin changed on another screen shows when
 * the user comes back.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.PreferencesStore;

public class HelpActivity extends Activity
{
    RelativeLayout topBar;

    /**
     * Skin 0 uses bar_top, 1 bar_top_i and any other value bar_top_ii.
     */
    private void applyTheme()
    {
        int theme = PreferencesStore.getSkinSelectItem();
        if (theme == 0)
        {
            topBar.setBackgroundResource(R.drawable.bar_top);
        }
        else
        {
            topBar.setBackgroundResource(theme == 1 ? R.drawable.bar_top_i : R.drawable.bar_top_ii);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);
        topBar = (RelativeLayout) findViewById(R.id.bar_top);
        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.loadUrl("file:///android_asset/help.html");
        applyTheme();
    }

    @Override
    protected void onRestart()
    {
        applyTheme();
        super.onRestart();
    }
}
