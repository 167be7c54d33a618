/*
 * Confirm button of the ring dialog: it saves the activity's current selectedRing under prefKey,
 * then calls changeChecked(2) on the activity.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.content.DialogInterface;

final class RingSaveListener implements DialogInterface.OnClickListener
{
  private final Context context;
  final SelectRingsActivity activity;
  private final String prefKey;
  
  RingSaveListener(SelectRingsActivity activity,Context context,String prefKey)
  {
	this.activity = activity;
    this.context = context;
    this.prefKey = prefKey;

  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
	  // selectedRing is set by RingSelectListener as the user taps items.
	  activity.saveDialogPre(context, prefKey, activity.selectedRing);
	  activity.changeChecked(2);
  }
}
