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
		RestoreWorker.installBusybox(task.context);
		if (!ApkInstaller.isReady()) {
			task.handler.sendEmptyMessage(10004);
			return;
		} else {
			String androData = StoragePaths.getAndroidDataPath(task.packageName);
			long tmpappTime = 0;
			try {
				String mobileDir = task.context.getPackageManager().getApplicationInfo(task.packageName, 0).sourceDir;
				File file = new File(mobileDir);
				tmpappTime = file.lastModified();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			File fileData = new File(androData);
			long dataTime = fileData.lastModified();
			// external data is only copied when it is not older than the installed APK and at most 20 MB
			if (dataTime >= tmpappTime && FileSizes.getSize(fileData) <= (20 * 1024 * 1024)) {
				String externSource = StoragePaths.getExtPath(task.packageName);
				File externDes = new File(externSource);

				if (!externDes.exists()) {
					externDes.mkdirs();
				}
				if (BackupTask.runCommand("/data/local/tmp/busybox cp -rf " + androData + "/* " + externSource) == null) {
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
			String zipStr = task.packageName.substring(task.packageName.lastIndexOf(".") + 1)
			        + DateFormats.currentTimestamp() + "_mobile.jbk";
			String packageTmp = StoragePaths.tmpPath + File.separator + task.packageName;
			String tmpZip = StoragePaths.tmpPath + File.separator + zipStr;

			compressor.compress(packageTmp, tmpZip);
			String tempDir = StoragePaths.tmpPath + File.separator + zipStr;
			String localFix = task.backupDir + zipStr;
			File temFile = new File(tempDir);
			File localFile = new File(localFix);

			if (!localFile.exists()) {
				if (localFile.isDirectory()) {
					localFile.mkdirs();
				} else {
					localFile.getParentFile().mkdirs();
				}
			}

			if (temFile.exists()) {
				temFile.renameTo(localFile);
			}

			Message message1 = new Message();
			message1.what = 10005;
			Bundle bundle = new Bundle();
			bundle.putString("file_path", localFix);
			bundle.putString("packageName", task.packageName);
			message1.setData(bundle);
			task.handler.sendMessage(message1);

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
