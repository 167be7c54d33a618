/*
 * Builds a bottom-anchored grid menu inside a PopupWindow and reports taps back through a Handler.
 * The constructor stores the icons, titles and column count, then builds the whole popup at once,
 * so show, dismiss and isShowing work right after construction. A tapped cell's position is posted
 * to the handler as message what 9. onItemClick does not dismiss the popup itself, so closing is
 * up to the receiver or a later dismiss call.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.norravel.guagua.tool.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppMenuPopup implements AdapterView.OnItemClickListener {

	private GridView gridView;

	private View view;

	private PopupWindow popup;

	private Activity activity;

	private Handler handler;

	private int[] icons;

	private String[] titles;

	private int columns;

	public AppMenuPopup(Activity activity, Handler handler, int[] icons,
			String[] titles, int columns) {
		super();
		this.activity = activity;
		this.handler = handler;
		this.icons = icons;
		this.titles = titles;
		this.columns = columns;
		this.buildMenu();
	}

	private void buildMenu() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		// The loop runs over titles, so icons must hold at least as many entries as titles or
		// icons[index] throws; extra icons are ignored. Each map's keys match the from-array
		// below, which binds menu_image to the image view and menu_title to the text view.
		for (int index = 0; index < this.titles.length; index++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("menu_image", this.icons[index]);
			item.put("menu_title", this.titles[index]);
			items.add(item);
		}

		SimpleAdapter menusAdapter = new SimpleAdapter(AppContext.getContext(),
				items, R.layout.app_menu_item, new String[] { "menu_image",
						"menu_title" }, new int[] { R.id.app_menu_iamge,
						R.id.app_menu_title });
		this.view = this.activity.getLayoutInflater().inflate(
				R.layout.app_menu_layout, null);
		this.gridView = (GridView) this.view.findViewById(R.id.app_menu_grid);
		this.gridView.setNumColumns(this.columns);
		this.gridView.setAdapter(menusAdapter);
		this.gridView.setOnItemClickListener(this);
		this.gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		this.gridView.setVerticalSpacing(10);

		// Width fills the screen and height wraps the grid; being focusable lets the popup take
		// key events such as back.
		this.popup = new PopupWindow(view, android.view.WindowManager.LayoutParams.FILL_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		this.popup.setFocusable(true);
		this.popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		this.popup.setAnimationStyle(android.R.style.Animation_Toast);
	}

	public final void show() {
		this.popup.showAtLocation(this.activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	public final void dismiss() {
		this.popup.dismiss();
	}

	public final boolean isShowing() {
		return this.popup.isShowing();
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int index, long id) {
		// The tapped position is boxed as an Integer in obj, matching MsgHandler's case 9, which
		// casts obj back to Integer.
		Message message = this.handler.obtainMessage(9, index);
		this.handler.sendMessage(message);
	}
}
