package com.solnevio.backupmanager.fragment;

import android.view.View;

/**
 * The hot list's foot view: reloads the list of the current sort.
 */
final class HotFooterClickListener implements View.OnClickListener {
    final HotBackupFragment fragment;

    HotFooterClickListener(HotBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Reads the static sortMode at click time, so the reload uses whichever sort is current
        // then.
        this.fragment.loadList(HotBackupFragment.sortMode);
    }
}
