/*
 * Shows GIF emoticons in a three-column grid under a top bar that follows the skin. A short tap
 * returns a frame name built from the grid position. A long tap opens a SmilePreviewPopup for that
 * position and gives it this activity's handler. The theme is applied in onCreate and again in
 * onRestart, so it picks up skin changes made elsewhere.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravel.guagua.R;
import com.norravel.guagua.gifview.GifFrameIds;
import com.norravel.guagua.tool.PreferencesStore;

public class GifPreviewActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private TextView titleView;
    private GifListAdapter gifAdapter;
    private GridView gridView;
    private LinearLayout layout;
    /**
     * Built with this activity and passed to each preview popup.
     */
    private Handler handler = new GifPreviewHandler(this);

    /**
     * Skin 0 uses the plain background and bar; 1 uses the _i drawables and any other value the
     * _ii ones.
     */
    private void applyTheme()
    {
        int theme = PreferencesStore.getSkinSelectItem();

        if (theme == 0)
        {
            layout.setBackgroundResource(R.drawable.background);
            titleView.setBackgroundResource(R.drawable.bar_top);
        }
        else
        {
            layout.setBackgroundResource(theme == 1 ? R.drawable.background_i : R.drawable.background_ii);
            titleView.setBackgroundResource(theme == 1 ? R.drawable.bar_top_i : R.drawable.bar_top_ii);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gif_preview);
        layout = (LinearLayout) findViewById(R.id.gif_preview_layout);
        titleView = (TextView) findViewById(R.id.gif_preview_title);
        gridView = (GridView) findViewById(R.id.gif_preview_grid);

        gifAdapter = new GifListAdapter();
        gridView.setAdapter(gifAdapter);
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(35);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        applyTheme();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Grid position n maps to framePrefix + n + frameSuffix, so the adapter's item order has
        // to follow the frame numbering.
        String gifName = GifFrameIds.framePrefix + position + GifFrameIds.frameSuffix;
        //返回内容
        Intent intent = new Intent();
        intent.putExtra("gifName", gifName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        SmilePreviewPopup popup = new SmilePreviewPopup(GifPreviewActivity.this, handler, position);
        popup.show();
        // Returning true consumes the long press, so no short-tap result follows it.
        return true;
    }

    @Override
    protected void onRestart()
    {
        applyTheme();
        super.onRestart();
    }
}
