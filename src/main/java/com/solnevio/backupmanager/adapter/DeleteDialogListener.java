/*
 * Confirms the prompt opened by HotGameAdapter.showDeleteDialog. It sends the delete action with
 * the game's id to HotGameDownloadService and then closes the prompt.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Intent;
import android.view.View;

import com.solnevio.backupmanager.model.HotGameInfo;
import com.solnevio.backupmanager.service.HotGameDownloadService;

final class DeleteDialogListener implements View.OnClickListener {
    final HotGameAdapter adapter;
    final HotGameInfo game;

    DeleteDialogListener(HotGameAdapter adapter, HotGameInfo game) {
        this.adapter = adapter;
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.adapter.context, HotGameDownloadService.class);
        intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_DELETE");
        intent.putExtra("id", this.game.id);
        this.adapter.context.startService(intent);
        // This listener does not call notifyDataSetChanged itself, unlike the missing-file confirm
        // path.
        this.adapter.messageDialog.dismiss();
    }
}
