/*
 * Retry-view button that reruns refreshList, which again picks the cloud or local scan by network
 * state.
 */
package com.solnevio.backupmanager.fragment;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final ControlHandler handler;

    RefreshClickListener(ControlHandler controlHandler) {
        this.handler = controlHandler;
    }

    @Override
    public final void onClick(View v) {
        handler.owner.refreshList();
    }
}
