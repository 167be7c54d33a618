/*
 * Dialog button handler that only cancels the dialog it belongs to, which also runs any cancel
 * listener set on that dialog.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
	final SettingActivity activity;
  
  DialogCancelListener(SettingActivity activity)
  {
	  this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
