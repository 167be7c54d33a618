package com.norravel.guagua.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.SmileyResources;

/**
 * Grid of smileys in a popup; a tap sends the smiley's name to the handler and closes the popup.
 */
public final class SmileyPopup implements android.view.View.OnTouchListener, android.widget.AdapterView.OnItemClickListener
{

	private Activity activity;
	private GridView grid;
	private Handler handler;
	private PopupWindow popup;
	private int smileys[];
	private String smileyNames[];
	private View view;

	public SmileyPopup(Activity activity1, Handler handler1)
	{
		activity = activity1;
		handler = handler1;
		initPopup();
	}

	private void initPopup()
	{
		smileys = SmileyResources.smileyDrawables;
		// Names are matched to drawables by index, so this array needs at least as many entries as
		// smileyDrawables.
		smileyNames = activity.getResources().getStringArray(R.array.default_smiley_names);
		java.util.ArrayList list = new java.util.ArrayList();

		for (int i = 0; i < smileys.length; i++)
		{
			java.util.HashMap map = new java.util.HashMap();
			map.put("smile_image", Integer.valueOf(smileys[i]));
			list.add(map);
		}

		// The key "smile_image" binds each drawable id to the cell's image view.
		SimpleAdapter simple = new SimpleAdapter(AppContext.getContext(), list, R.layout.smile_item, new String[] { "smile_image" }, new int[] { R.id.simle_iamge });
		view = activity.getLayoutInflater().inflate(R.layout.smile, null);
		grid = (GridView) view.findViewById(R.id.smile_grid);
		grid.setNumColumns(5);
		grid.setAdapter(simple);
		grid.setOnItemClickListener(this);
		// Gravity 1 is CENTER_HORIZONTAL.
		grid.setGravity(1);
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		// Width is 7/8 of the screen (480 px gives 420), and -2 is WRAP_CONTENT.
		popup = new PopupWindow(view, ((display.getWidth() * 7) / 8), -2);
		popup.setFocusable(true);
		// Translucent black with alpha 0xb0, about 69% opaque. PopupWindow closes on outside
		// touches only when a background is set.
		android.graphics.drawable.ColorDrawable colordrawable = new android.graphics.drawable.ColorDrawable(0xb0000000);
		popup.setBackgroundDrawable(colordrawable);
		popup.setTouchInterceptor(this);
		popup.setAnimationStyle(android.R.style.Animation_Toast);
	}

	public final void show()
	{
		// Gravity 17 is CENTER, so the popup sits centred on the window.
		popup.showAtLocation(activity.getWindow().getDecorView(), 17, 0, 0);
	}

	public final void onItemClick(AdapterView adapterview, View view1, int i, long l)
	{
		// Sent with what 0 and the name at the tapped position.
		handler.sendMessage(handler.obtainMessage(0, smileyNames[i]));
		popup.dismiss();
	}

	public final boolean onTouch(View view1, MotionEvent motionevent)
	{
		// Returning false lets each touch reach the popup as usual.
		return false;
	}
}
