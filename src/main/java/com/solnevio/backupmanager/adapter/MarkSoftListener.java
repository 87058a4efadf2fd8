/*
 * Marks an app as non-game when its row's app button is tapped. It removes the app from the shared
 * app list, saves it with type 3, refreshes the list and stores the package under the is_soft
 * preference.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;

final class MarkSoftListener implements View.OnClickListener {
    final GameControlAdapter adapter;
    final AppInfo game;

    MarkSoftListener(GameControlAdapter adapter, AppInfo game) {
        this.adapter = adapter;
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        AppInfo appInfo = Application_Backup_Manager.findAppByPackage(this.game.packageName);
        // Unlike MarkGameListener, the app is not inserted back after removal.
        Application_Backup_Manager.removeApp(appInfo);
        appInfo.type = 3;
        this.adapter.gameStore.updateGame(appInfo);
        this.adapter.notifyDataSetChanged();
        PrefsUtil.putString(this.adapter.context, "is_soft", this.game.packageName);
    }
}
