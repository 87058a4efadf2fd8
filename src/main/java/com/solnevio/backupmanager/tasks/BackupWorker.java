/*
 * Runs one backup off the main thread. It copies the app's external data and its private data
 * folder with a root busybox cp, then zips the package's temp folder into a .jbk archive. It moves
 * that archive into the task's backup folder and reports through the task's handler. Message 10004
 * reports failure, and 10005 carries the archive path and package name.
 */
package com.solnevio.backupmanager.tasks;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.download.ApkInstaller;
import com.solnevio.backupmanager.config.StoragePaths;
import com.solnevio.backupmanager.archive.DateFormats;
import com.solnevio.backupmanager.archive.FileSizes;
import com.solnevio.backupmanager.archive.ZipCompressor;
import com.evvario.shell.RootUtil;

import java.io.File;

final class BackupWorker extends Thread {

	final BackupTask task;

	BackupWorker(final BackupTask task) {
		super();

		this.task = task;
	}

	@Override
	public final void run() {
		// Busybox must be in /data/local/tmp before any of the cp and rm commands below.
		RestoreWorker.installBusybox(task.context);
		if (!ApkInstaller.isReady()) {
			task.handler.sendEmptyMessage(10004);
			return;
		} else {
			String androData = StoragePaths.getAndroidDataPath(task.packageName);
			// If the package is not found, apkTime stays 0, so the age test below passes for any
			// data folder.
			long apkTime = 0;
			try {
				String apkPath = task.context.getPackageManager().getApplicationInfo(task.packageName, 0).sourceDir;
				File file = new File(apkPath);
				apkTime = file.lastModified();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			File fileData = new File(androData);
			long dataTime = fileData.lastModified();
			// external data is only copied when it is not older than the installed APK and at most 20 MB
			if (dataTime >= apkTime && FileSizes.getSize(fileData) <= (20 * 1024 * 1024)) {
				String extPath = StoragePaths.getExtPath(task.packageName);
				File externDes = new File(extPath);

				if (!externDes.exists()) {
					externDes.mkdirs();
				}
				// A failed external copy ends the backup before the private data is touched.
				if (BackupTask.runCommand("/data/local/tmp/busybox cp -rf " + androData + "/* " + extPath) == null) {
					task.handler.sendEmptyMessage(10004);
					return;
				}
			}
		}

		BackupTask.runCommand("mount -o remount rw /data ");
		String dataPath = StoragePaths.getDataDataPath(task.packageName);
		String backupPath = StoragePaths.getDataPath(task.packageName);
		File dataDes = new File(backupPath);
		if (!dataDes.exists()) {
			dataDes.mkdirs();
		}
		if (BackupTask.runCommand("/data/local/tmp/busybox cp -rf " + dataPath + "/* " + backupPath) == null) {
			task.handler.sendEmptyMessage(10004);
			return;
		}

		ZipCompressor compressor = new ZipCompressor();
		try {
			// The name joins the last package segment and a timestamp, so "com.x.app" gives "app"
			// + timestamp + "_mobile.jbk".
			String zipStr = task.packageName.substring(task.packageName.lastIndexOf(".") + 1)
			        + DateFormats.currentTimestamp() + "_mobile.jbk";
			String packageTmp = StoragePaths.tmpPath + File.separator + task.packageName;
			String tmpZip = StoragePaths.tmpPath + File.separator + zipStr;

			compressor.compress(packageTmp, tmpZip);
			String tempDir = StoragePaths.tmpPath + File.separator + zipStr;
			String localZipPath = task.backupDir + zipStr;
			File tmpZipFile = new File(tempDir);
			File localFile = new File(localZipPath);

			// The target does not exist yet, so isDirectory is false and only its parent folders
			// are created.
			if (!localFile.exists()) {
				if (localFile.isDirectory()) {
					localFile.mkdirs();
				} else {
					localFile.getParentFile().mkdirs();
				}
			}

			if (tmpZipFile.exists()) {
				tmpZipFile.renameTo(localFile);
			}

			Message message = new Message();
			message.what = 10005;
			Bundle bundle = new Bundle();
			bundle.putString("file_path", localZipPath);
			bundle.putString("packageName", task.packageName);
			message.setData(bundle);
			task.handler.sendMessage(message);

			// Clears the temp folder after the success message, and a failure here is only logged.
			String command = "/data/local/tmp/busybox rm -r " + StoragePaths.tmpPath + "/*";

			try {
				RootUtil.execute(command);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			task.handler.sendEmptyMessage(10004);
		}
	}
}
