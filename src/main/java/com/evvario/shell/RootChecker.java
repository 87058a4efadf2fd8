package com.evvario.shell;

import java.io.File;

/**
 * Checks for an su binary and whether the user lets the app run it.
 */
public final class RootChecker {

    // su locations that may be missing from PATH
    private static final String[] extraDirs = {"/system/bin", "/system/xbin", "/sbin", "/su/bin"};

    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path != null) {
            String[] dirs = path.split(File.pathSeparator);
            for (int i = 0; i < dirs.length; i++) {
                // Empty PATH entries are skipped rather than tested as a path.
                if (dirs[i].length() > 0 && new File(dirs[i], "su").exists())
                    return true;
            }
        }
        // These are checked even when PATH already listed them.
        for (int i = 0; i < extraDirs.length; i++) {
            if (new File(extraDirs[i], "su").exists())
                return true;
        }
        return false;
    }

    /**
     * Runs "id" through su; a denied or failed request counts as no access.
     */
    public static boolean isAccessGiven() {
        try {
            ShellCommand id = new ShellCommand("id");
            RootUtil.execute(id);
            // When id runs as root it prints "uid=0". Any other uid means su ran without root.
            return id.toString().contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }
}
