/*
 * Marks an app as a game when its row's game button is tapped. It sets type 1, counts the
 * package's backups, reinserts the app into the shared app list, saves it to the store, refreshes
 * the list and records the package in preferences.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;

final class MarkGameListener implements View.OnClickListener {
    final GameControlAdapter adapter;
    final AppInfo game;

    MarkGameListener(GameControlAdapter adapter, AppInfo game) {
        this.adapter = adapter;
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        // This changes the shared entry found by package name, not the row's own AppInfo object.
        AppInfo appInfo = Application_Backup_Manager.findAppByPackage(this.game.packageName);
        appInfo.type = 1;
        appInfo.backupCount = this.adapter.backupDb.listBackupsByPackage(this.game.packageName).size();
        Application_Backup_Manager.removeApp(appInfo);
        Application_Backup_Manager.insertApp(appInfo);
        this.adapter.gameStore.updateGame(appInfo);
        this.adapter.notifyDataSetChanged();
        PrefsUtil.putString(this.adapter.context, "is_game", this.game.packageName);
    }
}
