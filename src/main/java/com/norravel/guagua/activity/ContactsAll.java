/*
 * A contact picker started for a result. The incoming extras map phone numbers to names: numbers
 * found in the contact list are pre-checked, and the rest are set aside in otherExtras. On
 * confirm, and on back, a result bundle is rebuilt from the selection plus those set-aside extras.
 * The list switches between an all-contacts view and a friends view, is filtered by the search
 * box, and can jump by letter through an index bar, with an overlay tag shown while touching or
 * scrolling. A popup menu, sharing the handler, offers select all, invert and cancel.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ContactsAll extends Activity implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, IndexBarListener {
	protected ListView contactList;
	private EditText searchEdit;
	private RelativeLayout coverLayout;
	private TextView coverTag;
	private IndexBar indexBar;
	protected ContactsAdapter adapter;
	private Button allButton;
	private Button friendButton;
	private String currentTag;
	/**
	 * True while the friends view is shown. switchMode sets it to the inverse of showAll, and
	 * onTextChanged uses it to choose search or filter.
	 */
	private boolean friendMode;
	/**
	 * (name, number) pairs for incoming numbers found in the list; back returns exactly these,
	 * whatever was checked since.
	 */
	private List selectedContacts;
	/**
	 * Incoming number-to-name extras whose numbers are not in the contact list; both exits pass
	 * them back untouched.
	 */
	private Map otherExtras;
	/**
	 * Kept so that onScroll updates the overlay tag only while a scroll is in progress.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private RelativeLayout rootLayout;
	private RelativeLayout bottomLayout;
	/**
	 * Skin index from applyTheme; switchMode picks drawables by it (0, 1 or 2).
	 */
	private int theme;
	private String[] tags;

	private final int modeAll = 0;
	private final int modeInvert = 1;
	private final int modeCancel = 2;
	

	private Handler handler = new ContactsHandler(this);
	Button confirmButton;
	AppMenuPopup menu;
	
	/**
	 * The adapter is built first because splitting the extras needs adapter.indexOfPhone. Example:
	 * extras {"123":"Ann", "999":"Bob"} with only 123 in the list mark 123 as checked and add
	 * ("Ann","123") to selectedContacts, while 999→Bob goes to otherExtras.
	 */
	private void initList() {
		adapter = new ContactsAdapter(handler);

		List checked = new ArrayList();
		Bundle bundle = this.getIntent().getExtras();
		Set keySet = bundle.keySet();
		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String num = (String) it.next();
			if (adapter.indexOfPhone(num) != -1) {
				checked.add(num);
				selectedContacts.add(new StringPair(bundle.getString(num), num));
			} else {
				otherExtras.put(num, bundle.getString(num));
			}
		}
		// Pre-checks the matched numbers in the shared ContactManager before the adapter is
		// attached to the list.
		ContactManager.getInstance().markChecked(checked);

		contactList.setAdapter(adapter);
		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		contactList.setOnItemClickListener(this);
		contactList.setOnScrollListener(this);

		// Brings the count shown up to date with the pre-checked entries.
		adapter.updateSelectedCount();
	}

	// Menu items: select all, invert selection, cancel selection.
	static void handleMenuItem(ContactsAll contactsAll, int item) {
		switch (item) {
		case 0:
			contactsAll.adapter.selectAll();
			break;
		case 1:
			// A position of -1 stands for the invert action, where item taps pass a real row
			// position.
			contactsAll.adapter.toggleSelection(-1);
			break;
		case 2:
			contactsAll.adapter.deselectAll();
			break;
		default:
			break;
		}
		// Dismissed after any item, including unknown ones.
		contactsAll.menu.dismiss();
	}

	/**
	 * A tag starting with a letter jumps to the first contact whose initial matches it in lower
	 * case (e.g. "B" looks up "b"); any other tag jumps to the top.
	 */
	private void scrollToLetter(String tag) {
		int index = -1;
		if (Character.isLetter(tag.charAt(0))) {
			index = adapter.indexOfInitial(tag.toLowerCase());
		} else {
			index = 0;
		}
		contactList.setSelection(index);
	}

	/**
	 * Restyles the two tab buttons for the current skin, giving the pressed look to "all" when
	 * showAll is true. It then reloads the adapter, records the mode and clears the search text.
	 */
	private void switchMode(boolean showAll) {
		
		switch (theme) {
		case 0:

			friendButton.setBackgroundResource(showAll ? R.drawable.contact_all
					: R.drawable.contact_all_click);
			allButton.setBackgroundResource(showAll ? R.drawable.contact_all_click
					: R.drawable.contact_all);
			break;
		case 1:

			friendButton.setBackgroundResource(showAll ? R.drawable.contact_all_i
					: R.drawable.contact_all_click_i);
			allButton.setBackgroundResource(showAll ? R.drawable.contact_all_click_i
					: R.drawable.contact_all_i);
			break;
		case 2:
			friendButton.setBackgroundResource(showAll ? R.drawable.contact_all_ii
					: R.drawable.contact_all_click_ii);
			allButton.setBackgroundResource(showAll ? R.drawable.contact_all_click_ii
					: R.drawable.contact_all_ii);
			break;
		}
		// Text colours swap with the backgrounds, so the selected tab gets white text.
		friendButton.setTextColor(this.getResources().getColor(showAll? R.color.white : R.color.fonts_question_bg));
		allButton.setTextColor(this.getResources().getColor(showAll? R.color.fonts_question_bg : R.color.white));
		adapter.reloadContacts(showAll);
		friendMode = !showAll;
		// friendMode is updated before this line, so the onTextChanged fired by clearing the text
		// refilters with the new mode.
		searchEdit.setText("");
	}

	/**
	 * Always marks the "all" tab as selected, whatever friendMode is at the time.
	 */
	private void applyTheme(){
		theme = PreferencesStore.getSkinSelectItem();
		if (theme == 0) {
			rootLayout.setBackgroundResource(R.drawable.background);
			allButton.setBackgroundResource(R.drawable.contact_all_click);
			friendButton.setBackgroundResource(R.drawable.contact_all);
			confirmButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
		} else {
			rootLayout.setBackgroundResource(theme == 1 ? R.drawable.background_i : R.drawable.background_ii);
			allButton.setBackgroundResource(theme == 1 ? R.drawable.contact_all_click_i : R.drawable.contact_all_click_ii);
			friendButton.setBackgroundResource(theme == 1 ? R.drawable.contact_all_i : R.drawable.contact_all_ii);
			confirmButton.setBackgroundResource(theme == 1 ? R.drawable.button_btn_bg_normal_i : R.drawable.button_btn_bg_normal_ii);
		}
	}
	
	@Override
	public final void onIndexSelected(IndexItemView item) {
		currentTag = item.getTag().toString();
		coverTag.setText(currentTag);
		scrollToLetter(currentTag);
	}

	/**
	 * The overlay shows on press and hides on release; other actions such as moves are ignored
	 * here.
	 */
	@Override
	public final void onIndexTouched(IndexItemView item, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (coverLayout.getVisibility() != View.VISIBLE) {
				coverLayout.setVisibility(View.VISIBLE);
			}
			currentTag = item.getTag().toString();
			coverTag.setText(currentTag);
			scrollToLetter(currentTag);
			break;
		case MotionEvent.ACTION_UP:
			if (coverLayout.getVisibility() != View.GONE) {
				coverLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.contacts_all:
			// friendMode is true in this branch, so this call means showAll=true, switching to the
			// all view.
			if (friendMode) {
				switchMode(friendMode);
			}
			break;
		case R.id.contacts_friend:
			if (!friendMode) {
				// friendMode is false here, so this switches to the friends view, and the list
				// then jumps to the top.
				switchMode(friendMode);
				contactList.setSelection(0);
			}
			break;
		case R.id.contact_user_positive:
			// The view is switched back to all contacts before the selection is read.
			switchMode(true);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			List entries = (List) adapter.getSelected();
			// Each selected contact is keyed by its number. Its value is the name, or the number
			// again when the name is null or empty.
			if (!entries.isEmpty() && entries.size() != 0) {
				Iterator it = entries.iterator();
				while (it.hasNext()) {
					Contact contact = (Contact) it.next();
					bundle.putString(
							contact.getNumber(),
							contact.getName() == null || contact.getName().equals("") ? contact
									.getNumber() : contact.getName());
				}
			}
			// Set-aside extras are written after the selection, so if a number appears in both,
			// the otherExtras value wins.
			Set keySet = otherExtras.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) otherExtras.get(key);
				bundle.putString(key, value);
			}
			intent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			// The shared checked state is cleared after the result is set.
			adapter.deselectAll();
			break;
		case R.id.contacts_clear:
			searchEdit.setText("");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_all);

		searchEdit = (EditText) this.findViewById(R.id.contacts_serch_edit);
		contactList = (ListView) this.findViewById(R.id.contact_list);
		coverLayout = (RelativeLayout) this.findViewById(R.id.layout_cover);
		coverTag = (TextView) this.findViewById(R.id.cover_tag);
		tags = this.getResources().getStringArray(R.array.select_tags);
		indexBar = (IndexBar) this.findViewById(R.id.layout_indexbar);

		allButton = (Button) this.findViewById(R.id.contacts_all);
		friendButton = (Button) this.findViewById(R.id.contacts_friend);
		confirmButton = (Button) this.findViewById(R.id.contact_user_positive);
		rootLayout = (RelativeLayout) this.findViewById(R.id.contacts_all_layout);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.contact_below);

		allButton.setOnClickListener(this);
		friendButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		searchEdit.addTextChangedListener(this);
		indexBar.addListener(this);
		indexBar.setItems(tags);

		// Both collections must exist before initList, which fills them.
		selectedContacts = new ArrayList();
		otherExtras = new HashMap();
		int[] icon = new int[]{R.drawable.app_menu_selection_all, R.drawable.app_menu_invert_selection, R.drawable.app_menu_cancel};
		String[] title = this.getResources().getStringArray(R.array.contacts_menu_title);
		menu = new AppMenuPopup(this, handler, icon, title, 3);
		
		initList();
		applyTheme();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Toggles only the tapped row; invert and select-all go through handleMenuItem.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		adapter.toggleSelection(position);
	}

	/**
	 * Back returns the original pre-checked pairs plus the set-aside extras, so changes are
	 * discarded. Example: incoming {"123":"Ann"} comes back as {"123":"Ann"} even if 123 was
	 * unchecked.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adapter.deselectAll();
			switchMode(true);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			Iterator it = selectedContacts.iterator();
			while (it.hasNext()) {
				StringPair pair = (StringPair) it.next();
				bundle.putString(pair.getSecond(), pair.getFirst());
			}

			Set keySet = otherExtras.keySet();
			it = keySet.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) otherExtras.get(key);
				bundle.putString(key, value);
			}

			intent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent);
			adapter.deselectAll();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The popup is toggled by hand. Returning false keeps the system panel, which holds only the
	 * placeholder item from onCreateOptionsMenu, from opening.
	 */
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
		applyTheme();
		super.onRestart();
	}

	/**
	 * While not idle, shows the first character of the top visible contact's name in the overlay.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int firstPosition = contactList.getFirstVisiblePosition();
			// Guards against a first visible position past the adapter's current list.
			if (firstPosition < adapter.getCount()) {
				String name = ((Contact) adapter.contacts.get(firstPosition)).getName();
				coverTag.setText(name.substring(0, 1));
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		coverLayout.setVisibility(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				? View.VISIBLE : View.GONE);
	}

	/**
	 * The friends view uses searchContacts and the all view uses filterContacts; the results
	 * replace the adapter's list.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		List results = null;
		if (this.friendMode) {
			results = ContactManager.getInstance().searchContacts(
					s.toString());
		} else {
			results = ContactManager.getInstance().filterContacts(
					s.toString());
		}

		adapter.setContacts(results);
	}

}
