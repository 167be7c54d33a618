/*
 * Shows a grid of smiley images in a focusable popup centred on the activity window and reports
 * the tapped smiley's name through the caller's Handler. initPopup builds everything once in the
 * constructor, and show can then be called again and again. Picking an item posts message 0
 * carrying the name and closes the popup.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.SmileyResources;

public final class SmileyPopup implements android.view.View.OnTouchListener, android.widget.AdapterView.OnItemClickListener
{

	private Activity activity;
	private GridView grid;
	private Handler handler;
	private PopupWindow popup;
	private int smileys[];
	private String smileyNames[];
	private View view;

	public SmileyPopup(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
		initPopup();
	}

	private void initPopup()
	{
		// Grid positions index both arrays, so default_smiley_names needs at least as many entries
		// as smileyDrawables, or a tap past the end throws.
		smileys = SmileyResources.smileyDrawables;
		smileyNames = activity.getResources().getStringArray(R.array.default_smiley_names);
		java.util.ArrayList list = new java.util.ArrayList();

		// Each map holds one image id under the key that the SimpleAdapter binds to the cell's
		// image view.
		for (int i = 0; i < smileys.length; i++)
		{
			java.util.HashMap map = new java.util.HashMap();
			map.put("smile_image", Integer.valueOf(smileys[i]));
			list.add(map);
		}

		SimpleAdapter simple = new SimpleAdapter(AppContext.getContext(), list, R.layout.smile_item, new String[] { "smile_image" }, new int[] { R.id.simle_iamge });
		view = activity.getLayoutInflater().inflate(R.layout.smile, null);
		grid = (GridView) view.findViewById(R.id.smile_grid);
		// With five columns, 20 smileys fill four rows.
		grid.setNumColumns(5);
		grid.setAdapter(simple);
		grid.setOnItemClickListener(this);
		grid.setGravity(Gravity.CENTER_HORIZONTAL);
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		// Width is 7/8 of the screen (480 px gives 420).
		popup = new PopupWindow(view, ((display.getWidth() * 7) / 8), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key and touch focus while it is shown.
		popup.setFocusable(true);
		android.graphics.drawable.ColorDrawable colordrawable = new android.graphics.drawable.ColorDrawable(0xb0000000);
		popup.setBackgroundDrawable(colordrawable);
		popup.setTouchInterceptor(this);
		popup.setAnimationStyle(android.R.style.Animation_Toast);
	}

	public final void show()
	{
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public final void onItemClick(AdapterView parent, View itemView, int position, long id)
	{
		// obtainMessage(0, name) sets what to 0 and obj to the name string.
		handler.sendMessage(handler.obtainMessage(0, smileyNames[position]));
		popup.dismiss();
	}

	/**
	 * Returning false leaves every touch to the popup's normal handling.
	 */
	public final boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}
}
