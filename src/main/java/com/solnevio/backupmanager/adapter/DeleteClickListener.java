/*
 * Delete button handler for one backup row. It sets the shared confirm dialog's question and fresh
 * cancel and confirm listeners, which reach the adapter and the backup through this object, then
 * shows the dialog.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.model.BackupRecord;

final class DeleteClickListener implements View.OnClickListener {
    final UserBackupAdapter adapter;
    final BackupRecord backup;

    DeleteClickListener(UserBackupAdapter adapter, BackupRecord backup) {
        this.adapter = adapter;
        this.backup = backup;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.confirmDialog.setMessage("确定删除吗？");
        this.adapter.confirmDialog.setButtonListeners(new DeleteCancelListener(this), new DeleteConfirmListener(this));
        this.adapter.confirmDialog.show();
    }
}
