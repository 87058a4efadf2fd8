/*
 * Builds the app's storage paths under the SD card root as string constants, plus per-package
 * paths for temporary data and external data, the Android data folder and the app's private data
 * directory.
 */
package com.solnevio.backupmanager.config;

import com.device.storage.SdCardUtil;

import java.io.File;

public final class StoragePaths {
	/**
	 * These constants are computed once when the class loads, so the root that SdCardUtil returns
	 * at that moment stays fixed for the whole process.
	 */
	public final static String localPath = SdCardUtil.getRootPath() + "/acmesoft/backupmanager" + File.separator + "local";
	public final static String updatePath = SdCardUtil.getRootPath() + "/acmesoft/backupmanager" + File.separator + "update";
	public final static String tmpPath = SdCardUtil.getRootPath() + "/acmesoft/backupmanager" + File.separator + "tmp";
	public final static String downloadPath = SdCardUtil.getRootPath() + "/acmesoft/backupmanager" + File.separator + "backup/download";
	private final static String androidDataRoot = SdCardUtil.getRootPath() + File.separator
	+ "android/data/";
	public static String getAndroidDataPath(String pkgName) {
		return androidDataRoot + pkgName;
	}

	public static String getDataPath(String pkgName) {
		// For package a.b this gives tmpPath/a.b/data; getExtPath gives the sibling ext folder.
		return tmpPath + File.separator + pkgName + "/data";
	}

	public static String getExtPath(String pkgName) {
		return tmpPath + File.separator + pkgName + "/ext";
	}

	public static String getDataDataPath(String pkgName) {
		return "/data/data/" + pkgName;
	}
}
