/*
 * Handles the avatar source choice from a dialog: item 0 starts the camera and keeps the returned
 * photo path on the settings activity, item 1 opens the gallery picker, and any other index does
 * nothing.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.norravel.guagua.tool.AppUtils;

final class AvatarPickListener implements DialogInterface.OnClickListener
{
  final SettingActivity activity;
  
  AvatarPickListener(SettingActivity activity)
  {
	  this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == 0)
    	activity.photoPath = AppUtils.startImageCapture(activity, SettingActivity.TO_CAMERA);
    if (which == 1)
    {
      // The picked image comes back to the activity under the TO_PICTURE request code.
      activity.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SettingActivity.TO_PICTURE);
    }
  }
}
