/*
 * Dialog click handler with an empty body, for buttons that need no action.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
