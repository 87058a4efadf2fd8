package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.evvario.shell.RootChecker;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.tasks.RestoreTask;

/**
 * Restore button handler. Both root checks must pass, otherwise a tip message is
 * shown instead.
 */
final class ExchangeClickListener implements View.OnClickListener {
    final UserBackupAdapter adapter;
    final BackupRecord backup;

    ExchangeClickListener(UserBackupAdapter adapter, BackupRecord backup) {
        this.adapter = adapter;
        this.backup = backup;
    }

    @Override
    public final void onClick(View v) {
        // Each failed check shows its own tip, and tipDialog is shown before its message is set.
        if (RootChecker.isRootAvailable()) {
            if (RootChecker.isAccessGiven()) {
                // With at least one stored backup for this package, the restore starts at once
                // behind the progress dialog. With none, showExchangeDialog asks first and
                // ExchangeConfirmListener starts the restore.
                if (this.adapter.database.listBackupsByPackage(this.backup.packageName).size() > 0) {
                    this.adapter.progressDialog.show();
                    this.adapter.progressDialog.startLoading();
                    // The adapter's handler carries the outcome to ResultHandler.
                    new RestoreTask(this.adapter.context, this.adapter.handler, this.backup).startRestore();
                } else {
                    this.adapter.showExchangeDialog(this.backup);
                }
            } else {
                this.adapter.tipDialog.show();
                this.adapter.tipDialog.showMessage("没有授予root权限哦！");
            }
        } else {
            this.adapter.tipDialog.show();
            this.adapter.tipDialog.showMessage("亲，你的手机没root哦！");
        }
    }
}
