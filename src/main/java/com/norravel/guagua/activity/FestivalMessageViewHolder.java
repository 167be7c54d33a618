/*
 * Per-row cache of a festival message's TextView, kept in the row's tag.
 */
package com.norravel.guagua.activity;

import android.widget.TextView;

final class FestivalMessageViewHolder {
	TextView textView;//节日文字
	final FestivalMessageActivity owner;
	FestivalMessageViewHolder(FestivalMessageActivity context){
		owner = context;
	}
}
