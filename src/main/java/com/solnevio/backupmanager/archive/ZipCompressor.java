/*
 * Writes a file or a whole directory tree into a single zip archive. compress opens the output
 * through compressFile, and addEntry recurses through directories. Each directory gets an entry
 * ending in a slash, and each file gets an entry followed by its bytes. Entry names start with the
 * source's own name, so a directory source becomes the top folder of the archive. IOException is
 * rethrown unchecked from compress without being declared.
 */
package com.solnevio.backupmanager.archive;

import zip.archive.ZipArchiveEntry;
import zip.archive.ZipArchiveWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ZipCompressor {
    private static ZipCompressor instance = new ZipCompressor();

    private synchronized void compressFile(File srcFile, String destFile) throws IOException {
        ZipArchiveWriter os = new ZipArchiveWriter(new FileOutputStream(destFile));
        try {
            addEntry(srcFile, os, srcFile.getName());
        } finally {
            // The writer is closed in finally, so the output file is released even if adding an
            // entry fails.
            os.close();
        }
    }

    /**
     * A directory entry name ends in "/", e.g. "dir/". An empty directory still gets its entry.
     */
    private synchronized void addEntry(File srcFile, ZipArchiveWriter zos, String basePath) throws IOException {
        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            String pathName = "";
            // compressFile always passes the source name, so a directory docs gets the entry docs/
            // and its children get names like docs/a.txt.
            if (basePath.length() == 0) {
                pathName = "";
            } else {
                pathName = basePath + "/";
            }
            ZipArchiveEntry ze = new ZipArchiveEntry(pathName);
            zos.putNextEntry(ze);
            for (int i = 0; i < files.length; i++) {
                addEntry(files[i], zos, pathName + files[i].getName());
            }
        } else {
            if (basePath.length() > 0) {
                ZipArchiveEntry ze = new ZipArchiveEntry(basePath);
                zos.putNextEntry(ze);
            } else {
                ZipArchiveEntry ze = new ZipArchiveEntry(srcFile.getName());
                zos.putNextEntry(ze);
            }
            // The input stream is closed in finally after the copy, whether or not a read or write
            // fails.
            FileInputStream fis = new FileInputStream(srcFile);
            try {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                fis.close();
            }
        }
    }

    /**
     * compress file or directory
     *
     * @param source source path
     * @param target target path
     */
    public final synchronized void compress(String source, String target) {
        try {
            compressFile(new File(source), target);
        } catch (IOException e) {
            // sneakyThrow always throws, so this throw statement is never reached; it only ends
            // the branch.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
