/*
 * Confirm button of the delete dialog: puts the dialog into its loading state and starts a
 * DeleteThread, so the database work runs off the UI thread.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

final class DeleteConfirmListener implements View.OnClickListener {
    final DeleteClickListener parent;

    DeleteConfirmListener(DeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        this.parent.adapter.confirmDialog.showLoading();
        new DeleteThread(this).start();
    }
}
