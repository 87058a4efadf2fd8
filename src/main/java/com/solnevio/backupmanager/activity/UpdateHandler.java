/*
 * Handles messages for the update activity on the looper of the thread that created it. Code 2001
 * installs the file named by "file_path", and code 2003 turns downloaded and total sizes into a
 * percentage shown on the activity's progress bar.
 */
package com.solnevio.backupmanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.download.ApkInstaller;

final class UpdateHandler extends Handler
{
	final ActUpdate activity;

	UpdateHandler(ActUpdate act)
	{
		activity = act;
	}

	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 2001:
			// download finished: install the apk
			ApkInstaller.install(activity, msg.getData().getString("file_path"));
			break;
		case 2003:
			// download progress in percent
			Bundle data = msg.getData();
			long percent = data.getLong("downed_size");
			// Multiplying before dividing keeps whole-number precision: 512 of 2048 bytes gives
			// 51200 / 2048 = 25. A file_size of zero makes the long division throw
			// ArithmeticException.
			percent = percent * 100;
			long fileSize = data.getLong("file_size");
			percent = percent / fileSize;
			int progress = (int) percent;
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(progress);
			break;
		}
	}
}
