/*
 * Receives callbacks from every DownloadTask that DownloadService creates. Each callback finds the
 * matching BackupRecord by the task's URL, updates its state and sends BRODCAST_DOWN_NOTIFY. On
 * finish it also copies the file into the backup dir, stores the record through the service's
 * taskDb, removes the task from the service's downloaders and shows a notification. States set
 * here are 1 on start and pause, 3 on finish and 4 on error.
 */
package com.solnevio.backupmanager.service;

import android.content.Intent;

import com.download.ApkInstaller;
import com.download.DownloadListener;
import com.download.DownloadTask;
import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.util.NotifyUtil;

final class DownloadStateListener implements DownloadListener {
	/**
	 * The service is kept so callbacks can reach its package-private taskDb and downloaders and
	 * send broadcasts from its context.
	 */
	final DownloadService service;
	
	DownloadStateListener(DownloadService service) {
		this.service = service;
	}
	
    /**
     * Called before download start.
     */
    @Override
    public final void onStart(DownloadTask downloadTask) {
        BackupRecord apkBackup = Application_Backup_Manager.findBackupByUrl(downloadTask
                .getUrl());
        apkBackup.state = 1;

        // 通知栏广播
        Intent notifyIntent = new Intent("com.solnevio.backupmanager.BRODCAST_DOWN_NOTIFY");
        service.sendBroadcast(notifyIntent);
    }

    /**
     * The save list shows no progress, so there is nothing to do here.
     */
    @Override
    public final void onProgress(DownloadTask downloadTask) {
    }

    /**
     * Called after download finished.
     */
    @Override
    public final void onFinish(DownloadTask downloadTask) {
        BackupRecord savedTask = Application_Backup_Manager.findBackupByUrl(downloadTask.getUrl());
        String fromAddress = savedTask.filePath;
        // The copy goes from the download dir to the backup dir under the same fileName. For
        // example, download dir + "x.apk" becomes backup dir + "x.apk".
        String toAddress = ApkInstaller.getBackupDir() + savedTask.fileName;
        // 从目录拷贝到另外一个目录
        ApkInstaller.copyFile(fromAddress, toAddress);
        // filePath is switched to the copy before insertBackup, so the stored record points at the
        // backup dir.
        savedTask.filePath = toAddress;
        // 将备份文件添加到数据库中去。
        service.taskDb.insertBackup(savedTask);
        savedTask.state = 3;
        // Removal is by object identity. After it, the service no longer finds this task by URL,
        // so a later start builds a new one.
        service.downloaders.remove(downloadTask);
        NotifyUtil.showNotification(service, 4, savedTask.appName, 3);
        
        // 通知栏广播
        Intent notifyIntent = new Intent("com.solnevio.backupmanager.BRODCAST_DOWN_NOTIFY");
        service.sendBroadcast(notifyIntent);
    }

    /**
     * Called while download paused.
     */
    @Override
    public final void onPause(DownloadTask downloadTask) {
        BackupRecord apkBackup = Application_Backup_Manager.findBackupByUrl(downloadTask
                .getUrl());
        // Sets the same state 1 as onStart; the 2 for paused records comes only from
        // DownloadService's pause action.
        apkBackup.state = 1;

        // 通知栏广播
        Intent notifyIntent = new Intent("com.solnevio.backupmanager.BRODCAST_DOWN_NOTIFY");
        service.sendBroadcast(notifyIntent);
    }

    /**
     * Called while error occurred during download.
     */
    @Override
    public final void onError(DownloadTask downloadTask) {
        BackupRecord apkBackup = Application_Backup_Manager
                .findBackupByUrl(downloadTask.getUrl());
        // State 4 is what DownloadService.restartFailedTasks looks for when asked to retry.
        apkBackup.state = 4;

        // 通知栏广播
        Intent notifyIntent = new Intent(
        		"com.solnevio.backupmanager.BRODCAST_DOWN_NOTIFY"
                );
        service.sendBroadcast(notifyIntent);
    }
}
