/*
 * Runs backup downloads as a started service. onStartCommand dispatches on the intent action,
 * looks up the BackupRecord for the "id" extra in Application_Backup_Manager, and starts, pauses
 * or resumes a DownloadTask for it. Tasks are kept in downloaders and matched to records by URL,
 * and the first match wins. Every task reports to one DownloadStateListener, which updates record
 * state and uses this service's taskDb and downloaders. onCreate must run before any command
 * because it builds both.
 */
package com.solnevio.backupmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.download.ApkInstaller;
import com.download.DownloadListener;
import com.download.DownloadTask;
import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.view.ToastHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * 下载服务
 */
public class DownloadService extends Service {

	/**
	 * DownloadStateListener.onFinish stores finished backups through this helper, reaching it
	 * directly because both classes share the package.
	 */
	BackupDatabase taskDb;
	/**
	 * Downloaders known to the service. DownloadStateListener removes an entry when its download
	 * finishes.
	 */
	ArrayList<DownloadTask> downloaders;
	/**
	 * One listener for all tasks; it finds the record behind a task by the task's URL.
	 */
	private DownloadListener downloadListener = new DownloadStateListener(this);
	
	// 下载任务方法
	private DownloadTask createDownloader(BackupRecord apkBackup) {
		DownloadTask downloader = null;
		if (!ApkInstaller.isSdCardPresent()) {
			ToastHelper.showToast(DownloadService.this, "\u672a\u53d1\u73b0SD\u5361", Toast.LENGTH_LONG);
		} else if (!ApkInstaller.isSdCardWritable()) {
			ToastHelper.showToast(DownloadService.this, "SD\u5361\u4e0d\u80fd\u8bfb\u5199", Toast.LENGTH_LONG);
		} else {
			new File(ApkInstaller.getDownloadDir()).exists();
			// 获取
			apkBackup.fileName = ApkInstaller
					.getApkFileName(apkBackup.url);
			File aFile = new File(ApkInstaller.getDownloadDir()
					+ apkBackup.fileName);
			if (aFile.exists()) {
				aFile.delete();
			}
			try {
				// 开启下载任务
				apkBackup.filePath = (ApkInstaller.getDownloadDir() + apkBackup.fileName);

				downloader = new DownloadTask(DownloadService.this,
						apkBackup.url, aFile.getAbsolutePath(), downloadListener);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return downloader;
	}
	
	/**
	 * 自主进行错误任务重新下载
	 * 
	 */
	private void restartFailedTasks() {
		// State 4 is the value DownloadStateListener.onError sets, so this resumes every errored
		// record through continueTask.
		ArrayList<BackupRecord> tasks = Application_Backup_Manager.getBackups();
		for (BackupRecord task : tasks) {
			if (task.state == 4) {
				continueTask(task);
			}
		}
	}

	/**
	 * 暂停任务继续下载
	 * 
	 * @param aTask
	 */
	private void continueTask(BackupRecord aTask) {
		// Resumes by building a new DownloadTask on the same URL and file path instead of reusing
		// the old one. Any old entry is removed first so the URL search below finds the new task.
		int index = indexOfTask(aTask);
		// a task whose downloader is gone, e.g. after the service was created again, resumes from its file
		if (index != -1 || aTask.filePath != null) {
			// 删除任务列表中的不能使用的任务
			if (index != -1) {
				downloaders.remove(index);
			}
			DownloadTask downloader = createResumeDownloader(aTask);
			if (downloader != null) {
				downloaders.add(downloader);
				// The search returns the first entry with this URL, which is the task just added
				// when no other entry shares the URL.
				int newIndex = indexOfTask(aTask);
				if (newIndex != -1) {
					downloaders.get(newIndex)
							.execute();
					// Set to 1 here, the same value DownloadStateListener.onStart sets.
					aTask.state = 1;
				}
			}
		}
	}

	/**
	 * Create a {@link DownloadTask} instance for continue downloading
	 */
	private DownloadTask createResumeDownloader(
			BackupRecord aTask) {
		// Unlike createDownloader, this skips the SD-card checks and keeps the file at the stored
		// filePath so the task can continue from it. It returns null on a malformed URL.
		DownloadTask downloader = null;
		try {
			// 开启下载任务
			downloader = new DownloadTask(
					DownloadService.this, 
					aTask.url, 
					aTask.filePath, 
					downloadListener);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return downloader;
	}
	
	/**
	 * Get the index of {@link DownloadTask} through
	 * {@link BackupRecord} instance.
	 */
	private int indexOfTask(BackupRecord aTask) {
		int index = -1;
		// Linear search by URL returning the first position or -1. For example, with downloaders
		// for URLs [a, b] and a record with URL b, it returns 1.
		for (int i = 0; i < downloaders.size(); ++i) {
			if (downloaders.get(i).getUrl().equals(
					aTask.url)) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding returns no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		taskDb = new BackupDatabase(DownloadService.this);
		downloaders = new ArrayList<DownloadTask>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		try {
			// The system can pass a null intent when it restarts the service. The exception is
			// caught, action stays null, and the call returns early.
			action = intent.getAction();
		} catch (Exception e) {
			
		}
		if (action == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (action.equals("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_START")) {
			// A missing "id" extra defaults to 0.
			int id = intent.getIntExtra("id", 0);
			BackupRecord savedTask = Application_Backup_Manager.findBackupById(id);
			// 检查SD卡状态并创建下载任务
			DownloadTask downloader = createDownloader(savedTask);
			// Save current download task to downloader array
			if (downloader != null) {
				downloaders.add(downloader);
				int index = indexOfTask(savedTask);
				if (index != -1) {
					try {
						downloaders.get(index).execute();
					} catch (Exception e) {
					}
				}
			}
		}
		
		if (action.equals("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_PAUSE")) {
			// 暂停事件
			// 1 获取任务id
			int id = intent.getIntExtra("id", 0);
			// 2 获取任务信息
			BackupRecord savedTask = Application_Backup_Manager.findBackupById(id);
			int index = indexOfTask(savedTask);
			if (index != -1 && downloaders.get(index) != null) {
				// Pause cancels the running task but leaves it in downloaders; a later continue
				// replaces it with a new task.
				downloaders.get(index).onCancelled();
				// State 2 is set only by this pause path.
				savedTask.state = 2;
				// 通知栏广播
				Intent notifyIntent = new Intent("com.solnevio.backupmanager.BRODCAST_DOWN_NOTIFY");
				sendBroadcast(notifyIntent);
			}
		}
		
		if (action.equals("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_CONTINUE")) {
			// 读取断点续传取值
			int id = intent.getIntExtra("id", 0);
			BackupRecord savedTask = Application_Backup_Manager.findBackupById(id);
			continueTask(savedTask);
		}
		
		if (action.equals("com.solnevio.backupmanager.service.ACTION_DOWNLOAD_ERROR")) {
			// Takes no id; retries every record in state 4.
			restartFailedTasks();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
