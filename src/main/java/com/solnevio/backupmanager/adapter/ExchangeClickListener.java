package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.model.BackupInfo;
import com.solnevio.backupmanager.tasks.RestoreTask;

/**
 * Restore button handler. The two com.b.a.k checks must both pass, otherwise a tip message is
 * shown instead.
 */
final class ExchangeClickListener implements View.OnClickListener {
    final UserBackupAdapter adapter;
    final BackupInfo backup;

    ExchangeClickListener(UserBackupAdapter adapter, BackupInfo backup) {
        this.adapter = adapter;
        this.backup = backup;
    }

    @Override
    public final void onClick(View v) {
        if (com.b.a.k.e()) {
            if (com.b.a.k.d()) {
                // If a backup already exists for this package, the restore starts at once. If none
                // exists, the user is asked first through the option dialog.
                if (this.adapter.database.listBackupsByPackage(this.backup.packageName).size() > 0) {
                    this.adapter.progressDialog.show();
                    this.adapter.progressDialog.startLoading();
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
