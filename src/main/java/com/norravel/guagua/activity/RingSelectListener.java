/*
 * Records a tapped ring index on the activity's selectedRing, for RingSaveListener to read. It
 * also saves the index at once through ShareHelper.saveRingIndex, so the choice is stored before
 * any confirm.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.norravel.guagua.tool.ShareHelper;

final class RingSelectListener implements DialogInterface.OnClickListener
{
  final SelectRingsActivity activity;
  private final Context context;
  
  RingSelectListener(SelectRingsActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
	 activity.selectedRing = which;
	 ShareHelper.saveRingIndex(context, which);
  }
}
