/*
 * Skin chooser: a three-column grid backed by SkinAdapter lets the user pick a skin, and each pick
 * saves its grid position as SKIN_SELECT_ITEM in the guagua preferences. settingSkin sets the top
 * bar for the stored choice on create, after each pick and on restart.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.PreferencesStore;

public class SkinActivity extends Activity implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private SkinAdapter skinAdapter ;
	private RelativeLayout topbarLayout ;
	ProgressDialog progressDialog; 
	private final String skinPackage = "com.norravel.guagua.skin" ;
	private final String activityPackage = "com.norravel.guagua.activity" ;
	private Handler sHandler = new SkinHandler(SkinActivity.this) ;
	
	/**
	 * Values 0 and 1 choose their own bar drawable, and any other value falls to the third.
	 */
	private void settingSkin(){
		int skin = PreferencesStore.getSkinSelectItem() ;
		if(skin == 0){
			topbarLayout.setBackgroundResource(R.drawable.bar_top);
		}else if(skin == 1){
			topbarLayout.setBackgroundResource(R.drawable.bar_top_i);
		}else{
			topbarLayout.setBackgroundResource(R.drawable.bar_top_ii);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
        setContentView(R.layout.skin_change);
        skinAdapter = new SkinAdapter(this);
        topbarLayout = (RelativeLayout) findViewById(R.id.skin_bar_top) ;
		gridView = (GridView) findViewById(R.id.list);
        gridView.setAdapter(skinAdapter);
        gridView.setNumColumns(3); // 设置每行列数
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Spacing is given in pixels.
        gridView.setVerticalSpacing(20); // 垂直间隔
        gridView.setOnItemClickListener(this);
        progressDialog = new ProgressDialog(this);
		String message = getResources().getString(R.string.to_find_instal_skin);
		progressDialog.setMessage(message);
		settingSkin() ;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowid) {
		// The grid position itself becomes the stored skin number, so a click on position 2 saves
		// 2. commit finishes writing before the adapter and the bar refresh.
		SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE).edit() ;
		editor.putInt("SKIN_SELECT_ITEM", position) ;
		editor.commit() ;
		skinAdapter.notifyDataSetChanged();
		settingSkin() ;
	}
	
	@Override
	protected void onRestart() {
		settingSkin() ;
		super.onRestart();
	}
}
