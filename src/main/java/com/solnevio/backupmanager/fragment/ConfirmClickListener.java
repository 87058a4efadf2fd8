/*
 * Confirm button of the clear-downloads dialog, which starts deletion only when the directory
 * holds data.
 */
package com.solnevio.backupmanager.fragment;

import android.view.View;

import com.solnevio.backupmanager.archive.FileSizes;

import java.io.File;

final class ConfirmClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final File cacheDir;

    ConfirmClickListener(SettingsFragment f, File d) {
        this.fragment = f;
        this.cacheDir = d;
    }

    public final void onClick(View v) {
        // The size is read again when the button is tapped. A size of zero skips the thread and
        // just ends the dialog's loading state.
        if (FileSizes.getSize(this.cacheDir) > 0) {
            this.fragment.clearDialog.showLoading();
            new CacheClearThread(this.fragment).start();
            return;
        }
        this.fragment.clearDialog.finishLoading();
    }
}
