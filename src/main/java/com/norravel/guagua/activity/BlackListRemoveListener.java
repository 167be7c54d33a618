/*
 * Click handler for a blacklist row's cancel button; it removes the row's position from the
 * adapter, but only when the clicked view has the same id as the holder's cancel button.
 */
package com.norravel.guagua.activity;

import android.view.View;

final class BlackListRemoveListener implements android.view.View.OnClickListener
{

	final BlackListAdapter adapter;
	BlackListViewHolder holder;
	/**
	 * Fixed when the row is bound.
	 */
	int position;

	public BlackListRemoveListener(BlackListAdapter adapter,
			BlackListViewHolder holder, int position)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == holder.cancelButton.getId())
		{
			adapter.removeItem(position);
		}
	}
}
