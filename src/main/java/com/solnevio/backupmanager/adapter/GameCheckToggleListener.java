/*
 * Flips the checked flag on the row's AppInfo when its checkbox is clicked, so getView restores
 * the selection after the row is recycled.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.model.AppInfo;

final class GameCheckToggleListener implements View.OnClickListener {
    final GameControlAdapter adapter;
    final AppInfo game;

    GameCheckToggleListener(GameControlAdapter adapter, AppInfo game) {
        this.adapter = adapter;
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        this.game.checked = !this.game.checked;
    }
}
