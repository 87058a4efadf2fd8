/*
 * Handles only message 33603, sent by CacheClearThread after deletion. It ends the clear dialog's
 * loading state and shows a toast; other codes are ignored.
 */
package com.solnevio.backupmanager.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnevio.backupmanager.view.ToastHelper;

final class SettingsHandler extends Handler {
	final SettingsFragment fragment;

	SettingsHandler(SettingsFragment settingsFragment) {
		this.fragment = settingsFragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 33603:
			this.fragment.clearDialog.finishLoading();
			ToastHelper.showToast(this.fragment.getActivity(), "\u6e05\u7406\u6210\u529f\uff01", Toast.LENGTH_SHORT);
			break;
		}
	}
}
