// Stand-in for the device storage library: only the storage-root lookup that StoragePaths and
// ApkInstaller call.
package com.device.storage;

import android.os.Environment;

public final class SdCardUtil {

	/**
	 * Absolute path of the external storage root, e.g. /storage/emulated/0.
	 */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
