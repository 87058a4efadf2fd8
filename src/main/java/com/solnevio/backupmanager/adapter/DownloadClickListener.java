/*
 * Handles the download button of one online backup row by sending DownloadService an action chosen
 * from the record's state. State 1 pauses, 2 continues, 0 starts a new download after checks, and
 * 4 sends the error action when the record's file exists. Any other state does nothing. The
 * adapter supplies the activity, its database and the list refresh.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.util.FileUtil;
import com.solnevio.backupmanager.util.NotifyUtil;
import com.solnevio.backupmanager.service.DownloadService;
import com.solnevio.backupmanager.view.ToastHelper;

final class DownloadClickListener implements View.OnClickListener
{
	final BackupRecord item;
	final OnlineBackupAdapter adapter;
	
	DownloadClickListener(OnlineBackupAdapter onlineBackupAdapter, BackupRecord downItem)
	{
		adapter = onlineBackupAdapter;
		item = downItem;
	}
	
	public final void onClick(View v)
	{
		final Intent serv = new Intent(adapter.activity, DownloadService.class);
		
		switch (item.state)
		{
		case 1:
			// downloading: pause
			serv.setAction("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_PAUSE");
			serv.putExtra("id", item.id);
			adapter.activity.startService(serv);
			break;
		case 2:
			// paused: continue
			serv.setAction("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_CONTINUE");
			serv.putExtra("id", item.id);
			adapter.activity.startService(serv);
			break;
		case 4:
			if (FileUtil.fileExists(adapter.activity, item.filePath))
			{
				// Unlike the other actions, the error action carries no id extra.
				serv.setAction("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_ERROR");
				adapter.activity.startService(serv);
				adapter.notifyDataSetChanged();
			}
			break;
		case 0:
			// not downloaded yet: start
			if (adapter.backupDb.hasBackupId(item.id))
			{
				ToastHelper.showToast(adapter.activity, "已下载相同资源！", Toast.LENGTH_SHORT);
				return;
			}
			if (!adapter.activity.appInfo.versionName.equals(item.versionName) && !item.versionName.equals("0"))
			{
				ToastHelper.showToast(adapter.activity, "版本不匹配！", Toast.LENGTH_SHORT);
				return;
			}
			// The notification is shown, the record is registered with the application and the
			// list is redrawn, all before the service is asked to start.
			NotifyUtil.showNotification(adapter.activity, 3, item.id, 3);
			Application_Backup_Manager.addBackup(item);
			adapter.notifyDataSetChanged();
			serv.setAction("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_START");
			serv.putExtra("id", item.id);
			adapter.activity.startService(serv);
			break;
		default:
			break;
		}
	}
}
