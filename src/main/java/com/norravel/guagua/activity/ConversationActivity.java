/*
 * Main conversation list screen. It starts the background service, lists conversations through an
 * adapter, and keeps the list current through listeners added to the shared contact and
 * conversation managers in onCreate and removed in onDestroy. Tapping a row opens the thread, and
 * a long press opens an actions dialog. The popup menu and the delete bar are both given the same
 * handler. Edit mode is entered from the menu and left by deleting, by back or by restarting; it
 * switches the list to multiple choice, and taps then toggle selection.
 */
package com.norravel.guagua.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.GuaguaService;
import com.norravel.guagua.tool.ResultListener;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.UpdateChecker;

import java.util.List;

public class ConversationActivity extends ListActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	private NotificationManager notificationManager;
	ConversationAdapter adapter;
	ProgressDialog progressDialog;
	private ProgressDialog loadingDialog;
	private RelativeLayout topBar;
	private RelativeLayout rootLayout;
	ListView listView;
	private ImageButton newMessageButton;
	private ImageView logo;
	DeleteMenuLayout deleteMenu;
	AppMenuPopup menu;

	/**
	 * Fallback dialog title when a single recipient matches no contact.
	 */
	String unknownName;
	
	/**
	 * Skin 0 uses the default drawables, 1 the "_i" set, and any other value the "_ii" set.
	 */
	private void applyTheme() {
		int theme = PreferencesStore.getSkinSelectItem();

		if (theme == 0) {
			topBar.setBackgroundResource(R.drawable.bar_top);
			newMessageButton
					.setBackgroundResource(R.drawable.button_new_message_selector);
			this.rootLayout.setBackgroundResource(R.drawable.background);
			this.listView.setSelector(R.drawable.list_select);
		} else {
			topBar.setBackgroundResource((theme == 1) ? R.drawable.bar_top_i
					: R.drawable.bar_top_ii);
			newMessageButton
					.setBackgroundResource((theme == 1) ? R.drawable.button_new_message_selector_i
							: R.drawable.button_new_message_selector_ii);
			this.rootLayout
					.setBackgroundResource((theme == 1) ? R.drawable.background_i
							: R.drawable.background_ii);
			this.listView
					.setSelector((theme == 1) ? R.drawable.list_select_i
							: R.drawable.list_select_ii);
		}
	}

	// Menu items: settings, batch edit, invite.
	static void handleMenuItem(ConversationActivity activity, int item) {
		switch (item) {
		case 0:
			activity.startActivity(new Intent(activity, SettingActivity.class));
			break;
		case 1:
			// Entering edit mode shows the delete bar and lets the list hold several checked rows.
			activity.deleteMenu.setVisibility(View.VISIBLE);
			activity.adapter.setEditMode(true);
			activity.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			break;
		case 2:
			// The invite message goes to the adapter's selected phones.
			ShareHelper.composeMessage(activity, activity.adapter.getSelectedPhones(),
					activity.getResources().getString(R.string.invite_msg));
			break;
		default:
			break;
		}
		// Dismissed after any item, including unknown ones.
		activity.menu.dismiss();
	}

	// Delete menu items: select all, cancel all, invert selection, delete selection.
	static void handleDeleteMenuItem(ConversationActivity activity, int item) {
		switch (item) {
		case 0:
			activity.adapter.selectAll();
			// Select all enables the bar's other buttons and cancel disables them; invert leaves
			// their state as it is.
			activity.deleteMenu.setButtonsEnabled(true);
			break;
		case 1:
			activity.adapter.clearSelection();
			activity.deleteMenu.setButtonsEnabled(false);
			break;
		case 2:
			activity.adapter.toggleSelection(-1);
			break;
		case 3:
			// Deleting also leaves edit mode, restoring single choice and hiding the bar.
			activity.adapter.deleteSelected();
			activity.adapter.setEditMode(false);
			activity.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			activity.deleteMenu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Both listeners are registered in onCreate and removed in onDestroy.
	 */
	ResultListener syncListener = new ConversationRefreshListener(this);
	ResultListener changeListener = new ConversationReloadListener(this);

	/**
	 * Given to the popup menu and to the delete bar, which sends it message 11.
	 */
	final Handler handler = new ConversationHandler(this);

	public void onClick(View v) {
		if (v == newMessageButton) {
			// Opens the composer with no recipients and no body.
			ShareHelper.composeMessage(this, null, null);
		}

		if (v == listView) {
			listView.setSelector(R.color.white);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent svc = new Intent(this, GuaguaService.class);
		// The service is started on every create.
		this.startService(svc);

		unknownName = getResources().getString(R.string.unkown);
		setContentView(R.layout.conversation);
		logo = (ImageView) this.findViewById(R.id.logo);
		newMessageButton = (ImageButton) this.findViewById(R.id.newfile);
		topBar = (RelativeLayout) this.findViewById(R.id.bar_top);
		rootLayout = (RelativeLayout) this.findViewById(R.id.conversation);

		logo.setBackgroundResource(R.drawable.guagua_online);
		this.listView = getListView();
		adapter = new ConversationAdapter(this, getApplicationContext());
		setListAdapter(adapter);
		// Removing before adding keeps each listener registered at most once.
		ContactManager.getInstance().removeListener(changeListener);
		ContactManager.getInstance().addListener(changeListener);

		ConversationManager.getInstance().removeListener(syncListener);
		ConversationManager.getInstance().addListener(syncListener);

		listView.setOnItemLongClickListener(this);
		newMessageButton.setOnClickListener(this);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		applyTheme();
		
		int[] icon = new int[]{R.drawable.app_menu_setting, R.drawable.app_menu_batch, R.drawable.app_menu_invite};
		String[] title = this.getResources().getStringArray(R.array.conversation_menu_title);
		
		menu = new AppMenuPopup(this, handler, icon, title, 3);
		
		deleteMenu = (DeleteMenuLayout) this.findViewById(R.id.delete_menu);
		// Hidden until edit mode is entered from the menu.
		deleteMenu.setVisibility(View.GONE);
		deleteMenu.setHandler(handler);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ConversationManager.getInstance().removeListener(syncListener);
		ContactManager.getInstance().removeListener(changeListener);
	}

	/**
	 * Ignored in edit mode. Returning true in both cases stops the long press from also counting
	 * as a click.
	 */
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		if (!adapter.isEditMode()) {
			Conversation item = (Conversation) parent
					.getItemAtPosition(position);
			String title = this.unknownName;
			String address;
			String subTitle;
			address = item.getRecipientsString();
			List recipients = item.getRecipients();
			// With several recipients the title is the group label, and the subtitle formats the
			// first recipient and the count (e.g. 3). A single recipient shows the contact's name
			// and number, or the unknown label and the raw address.
			if (recipients.size() > 1) {
				title = getString(R.string.multi_chat);
				subTitle = "<"
						+ getString(R.string.multi_chat_num,
								recipients.get(0), recipients.size()) + ">";
			} else {
				Contact contact = ContactManager.getInstance().findContact(
						address);
				if (contact != null) {
					title = contact.getName();
					subTitle = "<" + contact.getNumber() + ">";
				} else {
					subTitle = "<" + address + ">";
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title + subTitle);

			builder.setItems(R.array.message_item_long,
					new DeleteClickListener(this, position));

			builder.show();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home finishes the activity, then falls through to the checks below.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			super.finish();
		}
		// Back while the delete bar is shown only leaves edit mode, and returns false without
		// calling super, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& deleteMenu.getVisibility() == View.VISIBLE) {
			deleteMenu.setVisibility(View.GONE);
			adapter.setEditMode(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (adapter.isEditMode()) {
			adapter.toggleSelection(position);
		} else {
			Conversation conversation = (Conversation) adapter.getItem(position);
			if (conversation != null) {
				Intent intent = new Intent(this, MsgActivity.class);
				// If a MsgActivity is already in the task, the activities above it are cleared, so
				// threads do not pile up.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Contact contact = ContactManager.getInstance().findContact(
						conversation.getRecipientsString());
				// The thread ID travels as a string extra.
				intent.putExtra("threadID", conversation.getThreadId() + "");
				// The name extra falls back to the raw recipients string when no contact matches.
				if (contact == null) {
					intent.putExtra("name",
							conversation.getRecipientsString());
				} else {
					intent.putExtra("name", contact.getName());
				}
				intent.putExtra("address", conversation.getRecipientsString());
				startActivity(intent);
			}
		}
	}	

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (this.menu.isShowing()) {
			this.menu.dismiss();
		} else
			{
			this.menu.show();
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// Edit mode is reset on return, with its delete bar, so selections from before the stop are
		// not kept.
		adapter.setEditMode(false);
		deleteMenu.setVisibility(View.GONE);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		applyTheme();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start; when an update is due, a checker is started with a handler bound
		// to this activity.
		if (UpdateChecker.isUpdateDue()) {
			UpdateChecker checker = new UpdateChecker(new UpdateDialogHandler(
					this));
			checker.start();
		}
	}
}
