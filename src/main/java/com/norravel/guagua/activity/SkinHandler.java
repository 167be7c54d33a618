package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Closes the skin progress dialog. Code 2 also shows a short "not found" toast, and other codes
 * are ignored.
 */
final class SkinHandler extends Handler
{
	  final SkinActivity activity;

	SkinHandler(SkinActivity sa)
	{
		activity = sa;
	}

	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
		case 0:// 界面美化结束
			activity.pricessDialog.dismiss();

			break;

		case 2:// 没有找到主题推荐
			Toast.makeText(activity, R.string.notfind_skin, 0).show();
			activity.pricessDialog.dismiss();

			break;

		}
	}
}
