/*
 * Shows a centered attachment menu: a three-column grid of actions plus a separate send-audio
 * button, with drawables chosen from the saved skin setting. Grid position 0 opens the smiley
 * popup. Positions 1, 2, 4, 5 and 6 start an activity for result with a request code equal to the
 * position, and position 3 hands code 3 to AppUtils.startImageCapture. The send-audio button uses
 * request code 7, so the hosting activity's onActivityResult must match these codes. The value
 * returned for position 3 is kept in selectedPath for the caller to read later.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AttachMenuPopup implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {

	private GridView gridView;

	// 发送语音
	private ImageView sendAudioButton;

	private RelativeLayout attachLayout;

	private View menuView;

	private PopupWindow popup;

	private Activity activity;

	private Handler handler;

	private int[] icons;

	private String[] titles;

	public String selectedPath;

	/**
	 * Created once in buildMenu with the same activity and handler, and shown when grid position 0
	 * is tapped.
	 */
	private SmileyPopup smileyPopup;

	public AttachMenuPopup(Activity activity, Handler handler, int[] icons,
			String[] titles) {
		super();
		this.activity = activity;
		this.handler = handler;
		this.icons = icons;
		this.titles = titles;
		buildMenu();
	}

	private void buildMenu() {

		smileyPopup = new SmileyPopup(this.activity, this.handler);

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		// titles sets the cell count, so icons needs at least as many entries. Cell positions
		// follow array order, and onItemClick's switch assumes that order for positions 0 to 6;
		// any later position only dismisses the popup.
		for (int index = 0; index < this.titles.length; index++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("menu_image", icons[index]);
			item.put("menu_title", titles[index]);
			items.add(item);
		}

		SimpleAdapter menusAdapter = new SimpleAdapter(AppContext.getContext(),
				items, R.layout.menu_item, new String[] { "menu_image",
						"menu_title" }, new int[] { R.id.pupo_menu_image,
						R.id.pupo_menu_title });

		menuView = this.activity.getLayoutInflater().inflate(
				R.layout.menu_layout, null);
		this.attachLayout = (RelativeLayout) menuView
				.findViewById(R.id.attach_popu);
		sendAudioButton = (ImageView) menuView
				.findViewById(R.id.send_the_audio);
		sendAudioButton.setOnClickListener(this);
		gridView = (GridView) menuView.findViewById(R.id.menuGridChange);
		gridView.setNumColumns(3);
		gridView.setAdapter(menusAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		gridView.setVerticalSpacing(20);

		Display display = this.activity.getWindowManager().getDefaultDisplay();
		// Seven eighths of the display width; for example, a 480-pixel display gives 480 * 7 / 8 =
		// 420, and integer division drops any fraction.
		this.popup = new PopupWindow(menuView, display.getWidth() * 7 / 8,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popup.setFocusable(true);

		final ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.popup.setBackgroundDrawable(dw);
		// The interceptor is this object, whose onTouch returns false, so every touch still
		// reaches the popup's normal handling.
		this.popup.setTouchInterceptor(this);
		this.popup.setAnimationStyle(android.R.style.Animation_Toast);

		// Skins 0 and 1 each have their own drawables, and any other value falls to the _ii pair.
		final int skin = PreferencesStore.getSkinSelectItem();
		if (skin == 0) {
			sendAudioButton.setBackgroundResource(R.drawable.send_audio);
			attachLayout.setBackgroundResource(R.drawable.menu_background);
		} else if (skin == 1) {
			sendAudioButton.setBackgroundResource(R.drawable.send_audio_i);
			attachLayout.setBackgroundResource(R.drawable.menu_background_i);
		} else {
			sendAudioButton.setBackgroundResource(R.drawable.send_audio_ii);
			attachLayout.setBackgroundResource(R.drawable.menu_background_ii);
		}

	}

	public final void show() {
		this.popup.showAtLocation(this.activity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Stays null until grid position 3 is tapped. The field is also public, so callers can read it
	 * directly.
	 */
	public final String getSelectedPath() {
		return selectedPath;
	}

	@Override
	public final void onClick(View view) {
		if (view == sendAudioButton) {
			// With a null storage root, no recording screen is started and a toast is shown
			// instead; the popup is dismissed in both cases.
			if (ShareHelper.getStorageRoot() != null) {
				activity.startActivityForResult(new Intent(activity,
						RecordAudioActivity.class), 7);
			} else {// 检测sd卡是否存在
				Toast.makeText(activity, R.string.sdcard_info,
						Toast.LENGTH_SHORT).show();
			}
			popup.dismiss();
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int index, long id) {
		switch (index) {
			case 0 :
				this.smileyPopup.show();
				break;
			case 1 :
				Intent festivalMsg = new Intent(activity,
						FestivalMessageActivity.class);
				activity.startActivityForResult(festivalMsg, 1);
				break;
			case 2 :
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(picture, 2);
				break;
			case 3 :
				this.selectedPath = AppUtils.startImageCapture(activity, 3);
				break;
			case 4 :
				Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				activity.startActivityForResult(video, 4);
				break;
			case 5 :
				Intent fileDocs = new Intent("com.norravel.guagua.action.GET_FILENAME");
				activity.startActivityForResult(fileDocs, 5);
				break;
			case 6 :
				Intent gifIntent = new Intent(activity,
						GifPreviewActivity.class);
				activity.startActivityForResult(gifIntent, 6);
				break;
		}
		// This runs after every position, including ones the switch does not list, so the menu
		// closes after any tap.
		this.popup.dismiss();
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false consumes nothing, so the popup handles the touch as usual.
		return false;
	}
}
