/*
 * Dialog click handler for the ring selection screen whose click does nothing; it holds that
 * activity but never touches it.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class DismissNoOpListener implements DialogInterface.OnClickListener
{
  final SelectRingsActivity activity;
  
  DismissNoOpListener(SelectRingsActivity activity)
  {
	  this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
