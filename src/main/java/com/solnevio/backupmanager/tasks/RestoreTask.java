/*
 * Holds one restore job: the context, the result handler, the backup record, and the record path
 * that RestoreWorker later reads from the archive's config. The constructor prepares the temp and
 * local folders as BackupTask does. startRestore launches a RestoreWorker, and moveTree gives the
 * unpacked files their decrypted names.
 */
package com.solnevio.backupmanager.tasks;

import android.content.Context;
import android.os.Handler;

import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.config.StoragePaths;
import com.solnevio.backupmanager.crypto.CipherUtil;
import com.evvario.shell.RootUtil;

import java.io.File;
import java.util.List;

public final class RestoreTask {

	final Context context;

	final Handler handler;

	final BackupRecord record;

	String recordPath;

	public RestoreTask(Context context, Handler handler, BackupRecord record) {
		super();
		this.context = context;
		this.handler = handler;
		this.record = record;

		// Writes into the caller's record, so "/sdcard/b/app1_mobile.jbk" gives the file name
		// "app1_mobile.jbk", which the worker uses to find the copied archive.
		this.record.fileName = record.filePath.substring(record.filePath.lastIndexOf("/") + 1);

		File tmpdir = new File(StoragePaths.tmpPath);
		if (tmpdir.isFile()) {
			tmpdir.delete();
		}

		if (!tmpdir.exists()) {
			tmpdir.mkdirs();
		}

		File localdir = new File(StoragePaths.localPath);
		if (localdir.isFile()) {
			localdir.delete();
		}

		if (!localdir.exists()) {
			localdir.mkdirs();
		}
	}

	private Thread worker;

	static List runCommand(final String command) {
		try {
			return RootUtil.execute(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// renames src to des, then recursively renames every child to its decrypted name
	public static void moveTree(String src, String des, String key) {
		File source = new File(src);
		File dest = new File(des);

		source.renameTo(dest);

		if (dest.isDirectory()) {
			File[] children = dest.listFiles();
			// A child whose name fails to decrypt is renamed to "err". Folders are renamed before
			// their contents, so the recursion lists the folder under its new name.
			for (File child : children) {
				String sourcePath = child.getAbsolutePath();
				String destFileName = child.getName();
				String destFilePath = child.getParentFile().getAbsolutePath() + File.separator
				        + CipherUtil.decryptDes(key, destFileName);
				moveTree(sourcePath, destFilePath, key);
			}
		}
	}

	public final void startRestore() {
		if (worker == null || !worker.isAlive()) {
			worker = new RestoreWorker(this);
			worker.start();
		}
	}

}
