package com.solnevio.backupmanager.listener;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;

import java.util.ArrayList;

/**
 * Records package installs and removals forwarded by ApkListener. As an IntentService it handles
 * the intents one at a time on a worker thread.
 */
public class ServiceDB extends IntentService {
	
	private GameDatabase appInfoDb;
	private PackageManager packageManager;
	private BackupDatabase backupTaskDb;


	public ServiceDB() {
		super("backupManager");
	}
	
	@Override
    public void onCreate() {
		super.onCreate();
		appInfoDb = new GameDatabase(ServiceDB.this);
		packageManager = this.getPackageManager();
		backupTaskDb = new BackupDatabase(ServiceDB.this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = null;
		String packageName = null;
		
		try {
			action = intent.getAction();
		} catch (Exception e) {
			
		}
		// An intent with no action is ignored. The add and remove checks below are separate ifs,
		// but the actions differ, so at most one of them runs.
		if (action != null) {
			// 新安装的应用
			if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_INSTALL)) {
				packageName = intent.getStringExtra("pkg");
				// The boolean result picks the record kind. True saves a hot-app record with type
				// 1 and refreshes the hot list; false saves an unclassified record.
				boolean isSharedApp = Application_Backup_Manager.markShareInstalled(packageName);
				if (isSharedApp) {
					AppInfo hotAppInfo = new AppInfo();
					hotAppInfo.packageName = packageName;
					hotAppInfo.isRemove = 0;
					try {
						// If the lookup fails, the record keeps only its package name and isRemove
						// 0, and it is still saved.
						PackageInfo info = packageManager.getPackageInfo(packageName, 0);
						hotAppInfo.icon = info.applicationInfo.loadIcon(packageManager);
						hotAppInfo.appName = info.applicationInfo.loadLabel(packageManager).toString();
						hotAppInfo.versionName = info.versionName;
						hotAppInfo.versionCode = info.versionCode;
						hotAppInfo.type = 1;
						hotAppInfo.isRemove = 0;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					// Drops the in-progress entry that HotGameDownloadService stored under this
					// package name with PrefsUtil.saveDownload.
					PrefsUtil.removeDownload(ServiceDB.this, hotAppInfo.packageName);
					ArrayList<AppInfo> listHotApp = new ArrayList<AppInfo>();
					listHotApp.add(hotAppInfo);
					appInfoDb.saveAll(listHotApp);
					// HotDownloadNotifyReceiver turns this broadcast into handler message 9001.
					Intent broadcast = new Intent("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY");
					sendBroadcast(broadcast);
				} else {
					// 创建这个app的数据
					AppInfo appInfo = new AppInfo();
					appInfo.packageName = packageName;
					try {
						PackageInfo info = packageManager.getPackageInfo(packageName, 0);
						appInfo.icon = info.applicationInfo.loadIcon(packageManager);
						appInfo.appName = info.applicationInfo.loadLabel(packageManager).toString();
						appInfo.versionName = info.versionName;
						appInfo.versionCode = info.versionCode;
						appInfo.isRemove = 0;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					ArrayList<AppInfo> listNewApp = new ArrayList<AppInfo>();
					listNewApp.add(appInfo);
					appInfoDb.saveAsUnclassified(listNewApp);
				}
			} 
			
			// 应用程序删除的更新程序
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				packageName = intent.getStringExtra("pkg");
				AppInfo appInfo = new AppInfo();
				appInfo.packageName = packageName;
				// set before the lookup, which fails for a package already gone
				appInfo.isRemove = 1;
				try {
					PackageInfo info = packageManager.getPackageInfo(packageName, 0);
					appInfo.icon = info.applicationInfo.loadIcon(packageManager);
					appInfo.appName = info.applicationInfo.loadLabel(packageManager).toString();
					appInfo.versionName = info.versionName;
					appInfo.versionCode = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				ArrayList<AppInfo> listRemoveApp = new ArrayList<AppInfo>();
				listRemoveApp.add(appInfo);
				// A removal goes through the same saveAsUnclassified call as a new install. Only
				// isRemove 1 tells them apart.
				appInfoDb.saveAsUnclassified(listRemoveApp);
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}


}
