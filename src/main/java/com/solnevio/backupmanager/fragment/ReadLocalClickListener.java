/*
 * Retry-view button that shows a short toast and starts the local scan through the handler's owner
 * fragment.
 */
package com.solnevio.backupmanager.fragment;

import android.view.View;
import android.widget.Toast;

import com.solnevio.backupmanager.view.ToastHelper;

final class ReadLocalClickListener implements View.OnClickListener {
    final ControlHandler handler;

    ReadLocalClickListener(ControlHandler controlHandler) {
        handler = controlHandler;
    }

    @Override
    public final void onClick(View v) {
        ToastHelper.showToast(handler.owner.getActivity(), "读取本地数据", Toast.LENGTH_SHORT);
        handler.owner.scanLocalApps();
    }
}
