package com.solnevio.backupmanager.util;

import android.content.Context;

import java.io.File;

public final class FileUtil {

    public static boolean fileExists(Context context, String path) {
        return path != null && new File(path).exists();
    }

    /**
     * True when the folder of path exists, or can be made, and can be written, so a download to
     * path can go on.
     */
    public static boolean checkPathAccess(Context context, String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path).getParentFile();
        // mkdirs() runs only when the folder is missing; a path with no parent, such as a bare
        // file name, gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
