package com.solnevio.backupmanager.fragment;

import java.util.ArrayList;

final class ShareLoadThread extends Thread {
	final ShareFragment fragment;

	ShareLoadThread(ShareFragment f) {
		this.fragment = f;
	}

	public final void run() {
		super.run();
		try {
			// Loads here; the handler puts the rows into the list the adapter shows, on the UI thread.
			ArrayList games = this.fragment.loader.getBackedUpGames(this.fragment.packageManager);
			if (games.size() > 0) {
				this.fragment.handler.obtainMessage(1, games).sendToTarget();
			} else {
				this.fragment.handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed load is shown as the empty state, not as an error.
			this.fragment.handler.sendEmptyMessage(2);
		}
	}
}
