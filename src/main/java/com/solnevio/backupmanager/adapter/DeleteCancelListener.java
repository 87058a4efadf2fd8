/*
 * Cancel button of the delete dialog: calls finishLoading on the adapter's shared confirm dialog,
 * reached through the DeleteClickListener that built this listener.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

final class DeleteCancelListener implements View.OnClickListener {
    final DeleteClickListener parent;

    DeleteCancelListener(DeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        this.parent.adapter.confirmDialog.finishLoading();
    }
}
