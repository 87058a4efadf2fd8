package com.solnevio.backupmanager.adapter;

/**
 * Removes the backup from the database. For type 1 it also lowers the per-package backup count.
 * The handler then removes it from the adapter's list on the UI thread.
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
            if (this.parent.parent.backup.type == 1) {
                this.parent.parent.adapter.gameStore.decrementBackupCount(this.parent.parent.backup.packageName);
            }
        } catch (Exception e) {
            this.parent.parent.adapter.handler.sendEmptyMessage(10011);
            return;
        }
        this.parent.parent.adapter.handler.obtainMessage(10010, this.parent.parent.backup).sendToTarget();
    }
}
