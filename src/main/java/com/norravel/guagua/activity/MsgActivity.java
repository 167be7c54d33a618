/*
 * Shows one message thread, either a one-to-one chat or a group chat, with a header for the other
 * party, a message list, a text editor and a popup map for sharing locations with the friend.
 * onCreate reads the thread id from the launching Intent, fills the header from the thread's
 * recipients and the contact store, wires the list adapter, and registers listeners with several
 * shared singletons. onDestroy unregisters those same listeners. Location sharing is handled by a
 * state object whose class is chosen from the thread's stored status, and button clicks go
 * straight to it. The static helpers take the activity as a parameter and change its menus,
 * selection mode and location display.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norravel.guagua.attach.AttachmentAction;
import com.norravel.guagua.attach.CopyAction;
import com.norravel.guagua.attach.RetryAction;
import com.norravel.guagua.attach.ShareAction;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.AudioPlayer;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.LocationDbHelper;
import com.norravel.guagua.tool.LocationTracker;
import com.norravel.guagua.tool.MessageSender;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ResultListener;
import com.norravel.guagua.tool.RouteMapper;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.SmsRecord;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.Geocoder;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明:联系人对话界面.同时支持单聊和群聊
 */
public class MsgActivity extends MapActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Shown in the header; for a group this becomes a formatted "first number and count" string
	 * rather than a dialable number.
	 */
	private String phoneNumber;
	/**
	 * Parsed from the "threadID" string extra and used as the key for the conversation, the
	 * adapter and the stored location status.
	 */
	private int threadId;
	ListView msgList;

	MsgAdapter msgAdapter;
	
	private ImageView headImage;
	private ImageView myHeadImage;
	private TextView userNameText;
	private TextView userPhoneText;
	ImageView openMapIcon;
	private ImageView closeMapIcon;
	private LinearLayout attachContainer;
	Button requestLocationButton;
	Button acceptLocationButton;
	Button rejectLocationButton;
	Button stopLocationButton;
	Button cancelLocationButton;
	
	TextView distanceText;
	TextView myAddressText;
	TextView friendAddressText;
	ImageView myLocationIcon;
	ImageView friendLocationIcon;
	
	PopupWindow locationPopup;
	
	ImageView isFriendIcon; 
	private ImageView addContactIcon;
	
	private View locationMapView;

	private MapView mapView;
	// 对方手机号码
	String friendNumber = "";

	DeleteMenuLayout deleteMenu;
	AppMenuPopup optionsMenu;

	Resources resources = null;
	MsgEditor msgEditor = null;
	//我当前的位置坐标
	GeoPoint myLocation = null;
	//朋友的位置坐标
	GeoPoint friendLocation = null;
	// 监听短信内容变化
	ResultListener threadListener = new ProgressStatusListener(this);
	// 监听好友是否上线的回调
	private final ResultListener friendStateListener = new FriendStatusListener(
			this);
	// 背景主题
	static int theme = 0;

	// 定位应答，不同状态对应不同处理类。
	public MapRequestState locationHelper;
	/**
	 * Created along with the MapView on the first map open, so it is null until then.
	 */
	LocationTracker locationTracker = null;

	/**
	 * Also created on the first map open; updateMyLocation only uses it while the popup is
	 * showing, which needs that open to have happened.
	 */
	RouteMapper distanceCalculator;

	// 聊天成员列表
	private List memberNumbers = null;
	// 单机还是群聊
	boolean isGroupChat = false;
	boolean isStranger;
	// 位置共享进行中(RunState)
	boolean locationRunning;
	
	// 用户交互按钮
	private RelativeLayout userDisplay;
	private ImageButton callButton;
	private LinearLayout userAndLocationBar;
	RelativeLayout messageContainer;
	
	private MapCallbackAdapter locationListener;
	
	// 进度对话框
	ProgressDialog progressDialog;
	
	/**
	 * Shared with the adapter, the editor's menus and the location tracker so that their events
	 * reach this activity.
	 */
	public final Handler handler = new MsgHandler(this);

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	protected boolean isLocationDisplayed() {
		return true;
	}

	/**
	 * Appending a null field to a StringBuilder writes the text "null". Splitting on that text and
	 * joining the pieces removes those gaps. For example, admin area "A", locality null and
	 * sub-locality "B" give "AnullB", which becomes "AB".
	 */
	private static String formatAddress(Address addr) {
		StringBuilder sb = new StringBuilder();
		sb.append(addr.getAdminArea());
		sb.append(addr.getLocality());
		sb.append(addr.getSubLocality());
		sb.append(addr.getFeatureName());

		// 去掉缺失字段产生的 "null"
		String[] parts = sb.toString().split("null");
		StringBuilder address = new StringBuilder();
		for (String part : parts) {
			address.append(part);
		}

		return address.toString();
	}

	// 选项菜单: 0 批量操作, 1 邀请
	static void handleMenuItem(MsgActivity activity, int index) {
		// Index order matches the icon order given to optionsMenu in onCreate. Every case ends by
		// closing the popup menu.
		switch (index) {
		case 0:
			activity.msgAdapter.setSelectionMode(true);
			activity.msgList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			activity.deleteMenu.setVisibility(View.VISIBLE);
			break;
		case 1:
			// The invite text is inserted only for numbers that are not known friends. A contact
			// who is already a friend gets an error toast instead.
			Contact contact = ContactManager.getInstance().findContact(
					activity.friendNumber);
			if (contact == null || !contact.isFriend()) {
				activity.msgEditor.insertText(activity.getResources()
						.getString(R.string.invite_msg));
				break;
			}
			Toast.makeText(activity,
					activity.getResources().getString(R.string.user_invite_error),
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		activity.optionsMenu.dismiss();
	}

	/**
	 * Converts the fix to a GeoPoint, reports its E6 coordinates to the current location state,
	 * then refreshes the distance and address texts only while the map popup is visible.
	 */
	static void updateMyLocation(MsgActivity activity, Location location) {
		activity.myLocation = ShareHelper.toGeoPoint(location.getLatitude(),
				location.getLongitude());
		activity.locationHelper.onMyLocation(activity.myLocation.getLatitudeE6(),
				activity.myLocation.getLongitudeE6());
		// The distance is 0 unless both points are known, so the text can read "0 m" until the
		// friend's position arrives.
		if (activity.locationPopup.isShowing()) {
			long distance = activity.myLocation != null
					&& activity.friendLocation != null
					&& activity.locationPopup.isShowing() ? activity.distanceCalculator
					.planRoute(activity.myLocation, activity.friendLocation) : 0L;
			activity.showLocationInfo(activity.myLocation,
					activity.friendLocation, distance);
		}
	}

	/**
	 * When not located, only the reminder text is shown and both markers and both address lines
	 * are hidden. When located, the texts are redrawn with distance 0.
	 */
	static void showLocationState(MsgActivity activity, boolean located) {
		if (!located) {
			activity.distanceText.setText(R.string.location_remind);
		} else {
			activity.showLocationInfo(activity.myLocation,
					activity.friendLocation, 0L);
		}
		activity.friendLocationIcon.setVisibility(located ? View.VISIBLE : View.GONE);
		activity.myLocationIcon.setVisibility(located ? View.VISIBLE : View.GONE);
		activity.myAddressText.setVisibility(located ? View.VISIBLE : View.GONE);
		activity.friendAddressText.setVisibility(located ? View.VISIBLE : View.GONE);
	}

	/**
	 * Whole kilometres are used above 1000 m, because integer division truncates: 2500 gives "2"
	 * with the km suffix, and exactly 1000 stays "1000" with the metre suffix.
	 */
	final void showLocationInfo(GeoPoint start, GeoPoint end, long distance) {
		String sDistance = null;
		if (distance > 1000)
			sDistance = (distance / 1000) + getString(R.string.km);
		else
			sDistance = distance + getString(R.string.m);

		distanceText.setText(String.format(
				getString(R.string.friend_distance), sDistance));

		List<Address> addresses = null;
		try {
			// GeoPoint stores microdegrees, so dividing by 1E6 gives the degrees the geocoder
			// expects. Only the first match is requested.
			if (end != null)
				addresses = new Geocoder(this).getFromLocation(end
						.getLatitudeE6() / 1E6, end.getLongitudeE6() / 1E6, 1);
			if (addresses != null && addresses.size() > 0) {
				Address addr = addresses.get(0);
				friendAddressText.setText(String.format(
						getString(R.string.friend_address),
						formatAddress(addr)));
			} else {
				friendAddressText.setText(String.format(
						getString(R.string.friend_address),
						getString(R.string.progress_location)));
			}

			if (start != null) {
				addresses = new Geocoder(this).getFromLocation(start
						.getLatitudeE6() / 1E6, start.getLongitudeE6() / 1E6,
						1);
			} else {
				addresses = null;
			}
			if (addresses != null && addresses.size() > 0) {
				Address addr = addresses.get(0);
				myAddressText.setText(String.format(
						getString(R.string.my_address),
						formatAddress(addr)));
			} else {
				myAddressText.setText(String.format(
						getString(R.string.my_address),
						getString(R.string.progress_location)));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 批量删除菜单: 0 全选, 1 全不选, 2 反选, 3 删除并退出
	static void handleDeleteMenu(MsgActivity activity, int index) {
		// Cases 0 and 1 also enable or disable the delete buttons to match the new selection. Case
		// 2 passes -1 instead of a row position.
		switch (index) {
		case 0:
			activity.deleteMenu.setButtonsEnabled(true);
			activity.msgAdapter.selectAll();
			break;
		case 1:
			activity.deleteMenu.setButtonsEnabled(false);
			activity.msgAdapter.deselectAll();
			break;
		case 2:
			activity.msgAdapter.toggleSelect(-1);
			break;
		case 3:
			// After deleting, the list goes back to single choice and the batch menu is hidden,
			// which ends batch mode.
			activity.msgAdapter.deleteSelected();
			activity.msgAdapter.setSelectionMode(false);
			activity.msgList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			activity.deleteMenu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	static void updateSelectAllState(MsgActivity activity, int state) {
		// The delete buttons are enabled only when the reported state is 0.
		activity.deleteMenu.setButtonsEnabled(state == 0);
	}

	static void setLocationRunning(MsgActivity activity, boolean running) {
		activity.locationRunning = running;
	}

	// Stops the animation of the state being replaced (none on the first state).
	final void stopFrameAnimator(boolean running) {
		locationRunning = running;
		if (locationHelper != null && locationHelper.animator != null)
			locationHelper.animator.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgactivity);
		
		attachContainer= (LinearLayout) findViewById(R.id.attach_view_container);
		openMapIcon = (ImageView) findViewById(R.id.open_location_map);
		openMapIcon.setOnClickListener(this);
		
		// The map panel is inflated separately from the content view and lives inside the
		// PopupWindow. Its buttons must therefore be looked up on this view and not via
		// findViewById.
		locationMapView=getLayoutInflater().inflate(R.layout.friend_location_map, null);
		closeMapIcon = (ImageView) locationMapView.findViewById(R.id.close_location_map);
		closeMapIcon.setOnClickListener(this);
		requestLocationButton=(Button) locationMapView.findViewById(R.id.request_location);
		acceptLocationButton=(Button) locationMapView.findViewById(R.id.accept_location_request);
		rejectLocationButton=(Button) locationMapView.findViewById(R.id.reject_location_request);
		stopLocationButton=(Button) locationMapView.findViewById(R.id.stop_location);
		cancelLocationButton=(Button) locationMapView.findViewById(R.id.cancel_waiting_location);
		
		distanceText = (TextView) locationMapView.findViewById(R.id.location_distance);
		myAddressText = (TextView) locationMapView.findViewById(R.id.start_location);
		friendAddressText = (TextView) locationMapView.findViewById(R.id.end_location);
		myLocationIcon = (ImageView) locationMapView.findViewById(R.id.location_start);
		friendLocationIcon = (ImageView) locationMapView.findViewById(R.id.location_end);
		
		requestLocationButton.setOnClickListener(this);
		acceptLocationButton.setOnClickListener(this);
		rejectLocationButton.setOnClickListener(this);
		stopLocationButton.setOnClickListener(this);
		cancelLocationButton.setOnClickListener(this);
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height=dm.heightPixels;
		// The popup fills the width and two thirds of the screen height, for example 1280 px on a
		// 1920 px screen.
		locationPopup=new PopupWindow(locationMapView, ViewGroup.LayoutParams.FILL_PARENT, height*2/3);
		
		locationPopup.setTouchable(true);
		
		locationPopup.setAnimationStyle(R.style.local_window_anim);  
		locationPopup.update();
		
		messageContainer = (RelativeLayout) findViewById(R.id.message_con);
		userDisplay = (RelativeLayout) findViewById(R.id.user_display);
		userAndLocationBar = (LinearLayout) findViewById(R.id.user_and_location);
		headImage = (ImageView) findViewById(R.id.head);
		isFriendIcon = (ImageView) findViewById(R.id.isFriend);
		addContactIcon = (ImageView) findViewById(R.id.addContact);
		userNameText = (TextView) findViewById(R.id.user_name);
		userPhoneText = (TextView) findViewById(R.id.user_phone);
		callButton = (ImageButton) findViewById(R.id.user_call);
		myHeadImage = (ImageView) findViewById(R.id.my_head);

		theme = PreferencesStore.getSkinSelectItem();

		callButton.setOnClickListener(this);
		addContactIcon.setOnClickListener(this);
		// A stored picture path replaces the default own-head image. If the file cannot be
		// decoded, the current image is kept.
		if (PreferencesStore.getPreferenceString(
				"USER_HEAD_PATH", null) != null) {
			Bitmap bmp = BitmapFactory
					.decodeFile(PreferencesStore.getPreferenceString(
							"USER_HEAD_PATH", null));
			if (bmp != null) {
				myHeadImage.setImageBitmap(bmp);
			}
		}
		Intent intent = getIntent();
		// Integer.valueOf throws NumberFormatException if the extra is missing or not numeric, so
		// callers must always pass it.
		threadId = Integer.valueOf(intent.getStringExtra("threadID"));
		phoneNumber = intent.getStringExtra("address");
		String title = "";
		Conversation conversation = ConversationManager.getInstance()
				.getConversation(threadId);
		if (conversation != null) {
			memberNumbers = conversation.getRecipients();
			// This assumes the conversation has at least one recipient. With more than one, the
			// header shows a formatted "first number plus count" label and the chat is treated as
			// a group.
			friendNumber = (String) memberNumbers.get(0);
			if (memberNumbers.size() > 1) {
				phoneNumber = String.format(
						getResources().getString(R.string.multi_chat_num),
						memberNumbers.get(0), memberNumbers.size());
			} else {
				phoneNumber = conversation.getRecipientsString();
			}

			Contact contact;
			if (memberNumbers.size() > 1) {
				title = getResources().getString(R.string.multi_chat);
				isGroupChat = true;
			} else {
				contact = ContactManager.getInstance().findContact(
						phoneNumber);
				if (contact != null) {
					title = contact.getName();
				} else {
					title = getResources().getString(R.string.unkown);
				}
			}
		}

		userDisplay.setVisibility(View.VISIBLE);
		userNameText.setText(title);
		userPhoneText.setText(phoneNumber);
		// The lookup uses phoneNumber, which for a single recipient is the conversation's
		// recipient string and otherwise the intent's "address" extra.
		Contact contactAdded = ContactManager.getInstance().findContact(
				phoneNumber);
		// Registered before the friend request below, so a quick answer is not missed.
		ContactManager.getInstance().addListener(friendStateListener);

		// Group chats hide the call, add-contact and friend icons. A known contact shows its photo
		// and online state. A known non-friend triggers an async friend request. An unknown number
		// gets the add-contact button.
		if (isGroupChat) {
			addContactIcon.setVisibility(View.INVISIBLE);
			isFriendIcon.setVisibility(View.INVISIBLE);
			headImage.setImageResource(R.drawable.default_head_img);
			callButton.setVisibility(View.INVISIBLE);
		} else if (contactAdded != null) {
			Bitmap headBitmap = contactAdded.getPhoto() != null ? contactAdded
					.getPhoto() : BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head_img);
			headImage.setImageBitmap(headBitmap);
			addContactIcon.setVisibility(View.INVISIBLE);
			isFriendIcon
					.setVisibility(contactAdded.isFriend() ? View.VISIBLE
							: View.INVISIBLE);
			if (contactAdded.isFriend()) {
				isFriendIcon
						.setImageResource(contactAdded.isActive() ? R.drawable.isfriend
								: R.drawable.isfriend_unline);
			} else {
				AdManager.getInstance().addFriendAsync(contactAdded.getNumber());
			}
		} else {
			addContactIcon.setVisibility(View.VISIBLE);
			isFriendIcon.setVisibility(View.INVISIBLE);
			headImage.setImageResource(R.drawable.default_head_img);
		}

		msgList = (ListView) findViewById(R.id.msg_list);

		msgList.setOnItemLongClickListener(this);
		msgList.setOnItemClickListener(this);

		msgAdapter = new MsgAdapter(this, msgList, threadId, handler);
		msgList.setAdapter(msgAdapter);
		// These two singletons hold one listener or handler each, so the most recently created
		// chat screen receives file-transfer and audio events. onDestroy clears them.
		MessageSender.getInstance().setListener(msgAdapter.getTransferListener());
		AudioPlayer.getInstance().setHandler(msgAdapter.getAudioHandler());
		
		msgEditor = (MsgEditor) findViewById(R.id.msg_editor0);
		msgEditor.setRecipients(memberNumbers);
		
		// An explicit garbage collection request after the bitmap loading above.
		System.gc();

		// The icon order here must match the index cases in handleMenuItem. The last argument is
		// the column count.
		optionsMenu = new AppMenuPopup(this, handler,
				new int[] { R.drawable.app_menu_batch,
						R.drawable.app_menu_invite }, getResources()
						.getStringArray(R.array.msgactivity_menu_title), 2);

		deleteMenu = (DeleteMenuLayout) findViewById(R.id.msg_delete_menu);
		deleteMenu.setVisibility(View.GONE);
		deleteMenu.setHandler(handler);
		
		updateHeaderBackground();
		updateButtonBackground();
		
		// The thread listener is added only if the conversation exists, which matches the null
		// check in onDestroy.
		Conversation current = ConversationManager.getInstance()
				.getConversation(threadId);
		if (current != null) {
			current.addListener(threadListener);
		}
		
		locationListener=new MapCallbackAdapter(this, threadId);
		AdManager.getInstance().addContactListener(locationListener);
		
		// The stored status picks the state class: 0 request, 1 waiting, 2 incoming call, 3
		// running. Any other value falls back to the request state. onDestroy writes 0 back, so a
		// later screen starts from the request state unless the status has been changed since.
		switch (LocationDbHelper.getStatus(threadId)){
		case 0:
			locationHelper=new MapRequestState(this);
			break;
		case 1:
			locationHelper=new WaitingState(this);
			break;
		case 2:
			locationHelper=new CallState(this);
			break;
		case 3:
			locationHelper=new RunState(this);
			break;
		default:
			locationHelper=new MapRequestState(this);
		}
	}

	/**
	 * Besides the backgrounds, this sets the friend's head image to the themed default picture.
	 * The own head image is changed only when no custom picture path is stored.
	 */
	private void updateHeaderBackground() {
		if (theme == 0) {
			messageContainer.setBackgroundResource(R.drawable.background);
			userAndLocationBar.setBackgroundResource(R.drawable.bar_top);
			if (PreferencesStore.getPreferenceString(
					"USER_HEAD_PATH", null) == null) {
				myHeadImage.setImageResource(R.drawable.default_head_img);
			}
			myHeadImage.setBackgroundResource(R.drawable.head_frame);
			headImage.setBackgroundResource(R.drawable.head_frame);
			headImage.setImageResource(R.drawable.default_head_img);
			callButton.setBackgroundResource(R.drawable.button_call_se);
		} else {
			if (PreferencesStore.getPreferenceString(
					"USER_HEAD_PATH", null) == null) {
				myHeadImage
						.setImageResource(theme == 1 ? R.drawable.default_head_img_i
								: R.drawable.default_head_img_ii);
			}
			myHeadImage.setBackgroundResource(theme == 1 ? R.drawable.head_frame_i
					: R.drawable.head_frame_ii);
			headImage.setBackgroundResource(theme == 1 ? R.drawable.head_frame_i
					: R.drawable.head_frame_ii);
			headImage.setImageResource(theme == 1 ? R.drawable.default_head_img_i
					: R.drawable.default_head_img_ii);
			messageContainer
					.setBackgroundResource(theme == 1 ? R.drawable.background_i
							: R.drawable.background_ii);
			userAndLocationBar
					.setBackgroundResource(theme == 1 ? R.drawable.bar_top_i
							: R.drawable.bar_top_ii);
			callButton.setBackgroundResource(theme == 1 ? R.drawable.button_call_se_i
					: R.drawable.button_call_se_ii);
		}
	}

	/**
	 * Applies the same theme mapping as the header to the map toggle icons and to all five
	 * location buttons.
	 */
	private void updateButtonBackground() {
		if (theme == 0) {
			openMapIcon.setBackgroundResource(R.drawable.map_open);
			closeMapIcon.setBackgroundResource(R.drawable.map_close);
			requestLocationButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
			acceptLocationButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
			rejectLocationButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
			stopLocationButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
			cancelLocationButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
		} else {
			openMapIcon.setBackgroundResource(theme == 1 ? R.drawable.map_open_i
					:R.drawable.map_open_ii);
			closeMapIcon.setBackgroundResource(theme == 1 ? R.drawable.map_close_i
					:R.drawable.map_close_ii);
			requestLocationButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_normal_i
					:R.drawable.button_btn_bg_normal_ii);
			acceptLocationButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_normal_i
					:R.drawable.button_btn_bg_normal_ii);
			rejectLocationButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_normal_i
					:R.drawable.button_btn_bg_normal_ii);
			stopLocationButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_normal_i
					:R.drawable.button_btn_bg_normal_ii);
			cancelLocationButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_normal_i
					:R.drawable.button_btn_bg_normal_ii);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item gives the options menu content, so pressing the menu key
		// reaches onMenuOpened, which shows the custom popup instead.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (optionsMenu.isShowing()) {
			optionsMenu.dismiss();
		} else {
			optionsMenu.show();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order: close the map popup, then leave batch-delete mode,
		// then leave selection mode, and only then fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(locationPopup.isShowing()){
				locationPopup.dismiss();
				openMapIcon.setVisibility(View.VISIBLE);
				return true;
			}
			if (deleteMenu.getVisibility() == View.VISIBLE) {
				msgAdapter.setSelectionMode(false);
				msgList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				deleteMenu.setVisibility(View.GONE);
				return false;
			}
			if (null != msgAdapter && msgAdapter.isSelectionMode()) {
				msgAdapter.setSelectionMode(false);
				msgList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				return true;
			}
			// If a map exists with no overlays, the map panel is put back into the attachment
			// container, made invisible, before the default back handling runs.
			if(mapView!=null && mapView.getOverlays().isEmpty()){
				attachContainer.removeAllViews();
				attachContainer.addView(locationMapView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				attachContainer.setVisibility(View.INVISIBLE);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Returning to this screen always leaves selection mode and reapplies the theme, using the
		// static theme value.
		msgAdapter.setSelectionMode(false);
		msgList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		updateHeaderBackground();
		updateButtonBackground();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// The editor sees every result first, such as attachments it started. Only request code 6
		// with RESULT_OK is handled here, saving the image from "fromUri" to "savePath".
		msgEditor.handleActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 6:
				final Uri src = (Uri) data.getExtras().get("fromUri");
				ShareHelper.saveImage(this, src, data.getExtras().getString(
						"savePath"));
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {

		Conversation conversation = ConversationManager.getInstance()
				.getConversation(threadId);
		if (conversation != null) {
			conversation.removeListener(threadListener);
		}
		// Each listener registered in onCreate is removed here, and the shared location session,
		// file-transfer listener and audio handler are cleared.
		AdManager.getInstance().clearLocationSession();
		MessageSender.getInstance().clearListener();// 清除文件发送接收监听
		AudioPlayer.getInstance().stop();//清除声音播放器监听 
		AudioPlayer.getInstance().clearHandler();
		ContactManager.getInstance().removeListener(friendStateListener);
		// 标记初始状态
		LocationDbHelper.setStatus(threadId, 0);
		locationHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_location_map:
			// The MapView, route mapper and location tracker are created only on the first open
			// and then reused for the rest of the activity.
			if(mapView==null){
				mapView=new MapView(this,"YOUR_MAPABC_API_KEY");
				((LinearLayout) locationMapView.findViewById(R.id.mapViewParent)).addView(mapView);
				distanceCalculator = new RouteMapper(this, mapView);
				locationTracker = new LocationTracker(this,handler, mapView);
			}
			if(openMapIcon.getVisibility()==View.VISIBLE)
				openMapIcon.setVisibility(View.GONE);
			// The popup is anchored to the message list. The open icon stays hidden until the
			// popup is closed by the close icon or by Back.
			locationPopup.showAtLocation(msgList, Gravity.FILL_HORIZONTAL, 3, 0);
			break;
		case R.id.user_call:
			// Dials the raw "address" extra rather than the header text, which may be a group
			// label.
			AppUtils.dialPhone(this, getIntent().getStringExtra("address"));
			break;
		case R.id.addContact:
			Uri uri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts");
			Intent intent = new Intent(Intent.ACTION_INSERT, uri);
			intent.putExtra("phone", phoneNumber);
			startActivity(intent);
			break;
		case R.id.close_location_map:
			locationPopup.dismiss();
			if(openMapIcon.getVisibility()==View.GONE)
				openMapIcon.setVisibility(View.VISIBLE);
			break;
		case R.id.request_location:
			// Location buttons are forwarded to whichever state object is current. Stop and cancel
			// both end that state through onDestroy.
			locationHelper.startRequestThread();
			break;
		case R.id.accept_location_request:
			locationHelper.onAccept();
			break;
		case R.id.reject_location_request:
			locationHelper.onReject();
			break;
		case R.id.stop_location:
			locationHelper.onDestroy();
			break;
		case R.id.cancel_waiting_location:
			locationHelper.onDestroy();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Taps only toggle a row while selection mode is on; otherwise they do nothing.
		if (msgAdapter.isSelectionMode()) {
			msgAdapter.toggleSelect(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// The action list and the label array are built in the same order, and the same list goes
		// to the click listener, so the index of a tapped item picks its action. Copy appears only
		// for a non-empty body, and a null message gives an empty dialog.
		SmsRecord message = (SmsRecord) msgAdapter.getItem(position);
		List actions = new ArrayList();
		if (message != null) {
			if (message.getBody() != null && !message.getBody().equals("")) {
				actions.add(new CopyAction(this, message,
						getString(R.string.copy)));
			}
			// 只有不带附件的消息可以转发
			if (message.getAttachment() == null) {
				actions.add(new ShareAction(getString(R.string.forward),
						message));
			}
			// This entry is always added for a non-null message and carries the "delete" label.
			actions.add(new RetryAction(this, handler, message,
					getString(R.string.delete)));
		}
		String[] items = new String[actions.size()];
		for (int i = 0; i < actions.size(); i++) {
			items[i] = ((AttachmentAction) actions.get(i)).getLabel();
		}
		new AlertDialog.Builder(this).setItems(items,
				new MenuItemClickListener(this, actions)).show();
		return false;
	}

}
