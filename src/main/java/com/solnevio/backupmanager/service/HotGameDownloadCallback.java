/*
 * Keeps each hot game's shared HotGameInfo record in step with its download. Every callback looks
 * the record up by the task's URL through Application_Backup_Manager.findShareByKey, writes fields
 * or a status code into it, and sends the HOT_BRODCAST_DOWN_NOTIFY broadcast so other components
 * can reread the shared records. The record is used without a check, so an entry must exist for
 * the task's URL before any callback after onStart arrives. Only onFinish does more: it moves the
 * file, saves its path, shows a notification and hands the record to the owning
 * HotGameDownloadService for installation.
 */
package com.solnevio.backupmanager.service;

import android.content.Intent;

import com.download.ApkInstaller;
import com.download.DownloadListener;
import com.download.DownloadTask;
import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.HotGameInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;
import com.solnevio.backupmanager.util.NotifyUtil;

final class HotGameDownloadCallback implements DownloadListener
{
    HotGameDownloadCallback ( final HotGameDownloadService service)
    {
        this.service = service ;
    }

    /**
     * The service marks the game running when it starts the task, so there is nothing to do here.
     */
    @Override
    public final void onStart ( final DownloadTask downloadTask )
    {
    }

    @Override
    public final void onProgress ( final DownloadTask downloadTask )
    {
        // Copies the task's size, progress and speed counters onto the record, and keeps status at
        // 1 while bytes arrive.
        final HotGameInfo download = Application_Backup_Manager.findShareByKey ( downloadTask.getUrl () ) ;
        download.status = 1 ;
        download.downloadedSize = downloadTask.getDownloadedSize () ;
        download.totalSize = downloadTask.getTotalSize () ;
        download.progress = downloadTask.getProgress () ;
        download.speed = downloadTask.getSpeed () ;
        final Intent intent = new Intent ( "com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY" ) ;
        this.service.sendBroadcast ( intent ) ;
    }

    @Override
    public final void onFinish ( DownloadTask downloadTask )
    {
        HotGameInfo download = Application_Backup_Manager.findShareByKey(downloadTask.getUrl());
        download.status = 1 ;
        download.downloadedSize = downloadTask.getDownloadedSize() ;
        download.totalSize = downloadTask.getTotalSize() ;
        download.progress = downloadTask.getProgress() ;
        download.speed = downloadTask.getSpeed();
        // Move the finished file to "<download dir>/<package>.apk" and remember its location
        String apkPath = download.filePath ;
        // The name is built by plain concatenation, so the directory string must end in a
        // separator for the file to land inside it.
        String newApkPath = ApkInstaller.getDownloadDir () + download.packageName + ".apk" ;
        ApkInstaller.renameFile ( apkPath, newApkPath ) ;
        download.filePath = newApkPath ;
        PrefsUtil.saveDownload ( this.service, download.packageName, newApkPath ) ;
        // Status changes to 3 only after filePath and the saved entry point at the renamed file,
        // so the broadcast and installApk below both see the new path.
        download.status = 3;
        NotifyUtil.showNotification ( this.service, 4, download.name, 2 ) ;
        Intent intent = new Intent ( "com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY" ) ;
        this.service.sendBroadcast ( intent ) ;
        this.service.installApk ( download ) ;
    }

    @Override
    public final void onPause ( final DownloadTask downloadTask )
    {
        final HotGameInfo download = Application_Backup_Manager.findShareByKey ( downloadTask.getUrl() ) ;
        // Pausing sets status 1, the same value progress uses, so only the broadcast tells
        // observers that something changed.
        download.status = 1 ;
        Intent intent = new Intent ( "com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY" ) ;
        this.service.sendBroadcast ( intent ) ;
    }

    @Override
    public final void onError ( final DownloadTask downloadTask )
    {
        final HotGameInfo download = Application_Backup_Manager.findShareByKey ( downloadTask.getUrl() ) ;
        // An error sets status 5 and leaves the size and progress fields at their last reported
        // values.
        download.status = 5 ;
        Intent intent = new Intent ( "com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY" ) ;
        this.service.sendBroadcast ( intent ) ;
    }
    
    private HotGameDownloadService service ;
}
