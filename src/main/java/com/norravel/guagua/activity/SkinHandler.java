package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Closes the skin activity's progress dialog on message 0; on message 2 it shows a not-found toast
 * first. Other codes are ignored and never passed to super.
 */
final class SkinHandler extends Handler
{
	  final SkinActivity activity;

	SkinHandler(SkinActivity activity)
	{
		this.activity = activity;
	}

	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
		case 0:// 界面美化结束
			activity.progressDialog.dismiss();

			break;

		case 2:// 没有找到主题推荐
			Toast.makeText(activity, R.string.notfind_skin, Toast.LENGTH_SHORT).show();
			activity.progressDialog.dismiss();

			break;

		}
	}
}
