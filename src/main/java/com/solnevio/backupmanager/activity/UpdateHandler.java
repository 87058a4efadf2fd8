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
			Bundle dt = msg.getData();
			String fpath = dt.getString("file_path");
			ApkInstaller.install(activity, fpath);
			break;
		case 2003:
			// download progress in percent
			Bundle dta = msg.getData();
			long temp = dta.getLong("downed_size");
			temp = temp * 100;
			long fsize = dta.getLong("file_size");
			temp = temp / fsize;
			int pos = (int) temp;
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(pos);
			break;
		}
	}
}
