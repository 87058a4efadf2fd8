/*
 * Cancel button of the clear-downloads dialog: it only ends the dialog's loading state and deletes
 * nothing.
 */
package com.solnevio.backupmanager.fragment;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    CancelClickListener(SettingsFragment f) {
        this.fragment = f;
    }

    public final void onClick(View v) {
        this.fragment.clearDialog.finishLoading();
    }
}
