/*
 * Shows festival greeting texts by category and hands the tapped text back to the caller. The
 * screen has a scrolling row of category buttons above a message list. onCreate builds the views
 * and a spinner dialog. On a new day it starts XmlVersionThread with a FestivalHandler; otherwise
 * it calls loadFestivals, which parses the cached fest.xml into festivals, shows category 0,
 * builds the buttons and closes the dialog. Tapping a category button switches the adapter's
 * category and restyles every button, while the two arrow buttons scroll the row.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norravel.guagua.R;
import com.norravel.guagua.broadcast.FestivalInfo;
import com.norravel.guagua.broadcast.FestivalItem;
import com.norravel.guagua.broadcast.FestivalParser;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FestivalMessageActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener
{
    private Button leftButton;
    private Button rightButton;
    private HorizontalScrollView scrollView;
    private LinearLayout iconContainer;
    private ListView textList;
    private FestivalMessageAdapter adapter;
    private List titles = new ArrayList();
    /**
     * Pixels moved per arrow event; onClick and onTouch both apply it, so one tap can scroll by
     * more than one step.
     */
    private int scrollStep = 20;
    /**
     * Skin index read in onCreate; values 0, 1 and 2 select drawable sets in
     * updateButtonBackground, and any other value leaves button backgrounds unchanged there.
     */
    private int theme;
    /**
     * Stays null until loadFestivals parses the cache; populateButtons dereferences it, so it must
     * be loaded first.
     */
    List festivals = null;
    /**
     * Shown in onCreate; each branch of loadFestivals cancels it.
     */
    ProgressDialog progressDialog;

    /**
     * Parses the cached fest.xml under StoragePaths.dataDir and prints the category count and each
     * category's getVersion value to stdout. It then selects category 0 and builds the button row;
     * when the file is absent it warns and closes the screen.
     */
    final void loadFestivals()
    {
        if (ShareHelper.fileExists("fest.xml"))
        {
            try
            {
                festivals = FestivalParser.parse(new FileInputStream(new File(StoragePaths.dataDir + "fest.xml")));
                System.out.println(festivals.size());
                for (int i = 0; i < festivals.size(); i++)
                {
                    System.out.println(((FestivalInfo) festivals.get(i)).getVersion());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A cache that does not parse is dropped and handled like a missing one.
                new File(StoragePaths.dataDir + "fest.xml").delete();
                // The retry repeats the existence check, so once the delete has removed the broken
                // file it takes the missing-file branch below.
                loadFestivals();
                return;
            }
            // The adapter shows category 0 first to match populateButtons, which highlights child
            // 0.
            adapter.loadCategory(0);
            populateButtons();
            progressDialog.cancel();
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.fileisnotexit), Toast.LENGTH_LONG).show();
            // With both preferences cleared, the next onCreate reads the default "0", which never
            // equals a day of month, so the version thread runs again.
            PreferencesStore.removePreference("xml_update_day");
            PreferencesStore.removePreference("xmlversion");
            progressDialog.cancel();
            finish();
        }

    }

    /**
     * mode true picks the pressed drawable, false the normal one, for the skin in theme.
     */
    private void updateButtonBackground(Button btn, boolean mode)
    {
        switch (theme)
        {
            case 0:
                btn.setBackgroundResource(mode ? R.drawable.fest_msg_press : R.drawable.fest_msg);
                break;
            case 1:
                btn.setBackgroundResource(mode ? R.drawable.fest_msg_press_i : R.drawable.fest_msg_i);
                break;
            case 2:
                btn.setBackgroundResource(mode ? R.drawable.fest_msg_press_ii : R.drawable.fest_msg_ii);
                break;
        }
    }

    /**
     * Adds one button per category in list order, so child x of iconContainer stands for category
     * x; then it marks child 0 as selected. Each call appends to titles again.
     */
    private void populateButtons()
    {
        for (int i = 0; i < festivals.size(); i++)
        {
            titles.add(((FestivalInfo)festivals.get(i)).getVersion());
        }

        for (int i = 0; i < festivals.size(); i++)
        {
            Button button = new Button(this);
            // onClick treats every id other than the two arrows' as a category tap and matches it
            // against each child's id; the third category gets id 100002.
            button.setId(100000 + i);
            button.setText(((FestivalInfo) festivals.get(i)).getVersion());
                // The height is copied from the left arrow's layout params so the row lines up;
                // the width is a fixed 130 pixels.
                button.setHeight(leftButton.getLayoutParams().height);
                button.setWidth(130);

            updateButtonBackground(button, false);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setOnClickListener(this);
            iconContainer.addView(button);
        }

        Button btn = (Button) iconContainer.getChildAt(0);
        updateButtonBackground(btn, true);
        btn.setTextColor(getResources().getColor(R.color.fonts_question_bg));
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == leftButton.getId())
        {
            scrollView.smoothScrollBy(-scrollStep, 0);
        }
        else if (v.getId() == rightButton.getId())
        {
            scrollView.smoothScrollBy(scrollStep, 0);
        }

        // Only category buttons reach this loop: the child with the tapped id loads its index into
        // the adapter and gets the pressed look, and every other child is reset to white text and
        // the normal background.
        if (v.getId() != rightButton.getId() && v.getId() != leftButton.getId())
        {
            for (int x = 0; x < iconContainer.getChildCount(); x++)
            {
                boolean isSelect = (iconContainer.getChildAt(x).getId() == v.getId());
                if (isSelect)
                {
                    adapter.loadCategory(x);
                }

                ((Button) iconContainer.getChildAt(x)).setTextColor(isSelect ? getResources().getColor(R.color.fonts_question_bg) : getResources().getColor(R.color.white));
                updateButtonBackground((Button) iconContainer.getChildAt(x), isSelect);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The old buttons are removed first; otherwise populateButtons would add a second full set
        // beside them.
        iconContainer.removeAllViews();
        populateButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.festival_msg);
        iconContainer = (LinearLayout) findViewById(R.id.festival_list_icon);
        textList = (ListView) findViewById(R.id.festival_list_text);
        leftButton = (Button) findViewById(R.id.btn_fest_left);
        rightButton = (Button) findViewById(R.id.btn_fest_right);
        scrollView = (HorizontalScrollView) findViewById(R.id.fest_hor_scroll);

        leftButton.setOnClickListener(this);
        leftButton.setOnTouchListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setOnTouchListener(this);

        adapter = new FestivalMessageAdapter(FestivalMessageActivity.this);
        textList.setAdapter(adapter);
        textList.setOnItemClickListener(this);
        // theme must be read before loadFestivals runs, because populateButtons styles the buttons
        // through it.
        theme = PreferencesStore.getSkinSelectItem();
        String strTitle = getResources().getString(R.string.loadingXMLdata);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(strTitle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        Calendar calendar = Calendar.getInstance();
        //获得日历中的天
        int today = calendar.get(Calendar.DATE);
        // The default "0" can never match Calendar.DATE, which runs 1 to 31, so a first run always
        // refreshes. For example, a stored "14" loads the cache on the 14th and refreshes on the
        // 15th.
        String updateDay = PreferencesStore.getPreferenceString("xml_update_day", "0");
        boolean isNewDay = today != Integer.parseInt(updateDay);

        if (isNewDay)
        {
            // The version check runs off the UI thread and is given this activity and a
            // FestivalHandler built on it; the progress dialog stays up on this path.
            new XmlVersionThread(FestivalMessageActivity.this, new FestivalHandler(FestivalMessageActivity.this)).start();
        }
        else
        {
            loadFestivals();
        }

        // Arrow backgrounds follow the skin: 0 uses the plain drawables, 1 the _i ones, and any
        // other value the _ii ones.
        if (theme == 0)
        {
            leftButton.setBackgroundResource(R.drawable.button_btn_bg_fest_left);
            rightButton.setBackgroundResource(R.drawable.button_btn_bg_fest_right);
        }
        else
        {
            leftButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_fest_left_i : R.drawable.button_btn_bg_fest_left_ii);
            rightButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_fest_right_i : R.drawable.button_btn_bg_fest_right_ii);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // The chosen text goes back under the "content" extra with RESULT_OK, and the screen
        // closes.
        FestivalItem msgItem = adapter.getMessage(position);
        String result = msgItem.getText();
        //返回内容
        Intent intent = new Intent();
        intent.putExtra("content", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This fires for every touch event of the gesture, so each down, move and up scrolls by
     * scrollStep. Returning false lets the click listener run as well, which adds one more step.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (v.getId() == leftButton.getId())
        {
            scrollView.smoothScrollBy(-scrollStep, 0);
        }
        else if (v.getId() == rightButton.getId())
        {
            scrollView.smoothScrollBy(scrollStep, 0);
        }

        return false;
    }
}
