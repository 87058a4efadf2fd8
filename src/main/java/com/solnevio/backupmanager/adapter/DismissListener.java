/*
 * Cancel button of the replace notice dialog: dismisses whichever dialog optionDialog refers to
 * when clicked.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

final class DismissListener implements View.OnClickListener {
    final UserBackupAdapter adapter;

    DismissListener(UserBackupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.optionDialog.dismiss();
    }
}
