package com.solnevio.backupmanager.adapter;

/**
 * Removes the backup from the database and from the adapter's list. For type 1 it also lowers the
 * per-package backup count. The UI is updated later through the handler.
 */
final class DeleteThread extends Thread {
    final DeleteConfirmListener parent;

    DeleteThread(DeleteConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        super.run();
        try {
            this.parent.parent.adapter.database.deleteBackup(this.parent.parent.backup);
            this.parent.parent.adapter.backups.remove(this.parent.parent.backup);
            if (this.parent.parent.backup.type == 1) {
                this.parent.parent.adapter.fileHelper.decrementBackupCount(this.parent.parent.backup.packageName);
            }
        } catch (Exception e) {
            this.parent.parent.adapter.handler.sendEmptyMessage(10011);
        }
        this.parent.parent.adapter.handler.sendEmptyMessage(10010);
    }
}
