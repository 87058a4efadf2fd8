/*
 * Deletes the APK download directory on a background thread, then posts message 33603 to the
 * settings fragment's handler so the clear dialog can finish.
 */
package com.solnevio.backupmanager.fragment;

import com.download.ApkInstaller;
import com.solnevio.backupmanager.archive.FileSizes;

import java.io.IOException;

final class CacheClearThread extends Thread {
    final SettingsFragment fragment;

    CacheClearThread(SettingsFragment f) {
        this.fragment = f;
    }

    public final void run() {
        super.run();
        try {
            FileSizes.deleteDir(ApkInstaller.getDownloadDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs after an IOException too, so the dialog still leaves its loading state.
        this.fragment.handler.sendEmptyMessage(33603);
    }
}
