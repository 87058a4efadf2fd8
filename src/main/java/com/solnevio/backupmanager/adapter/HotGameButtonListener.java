/*
 * Maps a tap on a hot-game row's action button to an action chosen by the game's status at tap
 * time. Statuses 0, 1, 2 and 5 send start, pause or continue intents with the game id to
 * HotGameDownloadService. Status 3 sends an install intent if the file exists, and otherwise shows
 * the missing-file dialog. Status 4 opens Activity_Details for the package.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Intent;
import android.view.View;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.activity.Activity_Details;
import com.solnevio.backupmanager.model.HotGameInfo;
import com.solnevio.backupmanager.service.HotGameDownloadService;
import com.solnevio.backupmanager.util.FileUtil;
import com.solnevio.backupmanager.util.NotifyUtil;
import com.solnevio.backupmanager.view.NoSuchFileDialog;

import java.io.File;

final class HotGameButtonListener implements View.OnClickListener {
    final HotGameAdapter adapter;
    final HotGameInfo game;

    HotGameButtonListener(HotGameAdapter adapter, HotGameInfo game) {
        this.adapter = adapter;
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        // One intent object serves every service action; each case sets only the action and the id
        // extra.
        Intent intent = new Intent(this.adapter.context, HotGameDownloadService.class);
        switch (this.game.status) {
            case 0:
                // For status 0, a notification is posted and the game is passed to
                // addShareIfAbsent before the start intent is sent.
                NotifyUtil.showNotification(this.adapter.context, 3, this.game.id, 2);
                Application_Backup_Manager.addShareIfAbsent(this.game);

                intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_START");
                intent.putExtra("id", this.game.id);
                this.adapter.context.startService(intent);

                break;
            case 1:
                intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_PAUSE");
                intent.putExtra("id", this.game.id);
                this.adapter.context.startService(intent);
                break;
            case 2:
                intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_CONTINUE");
                intent.putExtra("id", this.game.id);
                this.adapter.context.startService(intent);
                break;
            case 3:
                // The file is checked at tap time rather than at bind time. A missing file leads
                // to the dialog whose confirm button sends a delete intent.
                if (new File(this.game.filePath).exists()) {
                    intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_INSTALL");
                    intent.putExtra("id", this.game.id);
                    this.adapter.context.startService(intent);
                } else {
                    // The dialog is stored on the adapter so ConfirmDeleteListener, which receives
                    // this listener, can dismiss it.
                    this.adapter.confirmDialog = new NoSuchFileDialog(this.adapter.context);
                    this.adapter.confirmDialog.setConfirmListener(new ConfirmDeleteListener(this));
                    this.adapter.confirmDialog.show();
                }
                break;
            case 4:
                Intent detailsIntent = new Intent(this.adapter.context, Activity_Details.class);
                detailsIntent.putExtra("pkgname", this.game.packageName);
                this.adapter.context.startActivity(detailsIntent);
                break;
            case 5:
                // Unlike status 2, status 5 continues only when FileUtil.checkPathAccess accepts
                // the file path; otherwise the tap does nothing.
                if (FileUtil.checkPathAccess(this.adapter.context, this.game.filePath)) {
                    intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_CONTINUE");
                    intent.putExtra("id", this.game.id);
                    this.adapter.context.startService(intent);
                }
                break;
            // Any other status sends nothing, so the intent built above is dropped.
            default:
        }
    }
}
