/*
 * Confirm button of the replace notice: dismisses that dialog, shows the progress dialog and
 * starts a RestoreTask for the backup, which reports through the adapter's handler to
 * ResultHandler.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.tasks.RestoreTask;

final class ExchangeConfirmListener implements View.OnClickListener {
    final UserBackupAdapter adapter;
    final BackupRecord backup;

    ExchangeConfirmListener(UserBackupAdapter adapter, BackupRecord backup) {
        this.adapter = adapter;
        this.backup = backup;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.optionDialog.dismiss();
        this.adapter.progressDialog.show();
        new RestoreTask(this.adapter.context, this.adapter.handler, this.backup).startRestore();
    }
}
