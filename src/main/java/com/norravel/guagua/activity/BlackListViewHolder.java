/*
 * Caches one blacklist row's child views so BlackListAdapter can rebind a recycled row without
 * looking them up again.
 */
package com.norravel.guagua.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class BlackListViewHolder
{

	ImageView head;
	ImageView friendFlag;
	TextView nameView;
	TextView phoneCodeView;
	TextView phoneTypeView;
	Button cancelButton;
	final BlackListAdapter outer;

	BlackListViewHolder(BlackListAdapter adapter)
	{
		outer = adapter;
	}
}
