/*
 * Lets the user browse folders, starting at the external storage root. FileManagerAdapter lists
 * the current directory and pathView shows its path. Tapping a readable directory moves into it
 * through navigateTo; tapping anything else shows a toast. The toolbar grid holds three icons, and
 * its taps go to a FileCatalogueClickListener built with this activity; currentDir and navigateTo
 * are package-visible.
 */
package com.norravel.guagua.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norravel.guagua.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileCatalogueSave extends ListActivity
{

    /**
     * Read once when the class loads, not on each visit.
     */
    static final String externalRoot = (Environment.getExternalStorageDirectory()).toString();
    private TextView pathView;
    private GridView toolbarGrid;
    /**
     * Array order sets toolbar positions 0 to 2 as seen by the click listener.
     */
    private final int[] toolbarIcons = {R.drawable.filemanager_menu_fixed, R.drawable.filemanager_menu_return, R.drawable.filemanager_menu_quit};

    File currentDir = null;
    FileManagerAdapter fileAdapter = null;

    /**
     * Keeps currentDir, the path label and the adapter in step; moving by setting currentDir alone
     * would leave the list and label stale.
     */
    final void navigateTo(File file)
    {
        currentDir = file;
        pathView.setText(file.getPath());
        fileAdapter.setDirectory(currentDir);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filemanager_save);

        toolbarGrid = (GridView) findViewById(R.id.file_gridview_toolbar);
        toolbarGrid.setNumColumns(3);
        toolbarGrid.setGravity(Gravity.CENTER);

        // Each map holds a single "image" entry, which SimpleAdapter binds to R.id.item_image in
        // item_menu.
        ArrayList<HashMap<String, Object>> iconItems = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < toolbarIcons.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", toolbarIcons[i]);
            iconItems.add(map);
        }
        toolbarGrid.setAdapter(new SimpleAdapter(this, iconItems, R.layout.item_menu, new String[] {"image"}, new int[] {R.id.item_image}));
        toolbarGrid.setOnItemClickListener(new FileCatalogueClickListener(this));
        pathView = (TextView) findViewById(R.id.mPath);
        currentDir = new File(externalRoot);
        pathView.setText(currentDir.getPath());
        fileAdapter = new FileManagerAdapter(currentDir);
        setListAdapter(fileAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        File newDir = (File) fileAdapter.getItem(position);
        // Plain files and unreadable folders get the same toast, so only readable directories can
        // be entered here.
        if (newDir.canRead() && newDir.isDirectory())
        {
            navigateTo(newDir);
        }
        else
        {
            Toast.makeText(FileCatalogueSave.this, R.string.root_info, Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
