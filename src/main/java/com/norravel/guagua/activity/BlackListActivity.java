/*
 * Lists the stored blacklist entries. They are read afresh on each onResume, so changes made
 * elsewhere show on return. An empty-state layout stands in when there are no entries.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norravel.guagua.R;
import com.norravel.guagua.data.blacklist.BlackListStore;

import java.util.List;

public class BlackListActivity extends Activity {
	List blacklist;
	ListView blacklistView;
	RelativeLayout emptyLayout;
	RelativeLayout topBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blacklist);
		blacklistView = (ListView) this.findViewById(R.id.list_blacklist);
		emptyLayout = (RelativeLayout) findViewById(R.id.no_blacklist_layout);
		topBar = (RelativeLayout) findViewById(R.id.bar_top);
	}

	@Override
	protected void onResume() {
		blacklist = new BlackListStore(this.getApplicationContext()).getAll();
		// An adapter is set only when there is at least one entry. Otherwise the list has no
		// adapter, and setEmptyView below makes it show the empty layout instead.
		if (blacklist.size() > 0) {
			blacklistView.setAdapter(new BlackListAdapter(this,
					getApplicationContext(), blacklist));
			// Hidden here; from setEmptyView on, the list controls its visibility from the
			// adapter's item count.
			emptyLayout.setVisibility(View.INVISIBLE);
		}

		blacklistView.setEmptyView(emptyLayout);

		super.onResume();
	}
}
