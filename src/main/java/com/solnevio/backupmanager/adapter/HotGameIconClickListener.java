/*
 * Opens the adapter's delete dialog when a hot-game row's icon area is tapped, and ignores the tap
 * for status 0 and 4.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.model.HotGameInfo;

final class HotGameIconClickListener implements View.OnClickListener {
    final HotGameAdapter adapter;
    final HotGameInfo game;

    HotGameIconClickListener(HotGameAdapter adapter, HotGameInfo game) {
        this.adapter = adapter;
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        if (this.game.status != 0 && this.game.status != 4) {
            this.adapter.showDeleteDialog(this.game);
        }
    }
}
