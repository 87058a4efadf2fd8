package com.solnevio.backupmanager.archive;

import java.io.File;
import java.io.IOException;

public final class FileSizes {

    /**
     * Bytes of a file, or of every file under a folder; 0 when it does not exist.
     */
    public static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a file that is not a folder or cannot be read, and that
        // counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the folder with everything under it.
     */
    public static void deleteDir(String path) throws IOException {
        delete(new File(path));
    }

    private static void delete(File file) throws IOException {
        // Children go first, because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path already gone is not an error. The first failed delete throws and stops the rest.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}
