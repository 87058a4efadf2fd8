/*
 * Restores one backup archive into an app's storage off the main thread. It copies the archive
 * into the temp folder and unzips it. For records whose type is not 1, it reads a transcoded
 * config for the key and record path, checks the path and renames the unpacked files with
 * moveTree. It then copies the data part into the app's private folder, gives it to that folder's
 * owner, copies the ext part out and clears the temp folder. The handler gets 10003 when the
 * installer is not ready, 10002 on a failed copy or config step, and 10001 when done.
 */
package com.solnevio.backupmanager.tasks;

import android.content.Context;

import com.download.ApkInstaller;
import com.solnevio.backupmanager.config.StoragePaths;
import com.solnevio.backupmanager.archive.FileUtils;
import com.evvario.shell.RootUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

final class RestoreWorker extends Thread {

	final RestoreTask task;

	RestoreWorker(final RestoreTask task) {
		super();

		this.task = task;
	}

	@Override
	public final void run() {
		installBusybox(task.context);

		if (!ApkInstaller.isReady()) {
			task.handler.sendEmptyMessage(10003);
		} else {
			// Only this copy's result is checked, and unzip -o overwrites files left from earlier
			// runs.
			if (RestoreTask.runCommand("/data/local/tmp/busybox cp " + shellQuote(task.record.filePath) + " " + StoragePaths.tmpPath) == null) {
				task.handler.sendEmptyMessage(10002);
				return;
			}
			RestoreTask.runCommand("/data/local/tmp/busybox unzip -o " + shellQuote(StoragePaths.tmpPath + File.separator
			        + task.record.fileName) + " -d " + StoragePaths.tmpPath);

			String key = "";

			try {
				if (task.record.type != 1) {
					// These records are looked up under a folder named after the archive file
					// without its extension, so "app1_mobile.jbk" gives "app1_mobile".
					String prefix = task.record.fileName.substring(0, task.record.fileName.lastIndexOf("."));
					String path = StoragePaths.tmpPath + File.separator + prefix + File.separator;

					String configPath = path + "solnevio_config.properties";
					String decodedConfigPath = path + "solnevio_config.properties.decode";

					FileUtils.transcodeFile(new File(configPath), new File(decodedConfigPath));

					Properties props = new Properties();

					FileInputStream fis = new FileInputStream(new File(decodedConfigPath));

					props.load(fis);

					// A missing key or record_path makes get return null, so toString throws and
					// the restore ends with 10002.
					key = props.get("key").toString();
					task.recordPath = props.get("record_path").toString();
					fis.close();
					// the save's external files go under the record path, which must stay inside the storage
					String root = new File(ApkInstaller.getExternalPath()).getCanonicalPath() + File.separator;
					// For example, a record_path of "../../x" resolves above root and is rejected.
					if (!(new File(root + task.recordPath).getCanonicalPath() + File.separator).startsWith(root)) {
						throw new IOException("record_path outside the storage: " + task.recordPath);
					}

					// The config files are deleted before moveTree so that their names are not put
					// through decryption.
					RootUtil.execute("/data/local/tmp/busybox rm -r " + shellQuote(configPath));
					RootUtil.execute("/data/local/tmp/busybox rm -r " + shellQuote(decodedConfigPath));

					RestoreTask.moveTree(path, path, key);
				}
			} catch (Exception e) {
				task.handler.sendEmptyMessage(10002);
				e.printStackTrace();
				return;
			}

			RestoreTask.runCommand("mount -o remount rw /data ");

			if (task.record.type == 1) {
				// Type 1 archives unpack straight into tmpPath/packageName, with no prefix folder
				// and no renaming.
				RestoreTask.runCommand("/data/local/tmp/busybox cp -rf " + StoragePaths.tmpPath + File.separator
				        + task.record.packageName + File.separator + "data/* "
				        + StoragePaths.getDataDataPath(task.record.packageName));

				// the restored files go to the owner of the app's data folder, the app itself
				RestoreTask.runCommand("/data/local/tmp/busybox chown -R $(/data/local/tmp/busybox stat -c %u:%g "
				        + StoragePaths.getDataDataPath(task.record.packageName) + ") "
				        + StoragePaths.getDataDataPath(task.record.packageName) + "/* ");
			} else {
				RestoreTask.runCommand("/data/local/tmp/busybox cp -rf "
				        + shellQuote(StoragePaths.tmpPath
				        + File.separator
				        + task.record.fileName.substring(0, task.record.fileName.lastIndexOf("."))
				        + File.separator
				        + task.record.packageName
				        + File.separator)
				        + "data/* "
				        + StoragePaths.getDataDataPath(task.record.packageName));

				// the restored files go to the owner of the app's data folder, the app itself
				RestoreTask.runCommand("/data/local/tmp/busybox chown -R $(/data/local/tmp/busybox stat -c %u:%g "
				        + StoragePaths.getDataDataPath(task.record.packageName) + ") "
				        + StoragePaths.getDataDataPath(task.record.packageName) + "/* ");

			}

			if (task.record.type == 1) {
				RestoreTask.runCommand("/data/local/tmp/busybox cp -rf " + StoragePaths.tmpPath + File.separator
				        + task.record.packageName + File.separator + "ext/* "
				        + StoragePaths.getAndroidDataPath(task.record.packageName));
			} else {
				// Record paths under the app data folders, in any of these spellings, go to the
				// app's Android data path instead of under external storage.
				if (task.recordPath.startsWith("/data/data") || task.recordPath.startsWith("data/data")
				        || task.recordPath.startsWith("/android/data") || task.recordPath.startsWith("android/data")
				        || task.recordPath.startsWith("/Android/data") || task.recordPath.startsWith("Android/data")) {
					RestoreTask.runCommand("/data/local/tmp/busybox cp -rf "
					        + shellQuote(StoragePaths.tmpPath
					        + File.separator
					        + task.record.fileName.substring(0, task.record.fileName.lastIndexOf("."))
					        + File.separator
					        + task.record.packageName
					        + File.separator)
					        + "ext/* "
					        + StoragePaths.getAndroidDataPath(task.record.packageName));
				} else {
					// Any other record path is appended to the external path, so "Games/save"
					// becomes getExternalPath() + "Games/save".
					File file = new File(ApkInstaller.getExternalPath() + task.recordPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					RestoreTask.runCommand("/data/local/tmp/busybox cp -rf "
					        + shellQuote(StoragePaths.tmpPath
					        + File.separator
					        + task.record.fileName.substring(0, task.record.fileName.lastIndexOf("."))
					        + File.separator
					        + task.record.packageName
					        + File.separator)
					        + "ext/* "
					        + shellQuote(ApkInstaller.getExternalPath()
					        + task.recordPath));
				}
			}

			String command = "/data/local/tmp/busybox rm -r " + StoragePaths.tmpPath + "/*";

			try {
				RootUtil.execute(command);
			} catch (Exception e) {
				e.printStackTrace();
			}

			task.handler.sendEmptyMessage(10001);
		}
	}

	// installs the bundled busybox binary into /data/local/tmp; backups need it too
	static void installBusybox(Context context) {
		try {
			// The folder is opened for writing first so that this process can create the binary
			// there.
			RootUtil.execute("chmod 777 /data/local/tmp/");
			BufferedInputStream is = new BufferedInputStream(context.getResources().getAssets().open("busybox"));
			File file = new File("/data/local/tmp/busybox");
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			int len = -1;
			// Copies the asset in 5 KB chunks, and the chmod after it lets the shell execute the
			// binary. Any exception is only logged.
			byte[] buffer = new byte[5 * 1024];
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}

			os.flush();
			is.close();
			os.close();
			RootUtil.execute("chmod 777 /data/local/tmp/busybox");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'', so it's becomes
	 * 'it'\''s' and the shell takes the value literally.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

}
