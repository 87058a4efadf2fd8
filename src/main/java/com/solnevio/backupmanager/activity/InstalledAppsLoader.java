/*
 * Scans installed packages on a worker thread and adds each third-party app not already tracked to
 * the add dialog's games list. It then posts message 1 to AddDialogHandler.
 */
package com.solnevio.backupmanager.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.AppInfo;

import java.util.List;

final class InstalledAppsLoader extends Thread {
	
	final Activity_Add_Dialog dialog;
	
	InstalledAppsLoader(Activity_Add_Dialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		
		super.run();
		List<PackageInfo> apps = dialog.packageManager.getInstalledPackages(0);
		for (PackageInfo app : apps) {
			
			// FLAG_SYSTEM marks system apps; only the others are offered.
			boolean isSystem = (app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (!isSystem) {
				
				// 如果是第三方应用，则添加进去
				AppInfo existing = Application_Backup_Manager.findAppByPackage(app.packageName);
				// Apps the application already knows are skipped so they cannot be added twice.
				if (existing == null) {
					
					AppInfo appInfo = new AppInfo();
					appInfo.icon = app.applicationInfo.loadIcon(dialog.packageManager);
					appInfo.appName = app.applicationInfo.loadLabel(dialog.packageManager).toString();
					appInfo.checked = false;
					appInfo.packageName = app.packageName;
					appInfo.versionCode = app.versionCode;
					appInfo.versionName = app.versionName;
					// New entries start unchecked, with type 3.
					appInfo.type = 3;
					dialog.games.add(appInfo);
				}
			}
		}
		// Sent even when nothing was added, so the handler can show the empty message.
		dialog.handler.sendEmptyMessage(1);
	}

}
