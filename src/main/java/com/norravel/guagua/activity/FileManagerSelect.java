/*
 * Lets the user pick one readable file of at most 10 MB and returns its path to the caller as the
 * "filepath" extra. Browsing starts at the external storage root. Readable directories are entered
 * through navigateTo, which keeps currentDir, the path label and the adapter together. A
 * three-icon toolbar is handled by FileManagerSelectClickListener, and the top bar follows the
 * skin on create and on restart.
 */
package com.norravel.guagua.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.PreferencesStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManagerSelect extends ListActivity
{
    private TextView pathView;
    private GridView toolbarGrid;

    private final int[] toolbarIcons = {R.drawable.filemanager_menu_phone, R.drawable.filemanager_menu_sdcard, R.drawable.filemanager_menu_return};

    static final String separator = java.io.File.separator;
    static final String externalRoot = (Environment.getExternalStorageDirectory()).toString();

    /**
     * Static, so one value is shared by every instance and outlives any single activity.
     */
    public static String selectedPath = "";

    RelativeLayout rootLayout;

    File currentDir = null;

    FileManagerAdapter fileAdapter = null;

    final void navigateTo(File file)
    {
        currentDir = file;
        pathView.setText(file.getPath());
        fileAdapter.setDirectory(currentDir);
    }

    /**
     * Skin 0 uses bar_top, 1 bar_top_i and any other value bar_top_ii. onRestart calls this again
     * so that a skin changed on another screen shows on return.
     */
    private void applyTopBarTheme()
    {
        int theme = PreferencesStore.getSkinSelectItem();
        if (theme == 0)
        {
            pathView.setBackgroundResource(R.drawable.bar_top);
        }
        else
        {
            pathView.setBackgroundResource(theme == 1 ? R.drawable.bar_top_i : R.drawable.bar_top_ii);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filemanager_select);

        toolbarGrid = (GridView) findViewById(R.id.file_gridview_toolbar);
        toolbarGrid.setNumColumns(3);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(10);

        ArrayList<HashMap<String, Object>> iconItems = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < toolbarIcons.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", toolbarIcons[i]);
            iconItems.add(map);
        }
        toolbarGrid.setAdapter(new SimpleAdapter(this, iconItems, R.layout.item_menu, new String[] {"image"}, new int[] {R.id.item_image}));
        toolbarGrid.setOnItemClickListener(new FileManagerSelectClickListener(this));

        pathView = (TextView) findViewById(R.id.mPath);
        // The adapter is first built on the filesystem root, and navigateTo then moves to external
        // storage. That call needs pathView and fileAdapter assigned, which is why it comes last
        // in onCreate.
        currentDir = new File(File.separator);
        fileAdapter = new FileManagerAdapter(currentDir);
        setListAdapter(fileAdapter);

        rootLayout = (RelativeLayout) findViewById(R.id.filemanager_relat);

        applyTopBarTheme();
        navigateTo(new File(externalRoot));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        File newDir = (File) fileAdapter.getItem(position);
        // Readability is checked before the type, so unreadable files and unreadable folders both
        // stop here.
        if (!newDir.canRead())
        {
            Toast.makeText(FileManagerSelect.this, R.string.root_info, Toast.LENGTH_SHORT).show();
            return;
        }
        if (newDir.isDirectory())
        {
            navigateTo(newDir);
        }
        else
        {
            // The limit is 1024 * 1024 * 10 = 10,485,760 bytes; a file of exactly that size is
            // still accepted.
            if (newDir.length() > (1024 * 1024 * 10))
            {
                Toast.makeText(FileManagerSelect.this, R.string.too_large_file, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("filepath", newDir.getPath());
            this.setResult(RESULT_OK, intent);

            super.finish();
        }
    }

    @Override
    protected void onRestart()
    {
        applyTopBarTheme();
        super.onRestart();
    }
}
