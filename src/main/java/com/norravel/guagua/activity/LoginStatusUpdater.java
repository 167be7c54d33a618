package com.norravel.guagua.activity;

/**
 * Applies a login result: status 1 means online, and every other value means offline.
 */
final class LoginStatusUpdater implements Runnable
{
	final SettingProgressCallback owner;
	private final int status;
  
  LoginStatusUpdater(SettingProgressCallback owner, int paramInt)
  {
    this.owner = owner;
    this.status = paramInt;
  }
  
  public final void run()
  {
    if (this.status == 1)
    {
      // This check guards only the cancel line; the state and icon below always change for status
      // 1.
      if ((owner.activity.pricessDialog != null) && (owner.activity.pricessDialog.isShowing()))
    	  owner.activity.pricessDialog.cancel();
    	  owner.activity.Login = 1;
    	  owner.activity.isFriend.setImageResource(R.drawable.isfriend);
    	  return;
    }
    // The progress dialog is not cancelled on this path.
    owner.activity.Login = 2;
    owner.activity.isFriend.setImageResource(R.drawable.isfriend_unline);
  }
}
