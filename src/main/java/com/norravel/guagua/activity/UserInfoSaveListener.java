/*
 * Confirms an edit dialog for the user's name or signature, chosen by the title resource id passed
 * in. It copies the input field's text into preferences and onto the displayed field.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.norravel.guagua.tool.PreferencesStore;

final class UserInfoSaveListener implements DialogInterface.OnClickListener
{
  private final Context context;
  private final int titleResId;
  
  UserInfoSaveListener(int titleResId,Context context)
  {
    this.titleResId = titleResId;
    this.context = context;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Reads SettingActivity's static input views, so those views must exist before this runs; any
    // other title id does nothing.
    if (this.titleResId == R.string.user_name)
    {
      String name = SettingActivity.nameInput.getText().toString();
      PreferencesStore.putPreference("name", name);
      SettingActivity.nameEdit.setText(name);
    }
    if (this.titleResId == R.string.user_signature)
    {
      String signature = SettingActivity.signatureInput.getText().toString();
      PreferencesStore.putPreference("signature", signature);
      SettingActivity.signatureEdit.setText(signature);
    }
  }
}
