/*
 * Downloads hot-game APKs as a started service. Each action in onStartCommand looks up a
 * HotGameInfo by its "id" extra and starts, pauses, resumes, installs or deletes its download,
 * with DownloadTasks held in downloaders and matched by URL. After each change it sends
 * HOT_BRODCAST_DOWN_NOTIFY, which HotDownloadNotifyReceiver turns into a handler message. Started
 * downloads are saved in PrefsUtil by package name and removed on delete. continueTask only acts
 * when a downloader for the share is already listed, so after the service is recreated INIT must
 * run to rebuild the list.
 */
package com.solnevio.backupmanager.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.download.ApkInstaller;
import com.download.DownloadListener;
import com.download.DownloadTask;
import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.HotGameInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;
import com.solnevio.backupmanager.view.ToastHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * 热门应用下载服务
 */
public class HotGameDownloadService extends Service {

	/**
	 * Created in onCreate; onDestroy cancels every entry and clears it.
	 */
	private ArrayList<DownloadTask> downloaders;
	/**
	 * One callback for every task, built with a reference to this service.
	 */
	private DownloadListener downloadListener = new HotGameDownloadCallback(this);
	
	/**
	 * Returns null after a long toast if the SD card is missing or read-only, or on a malformed
	 * URL. Otherwise the target is the download dir plus packageName + ".apk", so packageName a.b
	 * gives a.b.apk. Any existing file there is deleted so the download starts fresh, and filePath
	 * is set on the share before the task is built.
	 */
	private DownloadTask createDownloader(HotGameInfo game) {
		DownloadTask downloader = null;
		if (!ApkInstaller.isSdCardPresent()) {
			ToastHelper.showToast(HotGameDownloadService.this, "\u672a\u53d1\u73b0SD\u5361", Toast.LENGTH_LONG);
		} else if (!ApkInstaller.isSdCardWritable()) {
			ToastHelper.showToast(HotGameDownloadService.this, "SD\u5361\u4e0d\u80fd\u8bfb\u5199", Toast.LENGTH_LONG);
		} else {
			new File(ApkInstaller.getDownloadDir()).exists();
			// 获取
			File aFile = new File(ApkInstaller.getDownloadDir() + game.packageName + ".apk");
			if (aFile.exists()) {
				aFile.delete();
			}
			try {
				// 开启下载任务
				game.filePath = (ApkInstaller.getDownloadDir() + game.packageName + ".apk");

				downloader = new DownloadTask(HotGameDownloadService.this,
						game.url, aFile.getAbsolutePath(), downloadListener);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return downloader;
	}
	
	private void restartFailedTasks() {
		ArrayList<HotGameInfo> tasks = Application_Backup_Manager.getShares();
		for (HotGameInfo task : tasks) {
			// Status 5 entries go through continueTask, which only resumes those that still have a
			// downloader in the list.
			if (task.status == 5) {
				continueTask(task);
			}
		}
	}
	
	/**
	 * 服务初始化时为所有任务创建下载器。
	 */
	private void initDownloads() {
		// Builds a resume downloader for every share without executing any. This fills the list
		// that continue, pause and delete look up.
		ArrayList<HotGameInfo> tasks = Application_Backup_Manager.getShares();
		for (HotGameInfo task : tasks) {
			DownloadTask downloader = createResumeDownloader(task);
			// A malformed URL gives null; that share gets no entry, so continue requests for it do
			// nothing.
			if (downloader == null) {
				continue;
			}
			downloaders.add(downloader);
		}
		Intent notifyIntent = new Intent("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY");
		sendBroadcast(notifyIntent);
	}

	/**
	 * Unlike DownloadService.continueTask, this does nothing when no downloader for the URL is
	 * listed. Otherwise the old task is replaced by a new one on the same file path, executed, and
	 * status set to 1.
	 */
	private void continueTask(HotGameInfo aTask) {
		int index = indexOfTask(aTask);
		if (index != -1) {
			downloaders.remove(index);
			DownloadTask downloader = createResumeDownloader(aTask);
			if (downloader != null) {
				downloaders.add(downloader);
				int newIndex = indexOfTask(aTask);
				if (newIndex != -1) {
					downloaders.get(newIndex)
							.execute();
					aTask.status = 1;
					
					// 通知栏广播
					Intent notifyIntent = new Intent("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY");
					sendBroadcast(notifyIntent);
					
				}
			}
		} 
	}

	/**
	 * Skips the SD-card checks and keeps the existing file, so the task writes to the stored
	 * filePath without deleting what is there.
	 */
	private DownloadTask createResumeDownloader(HotGameInfo aTask) {
		DownloadTask downloader = null;
		try {
			// 开启下载任务
			downloader = new DownloadTask(
					HotGameDownloadService.this, 
					aTask.url, 
					aTask.filePath, 
					downloadListener);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return downloader;
	}

	private int indexOfTask(HotGameInfo aTask) {
		int index = -1;
		// Returns the first downloader whose URL equals the share's URL, or -1.
		for (int i = 0; i < downloaders.size(); ++i) {
			if (downloaders.get(i).getUrl().equals(
					aTask.url)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Opens the system package installer on the file at filePath, whatever the share's status.
	 */
	final void installApk(HotGameInfo savedShare) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(savedShare.filePath)), "application/vnd.android.package-archive");
		// A Service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		downloaders = new ArrayList<DownloadTask>();
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		// Cancels every downloader, then empties the list; the surrounding catch keeps an
		// exception from leaving onDestroy.
		try {
			for (DownloadTask downloader : downloaders) {
				downloader.onCancelled();
			}
			downloaders.clear();
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    String action = null;
		
		try {
			// A null intent on a system restart throws here; action stays null and the call
			// returns early.
			action = intent.getAction();
		} catch (Exception e) {
		}
		if (action == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (action.equals("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_START")) {
			int id = intent.getIntExtra("id", 0);
			HotGameInfo savedTask = Application_Backup_Manager.findShareById(id);
			// 检查SD卡状态并创建下载任务
			DownloadTask downloader = createDownloader(savedTask);
			// Save current download task to downloader array
			if (downloader != null) {
				// an earlier downloader for the task has run or never will: the new one replaces it
				int oldIndex;
				while ((oldIndex = indexOfTask(savedTask)) != -1) {
					// remove returns the removed task, so each older downloader is also cancelled.
					// The loop runs until no entry has this URL, so the add below leaves exactly
					// one.
					downloaders.remove(oldIndex).onCancelled();
				}
				downloaders.add(downloader);
				int index = indexOfTask(savedTask);
				if (index != -1) {
					try {
						downloaders.get(index).execute();
					} catch (Exception e) {
					}
					// 保存下载中的任务
					PrefsUtil.saveDownload(this, savedTask.packageName, savedTask.filePath);
					// Set even if execute threw, since that exception is swallowed above.
					savedTask.status = 1;
					// 通知栏广播
					Intent notifyIntent = new Intent("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY");
					sendBroadcast(notifyIntent);
				}
			}
		}
		if (action.equals("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_PAUSE")) {
			// 暂停事件
			// 1 获取任务id
			int id = intent.getIntExtra("id", 0);
			// 2 获取任务信息
			HotGameInfo savedTask = Application_Backup_Manager.findShareById(id);
			int index = indexOfTask(savedTask);
			if (index != -1 && downloaders.get(index) != null) {
				// Cancels but keeps the downloader in the list, which lets CONTINUE find and
				// replace it.
				downloaders.get(index).onCancelled();
				savedTask.status = 2;
				// 通知栏广播
				Intent notifyIntent = new Intent("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY");
				sendBroadcast(notifyIntent);
			}
		}
		if (action.equals("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_CONTINUE")) {
			// 断点续传事件
			// 1 获取任务id
			int id = intent.getIntExtra("id", 0);
			// 2 获取任务信息
			HotGameInfo savedTask = Application_Backup_Manager.findShareById(id);
			continueTask(savedTask);
		}
		if (action.equals("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_INSTALL")) {
			// 安装事件
			// 1 获取任务id
			int id = intent.getIntExtra("id", 0);
			// 2 获取任务信息
			HotGameInfo savedTask = Application_Backup_Manager.findShareById(id);
			installApk(savedTask);
		}
		
		// Takes no id; retries every share with status 5.
		if (action.equals("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_STARTERORR")) {
			// 进行断点续传重启
			restartFailedTasks();
		}
		// 删除事件 删除任务
		if (action.equals("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_DELETE")) {
			int id = intent.getIntExtra("id", 0);
			HotGameInfo savedTask = Application_Backup_Manager.findShareById(id);
			// 如果保存的某个任务已经下载好了的情况下，删除也删除掉这个APK文件
			savedTask.status = 0;
			// The counters are reset on the shared object itself, so any other holder of this
			// HotGameInfo sees it as not downloaded.
			savedTask.downloadedSize = 0;
			savedTask.totalSize = 0;
			// The File is taken before removal so the APK can still be deleted after the share
			// leaves the list.
			File savedFile = new File(savedTask.filePath);
			try {
				int index = indexOfTask(savedTask);
				if (index != -1) {
					downloaders.get(index).onCancelled();
					downloaders.remove(index);
				}
				// Errors from cancelling or removal are ignored, so the prefs entry, broadcast and
				// file delete below still happen.
				Application_Backup_Manager.removeShare(savedTask);
			} catch (Exception e) {
				
			}
			PrefsUtil.removeDownload(HotGameDownloadService.this, savedTask.packageName);
			// 通知栏广播
			Intent notifyIntent = new Intent("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY");
			sendBroadcast(notifyIntent);
			
			// Deletes the APK whether it is complete or partial; the isFile check keeps a
			// directory path from being removed.
			if (savedFile.exists() && savedFile.isFile()) {
				savedFile.delete();
			}
			
		}
		// Rebuilds downloaders from all shares; after the service restarts, PAUSE, CONTINUE and
		// DELETE can find a task only once this has run.
		if (action.equals("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_INIT")) {
			// 初始化下载事件
			initDownloads();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
