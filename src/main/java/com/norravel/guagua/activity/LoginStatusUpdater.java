/*
 * Carries one login status into the settings activity: it records loginState and swaps the online
 * icon between its two drawables.
 */
package com.norravel.guagua.activity;

/**
 * Applies a login result: status 1 means online, and every other value means offline.
 */
final class LoginStatusUpdater implements Runnable
{
	final SettingProgressCallback owner;
	private final int status;
  
  LoginStatusUpdater(SettingProgressCallback owner, int status)
  {
    this.owner = owner;
    this.status = status;
  }
  
  public final void run()
  {
    if (this.status == 1)
    {
      // The dialog may be absent or already gone, so it is cancelled only when present and
      // showing.
      if ((owner.activity.progressDialog != null) && (owner.activity.progressDialog.isShowing()))
        owner.activity.progressDialog.cancel();
      owner.activity.loginState = 1;
      owner.activity.onlineIcon.setImageResource(R.drawable.isfriend);
      return;
    }
    // The progress dialog is not cancelled on this path.
    owner.activity.loginState = 2;
    owner.activity.onlineIcon.setImageResource(R.drawable.isfriend_unline);
  }
}
