/*
 * Holds the context, result handler and package for one app backup. It prepares the temp and local
 * storage folders and starts a BackupWorker thread that does the copying and archiving.
 */
package com.solnevio.backupmanager.tasks;

import android.content.Context;
import android.os.Handler;

import com.solnevio.backupmanager.config.StoragePaths;
import com.evvario.shell.RootUtil;

import java.io.File;
import java.util.List;

public final class BackupTask {

	public static String tmpDir = "/solnevio/backupmanager/tmp";
	public static String localDir = "/solnevio/backupmanager/local";

	final String packageName;

	String backupDir;

	Context context;

	Handler handler;

	public BackupTask(Context context, Handler handler, String packageName, String versionName) {
		super();

		this.context = context;
		this.handler = handler;
		this.packageName = packageName;

		// For package "com.x.app" and version "1.2" this is localPath + "/com.x.app#1.2/", which
		// receives the finished archive.
		this.backupDir = StoragePaths.localPath + File.separator + packageName + "#" + versionName + File.separator;

		File tmpdir = new File(StoragePaths.tmpPath);
		// A plain file sitting on the folder path is removed first so that mkdirs can create the
		// directory.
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

	public final void startBackup() {
		// A new worker starts only when none has run yet or the last one has finished.
		if (worker == null || !worker.isAlive()) {
			worker = new BackupWorker(this);
			worker.start();
		}
	}

	/**
	 * Returns null when the root command throws, and the workers treat null as a failed step.
	 */
	static List runCommand(final String command) {
		try {
			return RootUtil.execute(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
