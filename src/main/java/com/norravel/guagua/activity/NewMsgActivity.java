/*
 * Collects the recipients and body for a new text message. Recipients come from four sources: the
 * launching intent's "receivers" extra, numbers typed into the code field, a suggestion list
 * filtered by ContactManager, or the contact picker started with request code 11. Each recipient
 * becomes a number-to-name entry in userAdapter, and updateUserCount refreshes the count banner
 * after each change to the grid. MsgEditor holds the body, is told the typed number while the
 * field holds only a number, sees every activity result first, and is reset in onDestroy. The skin
 * preference picks backgrounds at creation and again on restart.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ResultHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

//发短信 新短信
public class NewMsgActivity extends Activity implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	private EditText userCodeEdit;
	private ListView contactList;

	private ImageButton addButton;
	ProgressDialog progressDialog = null;

	private RelativeLayout topLayout, bottomBar;

	private ContactSuggestAdapter contactAdapter;
	/**
	 * Set in onTextChanged on each non-empty edit, in the same step as contactAdapter.setContacts,
	 * and read by onItemClick; it stays null until the field first holds text.
	 */
	private List matches;
	private MsgEditor msgEditor;
	UserManagerAdapter userAdapter;
	private GridView userGrid;
	private RelativeLayout userCountLayout;
	private TextView userCountText;

	/**
	 * Handed to msgEditor as its send callback in onCreate.
	 */
	private final ResultHandler listener = new RecipientListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_msg_activity);
		contactAdapter = new ContactSuggestAdapter();

		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomss);
		addButton = (ImageButton) findViewById(R.id.user_add);
		userCodeEdit = (EditText) findViewById(R.id.user_code);
		contactList = (ListView) findViewById(R.id.contact_lenovo);

		addButton.setOnClickListener(this);
		userCodeEdit.setOnClickListener(this);
		userCodeEdit.setOnFocusChangeListener(this);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(this);
		msgEditor = (MsgEditor) findViewById(R.id.msg_editor1);
		msgEditor.setSendCallback(listener);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Expects the launching intent to carry extras: "receivers" (numbers joined by ",") fills
		// the recipient grid and "body" fills the message text.
		Bundle bundle = getIntent().getExtras();

		String receivers = bundle.getString("receivers");
		String body = bundle.getString("body");
		// Watching starts only after the editor exists, because onTextChanged calls
		// msgEditor.setRecipient.
		userCodeEdit.addTextChangedListener(this);
		msgEditor.setBodyText(body);
		
		userCountLayout = (RelativeLayout) findViewById(R.id.user_count_layout);
		userCountText = (TextView) findViewById(R.id.user_count);
		userGrid = (GridView) findViewById(R.id.user_add_manager);
		userAdapter = new UserManagerAdapter(this, msgEditor);
		// Recipient entries are shown two per row.
		userGrid.setNumColumns(2);
		userGrid.setAdapter(userAdapter);
		// Each number goes in under the contact's name or the number, as a picked contact does.
		if (receivers != null)
			for (String number : receivers.split(",")) {
				Contact contact = ContactManager.getInstance().findContact(number);
				userAdapter.addEntry(number, contact != null ? contact.getName() : number);
			}

		userGrid.setFocusable(true);
		userGrid.setGravity(Gravity.CENTER_HORIZONTAL);
		userGrid.setVerticalSpacing(10);
		userGrid.setHorizontalSpacing(10);
		// With no receivers the count is zero, so the banner starts hidden.
		updateUserCount();

		userGrid.setOnItemClickListener(new UserGridItemClickListener(this));
		applySkin();

	}

	/**
	 * Only onTextChanged reacts to edits; this method and beforeTextChanged exist to satisfy
	 * TextWatcher.
	 */
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// msgEditor gets every result, whatever the request code, before the recipient handling
		// below.
		msgEditor.handleActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
		default:
			break;
		// Only RESULT_OK with request 11 replaces the grid with the picker's number-to-name
		// extras. This case then falls through to RESULT_CANCELED, which only breaks.
		case Activity.RESULT_OK:
			if (requestCode == 11) {
				// The picker was opened with the current recipients as extras (see onClick), so
				// its returned bundle replaces the grid instead of adding to it.
				userAdapter.clear();
				Bundle bundle = intent.getExtras();
				for (String key : bundle.keySet())
					userAdapter.addEntry(key, bundle.getString(key));
				updateUserCount();
				
				// Clearing the field re-enters onTextChanged with empty text, which resets the
				// editor's recipient to null and hides the list.
				userCodeEdit.setText("");
				contactList.setVisibility(ListView.GONE);

			}
		case Activity.RESULT_CANCELED:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_add:
			// getRecipients merges the grid with any numbers still in the field, so the picker
			// opens with both already selected.
			Intent intent = new Intent(NewMsgActivity.this, ContactsAll.class);
			Bundle bundle = new Bundle();
			Map map = getRecipients();
			for (String key : (Set<String>) map.keySet())
				bundle.putString(key, (String) map.get(key));

			intent.putExtras(bundle);
			startActivityForResult(intent, 11);
			break;
		case R.id.user_code:
			// Tapping the field hides an open suggestion list.
			if (contactList.getVisibility() == View.VISIBLE) {
				contactList.setVisibility(ListView.GONE);
			}
			break;

		}
	}

	protected void onDestroy() {
		msgEditor.resetMessage();
		super.onDestroy();
	}

	public void onFocusChange(View view, boolean hasFocus) {
		String text = userCodeEdit.getText().toString();
		// Acts only when focus leaves a non-empty field, turning what was left typed into a
		// recipient or an error.
		if (!hasFocus && text.length() != 0) {
			if (contactList.getVisibility() == View.VISIBLE)
				contactList.setVisibility(ListView.GONE);
			// An optional leading plus and any digits pass: "+8613800" and a lone "+" are both
			// numbers, "abc" is not.
			boolean isNumber = text.matches("[\\+]?[0-9]*");
			if (isNumber) {
				Contact contact = ContactManager.getInstance().findContact(text);
				addUser(text, contact != null ? contact.getName() : text);
				// Re-enters onTextChanged with empty text, so the editor's recipient goes back to
				// null.
				userCodeEdit.setText("");

			} else {
				userCodeEdit.setText("");
				showAddressError();
			}

		}
		return;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes the same list last handed to contactAdapter, so a null or empty list means
		// there is nothing to pick.
		if (matches == null || matches.size() == 0)
			return;
		// position indexes the suggestion list, so the picked contact's own number and name are
		// added.
		Contact contact = (Contact) matches.get(position);
		addUser(contact.getNumber(), contact.getName());

		userCodeEdit.setText("");
		if (contactList.getVisibility() == View.VISIBLE)
			contactList.setVisibility(ListView.GONE);
		return;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		// Only compared with -1 below; the comma's position is otherwise unused.
		int commaIndex = text.lastIndexOf(",");
		if (text.length() == 0) msgEditor.setRecipient(null);
		if (text.length() == 0)
			contactList.setVisibility(ListView.GONE);
		else {
			// Contacts are filtered on every non-empty change. Any match shows the list and
			// returns before the comma and error checks below.
			matches = ContactManager.getInstance().filterContacts(text);
			contactAdapter.setContacts(matches);
			boolean isNumber = text.matches("[\\+]?[0-9]*");
			// A purely numeric entry is also passed to the editor as the current recipient,
			// whether or not contacts match.
			if (isNumber)
				msgEditor.setRecipient(text);
			if (matches.size() > 0) {
				contactList.setVisibility(ListView.VISIBLE);
				return;
			}
			// A non-numeric entry with no matches is valid only if it is a number followed by one
			// final character. For example, "138," adds 138, but "13,8" fails because "13," is not
			// numeric.
			if (!isNumber)
				if (commaIndex != -1) {
					boolean isNumberBeforeLast = text.substring(0, text.length() - 1).matches(
							"[\\+]?[0-9]*");
					if (isNumberBeforeLast) {
						String typed = userCodeEdit.getText().toString();
						// Reads the field again, which holds the same text as s, and drops the
						// last character, such as the comma in "138,".
						String number = typed.substring(0, typed.length() - 1);
						Contact contact = ContactManager.getInstance()
								.findContact(number);
						addUser(number, contact != null ? contact.getName() : number);
						// Clearing re-enters this method with empty text, which hides the list and
						// resets the recipient.
						userCodeEdit.setText("");

					} else {
						showAddressError();
						userCodeEdit.setText("");
						contactList.setVisibility(ListView.GONE);
					}
				} else {
					showAddressError();
					userCodeEdit.setText("");
					contactList.setVisibility(ListView.GONE);
				}
		}
		return;
	}

	/**
	 * Skin 0 uses the plain drawables, 1 the "_i" set, and any other value, such as 2 or 5, the
	 * "_ii" set.
	 */
	private void applySkin() {
		int skin = PreferencesStore.getSkinSelectItem();
		if (skin == 0) {
			topLayout.setBackgroundResource(R.drawable.background);
			addButton.setBackgroundResource(R.drawable.button_useradd);
			bottomBar.setBackgroundResource(R.drawable.bar_top);
			userCountLayout
					.setBackgroundResource(R.drawable.manager_count_bg);
		} else {
			topLayout.setBackgroundResource(skin == 1 ? R.drawable.background_i : R.drawable.background_ii);
			addButton.setBackgroundResource(skin == 1 ? R.drawable.button_useradd_i : R.drawable.button_useradd_ii);
			bottomBar.setBackgroundResource(skin == 1 ? R.drawable.bar_top_i : R.drawable.bar_top_ii);
			userCountLayout.setBackgroundResource(skin == 1 ? R.drawable.manager_count_bg_i : R.drawable.manager_count_bg_ii);
		}
	}

	/**
	 * Every single addition goes through here so that the count banner stays in step with the
	 * grid.
	 */
	private void addUser(String number, String name) {
		userAdapter.addEntry(number, name);
		updateUserCount();
	}

	/**
	 * Shown for non-numeric input; the one button only dismisses the dialog.
	 */
	private void showAddressError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.address_error);
		builder.setMessage(R.string.address_error_info);
		builder.setNegativeButton(R.string.positive, null);
		builder.show();
	}

	/**
	 * Starts from the grid's map and adds each comma-separated piece still typed, named from
	 * contacts or else by the number. "123,456" adds two keys, and "123," only one, because split
	 * drops trailing empty strings. A number already in the grid keeps one key.
	 */
	private Map getRecipients() {
		Map map = userAdapter.getEntryMap();

		String text = userCodeEdit.getText().toString();

		if (text != null && !text.equals("")) {
			String numbers[] = text.split(",");

			for (int i = 0; i < numbers.length; i++) {

				String number = numbers[i];
				Contact contact = ContactManager.getInstance().findContact(
						number);

				String name = contact != null ? contact.getName() : number;

				map.put(number, name);

			}
		}
		return map;
	}

	/**
	 * A count of zero hides the banner; otherwise the count is formatted into the user_count
	 * string.
	 */
	final void updateUserCount() {
		userCountLayout
				.setVisibility(userAdapter.getCount() == 0 ? RelativeLayout.GONE
						: RelativeLayout.VISIBLE);
		userCountText.setText(String.format(getString(R.string.user_count),
				new Object[] { Integer.valueOf(userAdapter.getCount()) }));
	}

	/**
	 * Reapplies the skin when the activity returns from being stopped, so a skin chosen meanwhile
	 * shows.
	 */
	protected void onRestart() {
		applySkin();
		super.onRestart();
	}

}
