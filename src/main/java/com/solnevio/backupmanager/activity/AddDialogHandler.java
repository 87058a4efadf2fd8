/*
 * Receives the signal from the installed-app scan on the UI thread, then either shows the filled
 * app list or an empty-state message.
 */
package com.solnevio.backupmanager.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

@SuppressLint("HandlerLeak")
final class AddDialogHandler extends Handler {

final Activity_Add_Dialog dialog;
	
	AddDialogHandler(Activity_Add_Dialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		switch (msg.what) {
		
		case 1:
			
			// Message 1 arrives only after the scan has finished adding to games, so this size is
			// the final count.
			if (dialog.games.size() > 0) {
				
				dialog.statusView.hide();
				dialog.listView.setVisibility(View.VISIBLE);
				dialog.adapter.notifyDataSetChanged();
			}
			else {
				
				dialog.statusView.showEmpty("不存在可添加的第三方应用！");
			}
			break;
		default:
			break;
		}
	}

}
