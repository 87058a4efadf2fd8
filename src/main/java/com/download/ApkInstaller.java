/*
 * Static helpers around external storage: checks that the SD card is mounted and writable, builds
 * folder paths ending in "/", takes a file name from a URL, copies or moves files, and hands an
 * APK to the system installer. The two folder getters create their folder as a side effect. No
 * state is shared, so each method stands alone.
 */
package com.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.device.storage.SdCardUtil;
import com.solnevio.backupmanager.config.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for the SD card, the download folders and apk install.
 */
public final class ApkInstaller {

	public static boolean isSdCardPresent() {
		// A card mounted read-only reports a different state, so it counts as absent here.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWritable() {
		File dir = Environment.getExternalStorageDirectory();
		return dir != null && dir.exists() && dir.canWrite();
	}

	public static boolean isReady() {
		return isSdCardPresent() && isSdCardWritable();
	}

	/**
	 * Ends with "/", so file names can be appended directly.
	 */
	public static String getDownloadDir() {
		String dir = StoragePaths.downloadPath + "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * The folder above the download folder, ending with "/".
	 */
	public static String getBackupDir() {
		String download = StoragePaths.downloadPath;
		// Cuts after the last slash, so "/sdcard/app/download" gives "/sdcard/app/"; a
		// downloadPath that ends in "/" gives itself back.
		String dir = download.substring(0, download.lastIndexOf('/') + 1);
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	public static String getExternalPath() {
		return SdCardUtil.getRootPath() + "/";
	}

	/**
	 * The last path segment of url, without query or fragment.
	 */
	public static String getApkFileName(String url) {
		if (url == null) {
			return null;
		}
		String name = url;
		int cut = name.indexOf('#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static boolean copyFile(String from, String to) {
		if (from == null || to == null) {
			return false;
		}
		File source = new File(from);
		// isFile is false both for a missing path and for a folder, so either one returns false.
		if (!source.isFile()) {
			return false;
		}
		File dest = new File(to);
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			// An existing dest is truncated here, and a copy that fails later leaves only the
			// bytes written so far.
			out = new FileOutputStream(dest);
			byte[] block = new byte[8192];
			int len;
			while ((len = in.read(block)) != -1) {
				out.write(block, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Each close has its own try, so a failing close of in still lets out be closed.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static boolean renameFile(String from, String to) {
		if (from == null || to == null) {
			return false;
		}
		File dest = new File(to);
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// renameTo signals failure by returning false rather than throwing.
		return new File(from).renameTo(dest);
	}

	public static void install(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Needed because context may be a non-Activity context, and such a context can start an
		// activity only in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
