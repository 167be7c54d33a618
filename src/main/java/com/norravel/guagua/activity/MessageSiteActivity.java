/*
 * Settings screen for message reminders. On create it reads the reminder flags, font size,
 * vibration frequency and ring name from PreferencesStore into the controls. onClick writes them
 * back: it toggles a flag and swaps its checked1/checked2 background, opens a single-choice font
 * size dialog or a seek-bar frequency dialog, or starts SelectRingsActivity. Dialog buttons go to
 * listener classes built with this activity; saveDialogPre stores a chosen font size and updates
 * its label, while the seek bar only keeps the pending value in frequency. onResume refreshes the
 * ring name and onRestart the top bar skin.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;

/**
 * 短信修改设置 首先初始化控件公共函数的变量 inflaterSetting（）加载seekbar情况的显示
 */
public class MessageSiteActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	public static final String TAG = "RemindActivity";
	private ImageButton ztlToggleButton, tcToggleButton, shockRemindButton,
			audioRemindButton;
	private TextView currentRingName, topBarLayout, fontSizeText;
	private TableRow statusSiteRow, jumpSiteRow, ringSiteRow;
	TextView remindVibrationNumText;
	private SeekBar seekBar;
	private TextView progressNumText;
	/**
	 * frequency holds the seek bar value as text while the dialog is open; position is the item
	 * checked when the font dialog opened.
	 */
	String frequency;
	int position;

	// 重置 状态 根据 前面传入进来的缓存值
	private void changeSiteStatus(String preName, String resultString) {
		// Only the FONT_SIZE label is updated; any other name changes nothing on screen.
		if (preName == "FONT_SIZE") {
			fontSizeText.setText(resultString);
		}

	}

	// 得到 button 的 位置 默认为中号
	private int getPosition(String strSize, String preName) {
		// Maps a stored label to a dialog index: da gives 0, zhong 1 and xiao 2. The "defult"
		// placeholder that addDialog reads when nothing is stored gives 1 for FONT_SIZE, and any
		// other value gives 0; e.g. with nothing stored, the middle item is checked.
		return resToString(R.string.da).equals(strSize) ? 0
				: resToString(R.string.zhong).equals(strSize) ? 1
						: resToString(R.string.xiao).equals(strSize) ? 2
								: "defult".equals(strSize) && "FONT_SIZE".equals(preName) ? 1
										: 0;
	}

	/**
	 * 添加SEEKBAR
	 */
	private void inflaterSetting() {
		// A new seek bar view is inflated each time, so no dialog reuses an earlier one.
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.seekbar, null);
		// The field starts from the stored value, so OK without a move keeps what is shown. The
		// stored value must parse as an integer or parseInt throws. "1" is the default, as in
		// initReadPreferenceData.
		frequency = PreferencesStore.getPreferenceString(
				"RING_SHOCK_FREQUENCY", "1");
		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		progressNumText = (TextView) view.findViewById(R.id.progress_num);
		progressNumText.setText(frequency);
		seekBar.setProgress(Integer.parseInt(frequency));
		// Dragging updates frequency and the number label through onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
		// OK goes to FrequencyConfirmListener and cancel to NoopDialogListener.
		addViewDialog(R.string.select_vibration_num, view);
	}

	/**
	 * Needs setContentView first; the lookups return null before that, and every later use of
	 * these fields depends on them.
	 */
	private void init() {
		topBarLayout = (TextView)findViewById(R.id.msg_setting_bar_top); 
		statusSiteRow = (TableRow) findViewById(R.id.status_site_row);
		jumpSiteRow = (TableRow) findViewById(R.id.jump_site_row);
		ringSiteRow = (TableRow) findViewById(R.id.ring_site_row);

		ztlToggleButton = (ImageButton) findViewById(R.id.ztl_tz);
		tcToggleButton = (ImageButton) findViewById(R.id.tc_tz);
		shockRemindButton = (ImageButton) findViewById(R.id.tx_zd);
		audioRemindButton = (ImageButton) findViewById(R.id.tx_sy);
		remindVibrationNumText = (TextView) findViewById(R.id.remind_vnc);
		currentRingName = (TextView) findViewById(R.id.current_ring_name);
		fontSizeText = (TextView) findViewById(R.id.msg_fsize);
	}

	private void initReadPreferenceData() {
		// checked1 is the "on" image and checked2 the "off" image, here and in onClick.
		this.ztlToggleButton.setBackgroundResource(PreferencesStore
				.isStatusBarNotify() ? R.drawable.checked1 : R.drawable.checked2);
		this.tcToggleButton.setBackgroundResource(PreferencesStore
				.isRemindJump() ? R.drawable.checked1 : R.drawable.checked2);
		this.shockRemindButton
				.setBackgroundResource(PreferencesStore.isRemindShock() ? R.drawable.checked1
						: R.drawable.checked2);
		this.audioRemindButton
				.setBackgroundResource(PreferencesStore.isRemindAudio() ? R.drawable.checked1
						: R.drawable.checked2);
		String size = PreferencesStore.getPreferenceString("FONT_SIZE", "");
		// An empty stored size leaves the label with the text set by the layout.
		if (size != null && size.length() > 0) {
			fontSizeText
					.setText(PreferencesStore.getPreferenceString("FONT_SIZE", ""));
		}
		// Uses the same "1" default as the seek bar dialog, so both show the same value before
		// anything is stored.
		remindVibrationNumText.setText(String.format(
				(resToString(R.string.remind_vibration_num_current)),
				PreferencesStore.getPreferenceString("RING_SHOCK_FREQUENCY",
						"1")));
		currentRingName.setText(String.format(
				(resToString(R.string.current_ring_use_name)),
				PreferencesStore.getRingName()));
	}

	/**
	 * 将Resource中Id为i的文本转化为字符串
	 */
	final String resToString(int i) {
		// getText may return styled text; toString keeps only the characters.
		return getResources().getText(i).toString();
	}

	@SuppressWarnings("deprecation")
	private void setControlsStyle(Resources rs) {
		 this.topBarLayout.setBackgroundDrawable(rs.getDrawable(R.drawable.bar_top));
		 // 其他
		 statusSiteRow.setBackgroundDrawable(rs.getDrawable(R.drawable.title_bg));
		 jumpSiteRow.setBackgroundDrawable(rs.getDrawable(R.drawable.title_bg));
		 ringSiteRow.setBackgroundDrawable(rs.getDrawable(R.drawable.title_bg));
	}
	private void skinUpdata() {
		// Same skin mapping as the other screens: 0, 1, and every other value to the third bar.
		int type = PreferencesStore.getSkinSelectItem();
		if (type == 0)
			topBarLayout.setBackgroundResource(R.drawable.bar_top);
		else if (type == 1)
			topBarLayout.setBackgroundResource(R.drawable.bar_top_i);
		else
			topBarLayout.setBackgroundResource(R.drawable.bar_top_ii);
	}
	private void startIntent(Class activityClass) {
		Intent intent = new Intent(this, activityClass);
		this.startActivity(intent);
	}

	/**
	 * 显示dialog 调用 DialogSelectListener SaveDialogPrefListener，CancelDialogListener
	 */
	public void addDialog(Context ctx, int title, int itemArray, String preName) {
		// "defult" is the placeholder getPosition checks for when no value is stored yet.
		String strSize = PreferencesStore.getPreferenceString(preName, "defult");
		position = getPosition(strSize, preName);
		// The dialog is built on ctx, while the listeners get this activity so they can call back
		// into it.
		new AlertDialog.Builder(ctx).setTitle(title)
				.setSingleChoiceItems(itemArray, position,
						new DialogSelectListener(this))
				.setPositiveButton(R.string.positive,
						new SaveDialogPrefListener(this, ctx, preName))
				.setNegativeButton(R.string.negative,
						new CancelDialogListener(this)).show();
	}

	/**
	 * 在dialog显示一个View
	 */
	public void addViewDialog(int title, View view) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(R.string.positive,
						new FrequencyConfirmListener(this))
				.setNegativeButton(R.string.negative,
						new NoopDialogListener(this)).show();
	}

	/**
	 * 保存buttonView对应的设置
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes the flag for the matching button and ignores other ids; the button images are not
		// changed here.
		switch (buttonView.getId()) {
		case R.id.ztl_tz:
			PreferencesStore.setStatusBarNotify(isChecked);
			break;
		case R.id.tc_tz:
			PreferencesStore.setRemindJump(isChecked);
			break;
		case R.id.tx_zd:
			PreferencesStore.setRemindShock(isChecked);
			break;
		case R.id.tx_sy:
			PreferencesStore.setRemindAudio(isChecked);
			break;
		}
	}

	/**
	 * 处理设置项的点击
	 */
	public void onClick(View v) {
		// Each toggle reads the flag, stores its negation, then reads it again to choose the
		// image, so the image shows what was stored.
		switch (v.getId()) {
		case R.id.message_font_size:
			addDialog(this, R.string.fonts_size, R.array.font_size_dialog,
					"FONT_SIZE");
			break;
		case R.id.ztl_tz:
			PreferencesStore
					.setStatusBarNotify(!PreferencesStore
							.isStatusBarNotify());
			this.ztlToggleButton
					.setBackgroundResource(PreferencesStore
							.isStatusBarNotify() ? R.drawable.checked1
							: R.drawable.checked2);
			break;
		case R.id.tc_tz:
			PreferencesStore.setRemindJump(!PreferencesStore
					.isRemindJump());
			this.tcToggleButton
					.setBackgroundResource(PreferencesStore.isRemindJump() ? R.drawable.checked1
							: R.drawable.checked2);
			break;
		case R.id.tx_zd:
			PreferencesStore
					.setRemindShock(!PreferencesStore
							.isRemindShock());
			this.shockRemindButton
					.setBackgroundResource(PreferencesStore.isRemindShock() ? R.drawable.checked1
							: R.drawable.checked2);
			break;
		// Both vibration rows open the same dialog, and both ring rows start the same activity.
		case R.id.vibration_1:
			inflaterSetting();
			break;
		case R.id.vibration_2:
			inflaterSetting();
			break;
		case R.id.tx_sy:
			PreferencesStore
					.setRemindAudio(!PreferencesStore
							.isRemindAudio());
			this.audioRemindButton
					.setBackgroundResource(PreferencesStore.isRemindAudio() ? R.drawable.checked1
							: R.drawable.checked2);
			break;
		case R.id.select_ring_1:
			startIntent(SelectRingsActivity.class);
			break;
		case R.id.select_ring_2:
			startIntent(SelectRingsActivity.class);
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_setting);
		// init must run before initReadPreferenceData and skinUpdata, which both use the fields it
		// sets.
		init();
		initReadPreferenceData();
		skinUpdata();
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the field and label change here; nothing is written to PreferencesStore while
		// dragging.
		this.frequency = String.valueOf(progress);
		this.progressNumText.setText(frequency);
	}
	@Override
	protected void onRestart() {
		skinUpdata();
        super.onRestart();
    }
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 保存dialogpreferen
	 * 
	 * @param ctx
	 * @param preName
	 * @param which
	 *            number
	 */
	public void saveDialogPre(Context ctx, String preName, int which) {
		// which 0, 1 and 2 map to da, zhong and xiao. Any other index, or a name other than
		// FONT_SIZE, leaves resultString null, and that null is passed to putPreference and
		// changeSiteStatus; e.g. which 1 stores and shows zhong.
		String resultString = null;
		if (preName == "FONT_SIZE") {
			switch (which) {
			case 0:
				resultString = resToString(R.string.da);
				break;
			case 1:
				resultString = resToString(R.string.zhong);
				break;
			case 2:
				resultString = resToString(R.string.xiao);
				break;
			}
        }
		PreferencesStore.putPreference(preName, resultString);
		changeSiteStatus(preName, resultString);
	}

	protected void onResume() {
		// Refreshed on each resume so a ring chosen in SelectRingsActivity shows on return.
		currentRingName.setText(String.format(
				(resToString(R.string.current_ring_use_name)),
				PreferencesStore.getRingName()));
		super.onResume();
	}
    
}
