/*
 * Closes the adapter's current message dialog when its cancel button is tapped, without sending
 * anything to the download service.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
    final HotGameAdapter adapter;

    CancelDialogListener(HotGameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.messageDialog.dismiss();
    }
}
