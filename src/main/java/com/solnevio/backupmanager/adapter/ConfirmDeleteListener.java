/*
 * Handles the confirm button of the missing-file dialog: it sends a delete intent with the game's
 * id to HotGameDownloadService, refreshes the list, then closes the dialog.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Intent;
import android.view.View;

import com.solnevio.backupmanager.service.HotGameDownloadService;

final class ConfirmDeleteListener implements View.OnClickListener {
    final HotGameButtonListener listener;

    ConfirmDeleteListener(HotGameButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // The adapter and game are reached through the HotGameButtonListener that opened this
        // dialog.
        Intent intent = new Intent(this.listener.adapter.context, HotGameDownloadService.class);
        intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_DELETE");
        intent.putExtra("id", this.listener.game.id);
        this.listener.adapter.context.startService(intent);
        this.listener.adapter.notifyDataSetChanged();
        // HotGameButtonListener stored this dialog on the adapter just before showing it, so this
        // dismisses that same instance.
        this.listener.adapter.confirmDialog.dismiss();
    }
}
