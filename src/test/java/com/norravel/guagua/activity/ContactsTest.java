/*
 * Robolectric tests of the contact picker ContactsAll, its alphabetical index bar, and the block
 * list screen. contacts inserts four named contacts, one with a photo, plus n Latin-named ones and
 * waits until ContactManager has loaded them all. picker opens the screen with two numbers already
 * chosen in its intent extras, only one of which is a contact. menu drives the options popup, and
 * confirm reads the confirm button's label, which shows the count of picked contacts.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.data.blacklist.BlackListStore;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private void contacts(int n) throws Exception {
		Sample.photoContact(1, "张伟", "13800000001");
		Sample.contact(2, "李娜", "13800000002");
		Sample.contact(3, "Tom Green", "13800000003");
		Sample.contact(4, "阿明", "13800000004");
		for (int i = 10; i < 10 + n; i++)
			Sample.contact(i, "Zoe " + i, "139000000" + i);
		Sample.loadContacts(4 + n);
	}

	private static ContactsAll picker() {
		// Each extra maps a number to a display name. The second is no contact, so it has no row
		// yet must survive in the result.
		Intent intent = new Intent().putExtra("13800000003", "Tom Green").putExtra("10086", "Mobile");
		return Robolectric.buildActivity(ContactsAll.class, intent).setup().get();
	}

	private static String name(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name)).getText().toString();
	}

	private static void menu(ContactsAll a, int item) {
		// Opening the menu shows a popup whose grid holds the menu items.
		a.onMenuOpened(0, null);
		GridView grid = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.app_menu_grid);
		// Clicks the grid's existing child, so the grid must already be laid out.
		grid.performItemClick(grid.getChildAt(item), item, item);
		// An always-true condition still ends with one idle of the main looper, so work the click
		// posted completes.
		Sample.await(() -> true);
	}

	private static String confirm(ContactsAll a) {
		return ((TextView) a.findViewById(R.id.contact_user_positive)).getText().toString();
	}

	// Job 5: pinyin order (a photo on its row), search, friends list, index jump, menu, confirm and back results.
	@Test
	public void contactPicker() throws Exception {
		PreferencesStore.putPreference("FRIEND_ADDRESS_LISTS", "13800000002");
		contacts(20);
		ContactsAll a = picker();
		ListView list = a.findViewById(R.id.contact_list);
		// Chinese names sort by their pinyin initials among the Latin names, and Zoe 10 follows
		// the zhang name.
		assertEquals("阿明 李娜 Tom Green 张伟 Zoe 10", name(list, 0) + " " + name(list, 1) + " " + name(list, 2) + " "
				+ name(list, 3) + " " + name(list, 4));
		ImageView head = list.getAdapter().getView(3, null, list).findViewById(R.id.contacts_head);
		// The row shows the very Bitmap object the contact holds.
		assertSame(ContactManager.getInstance().findContact("13800000001").getPhoto(), ((BitmapDrawable) head.getDrawable()).getBitmap());
		// The count is 1 although the intent holds two numbers; the second is not a contact.
		assertEquals("OK (1)", confirm(a));
		EditText search = a.findViewById(R.id.contacts_serch_edit);
		// Search matches pinyin, so zhang finds a single name.
		search.setText("zhang");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张伟", name(list, 0));
		a.findViewById(R.id.contacts_clear).performClick();
		// 24 is the four named contacts plus the twenty Zoe contacts.
		assertEquals(24, list.getAdapter().getCount());
		// The friends filter keeps only the number saved in FRIEND_ADDRESS_LISTS and shows its
		// friend marker.
		a.findViewById(R.id.contacts_friend).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.contacts_isFriend).getVisibility());
		a.findViewById(R.id.contacts_all).performClick();
		assertEquals(24, list.getAdapter().getCount());

		IndexBar bar = a.findViewById(R.id.layout_indexbar);
		// items[26] is Z, with # at 0 and A to Z after it; touching at its centre scrolls to
		// position 3, the first Z name.
		touch(bar, MotionEvent.ACTION_DOWN, bar.items[26].getIndex());
		assertEquals("Z", ((TextView) a.findViewById(R.id.cover_tag)).getText().toString());
		Sample.await(() -> list.getFirstVisiblePosition() == 3);

		menu(a, 1);
		// Item 1 inverts the picks, 24 minus the one picked leaving 23; item 0 then picks all 24,
		// and item 2 clears them, so the label loses its count.
		assertEquals("OK (23)", confirm(a));
		menu(a, 0);
		assertEquals("OK (24)", confirm(a));
		menu(a, 2);
		assertEquals("OK", confirm(a));
		// The list may be scrolled, so row 3's child index is its position minus the first visible
		// position.
		list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
		a.findViewById(R.id.contact_user_positive).performClick();
		Bundle result = shadowOf(a).getResultIntent().getExtras();
		// Two extras: the contact just picked and the non-contact number carried over from the
		// intent; the cleared Tom Green is gone.
		assertEquals(2, result.size());
		assertEquals("张伟", result.getString("13800000001"));
		assertEquals("Mobile", result.getString("10086"));

		ContactsAll b = picker();
		ListView list2 = b.findViewById(R.id.contact_list);
		list2.performItemClick(list2.getChildAt(0), 0, 0);
		// Back hands the picks back as a result, as confirm does.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result = shadowOf(b).getResultIntent().getExtras();
		assertEquals(2, result.size());
		assertEquals("Tom Green", result.getString("13800000003"));
		assertEquals("Mobile", result.getString("10086"));
	}

	private static void touch(IndexBar bar, int action, float y) {
		// Sends a single touch at x 5 and the given y to the bar's touch area.
		bar.findViewById(R.id.layout_index_touch).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
	}

	// IndexBar lookups (half-open spans, exact centres, outside reuses the current item), '#' to the top, a Latin
	// initial ignoring case; an empty search keeps picks
	@Test
	public void indexBarAndEmptySearch() throws Exception {
		contacts(20);
		ContactsAll a = picker();
		ListView list = a.findViewById(R.id.contact_list);
		IndexBar bar = a.findViewById(R.id.layout_indexbar);
		IndexItemView l = bar.items[12], z = bar.items[26];
		int h = l.getHeight() / 2;
		// Each item owns the half-open span from its centre minus half its height up to its centre
		// plus half; with height 20 and centre 250 that is 240 to 259, and 260 already belongs to
		// the next item.
		assertSame(l, IndexBar.findItemAt(bar, l.getIndex() - h));
		assertSame(l, IndexBar.findItemAt(bar, l.getIndex() + h - 1));
		assertNotSame(l, IndexBar.findItemAt(bar, l.getIndex() + h));
		// Below the bar nothing is found, and findItemByIndex matches only an item's exact centre.
		assertNull(IndexBar.findItemAt(bar, bar.getHeight() + 1));
		assertSame(l, IndexBar.findItemByIndex(bar, l.getIndex()));
		assertNull(IndexBar.findItemByIndex(bar, l.getIndex() + 1));
		View cover = a.findViewById(R.id.layout_cover);
		touch(bar, MotionEvent.ACTION_DOWN, z.getIndex());
		touch(bar, MotionEvent.ACTION_UP, z.getIndex());
		Sample.await(() -> list.getFirstVisiblePosition() == 3 && cover.getVisibility() == View.GONE);
		// A touch below the bar keeps the current item, so the cover shows again with Z.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() + 50);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("Z", ((TextView) a.findViewById(R.id.cover_tag)).getText().toString());
		// items[0] is # and jumps to the top; items[20] is T and jumps to position 2.
		touch(bar, MotionEvent.ACTION_DOWN, bar.items[0].getIndex());
		Sample.await(() -> list.getFirstVisiblePosition() == 0);
		touch(bar, MotionEvent.ACTION_DOWN, bar.items[20].getIndex());
		Sample.await(() -> list.getFirstVisiblePosition() == 2);

		((EditText) a.findViewById(R.id.contacts_serch_edit)).setText("xyz");
		// The search leaves no rows, and a touch on Z then changes nothing; confirming still
		// returns the pick made through the intent.
		assertEquals(0, list.getAdapter().getCount());
		touch(bar, MotionEvent.ACTION_DOWN, z.getIndex());
		a.findViewById(R.id.contact_user_positive).performClick();
		assertEquals("Tom Green", shadowOf(a).getResultIntent().getStringExtra("13800000003"));
	}

	// Job 26: blocked numbers with contact name and photo or "Unknown", remove.
	@Test
	public void blackList() throws Exception {
		Sample.photoContact(1, "张伟", "13800000001");
		Sample.loadContacts(1);
		Contact c = ContactManager.getInstance().findContact("13800000001");
		ContentValues row = new ContentValues();
		// One ContentValues is reused; each put replaces number before the insert.
		for (String n : new String[] {"95555", "13800000001"}) {
			row.put("number", n);
			new BlackListStore(AppContext.getContext()).getWritableDatabase().insert("tbl_blacklist", null, row);
		}

		BlackListActivity a = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_blacklist);
		assertEquals(2, list.getAdapter().getCount());
		View r0 = list.getAdapter().getView(0, null, list), r1 = list.getAdapter().getView(1, null, list);
		// Rows follow insertion order. The number with no contact shows Unknown, and the contact's
		// row shows its name, number and photo.
		assertEquals("Unknown", ((TextView) r0.findViewById(R.id.blacklist_name)).getText().toString());
		assertEquals("张伟", ((TextView) r1.findViewById(R.id.blacklist_name)).getText().toString());
		assertEquals("13800000001", ((TextView) r1.findViewById(R.id.blacklist_phoneCode)).getText().toString());
		assertSame(c.getPhoto(), ((BitmapDrawable) ((ImageView) r1.findViewById(R.id.blacklist_head)).getDrawable()).getBitmap());
		// Removing a row deletes it from the store too, leaving only the contact's number.
		r0.findViewById(R.id.blacklist_cancle).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("13800000001"), new BlackListStore(AppContext.getContext()).getAll());
	}
}
