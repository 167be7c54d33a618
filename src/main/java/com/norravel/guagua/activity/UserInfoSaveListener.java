package com.norravel.guagua.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.norravel.guagua.tool.PreferencesStore;

/**
 * Saves whichever profile field the dialog was opened for, chosen by its title string id.
 */
final class UserInfoSaveListener implements DialogInterface.OnClickListener
{
  private final Context context;
  private final int titleResId;
  
  UserInfoSaveListener(int titleResId,Context paramContext)
  {
    this.titleResId = titleResId;
    this.context = paramContext;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Stored under "name" and copied to the visible field; an empty input is saved as is.
    if (this.titleResId == R.string.user_name)
    {
      String localObject = SettingActivity.nameInput.getText().toString();
      PreferencesStore.putPreference("name", localObject);
      SettingActivity.nameEdit.setText(localObject);
    }
    // Same flow for the signature under key "signature". A title id that matches neither field
    // saves nothing.
    if (this.titleResId == R.string.user_signature)
    {
      String localObject = SettingActivity.signatureInput.getText().toString();
      PreferencesStore.putPreference("signature", localObject);
      SettingActivity.signatureEdit.setText(localObject);
    }
  }
}
