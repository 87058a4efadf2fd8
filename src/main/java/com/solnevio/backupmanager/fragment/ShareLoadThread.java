package com.solnevio.backupmanager.fragment;

final class ShareLoadThread extends Thread {
	final ShareFragment fragment;

	ShareLoadThread(ShareFragment f) {
		this.fragment = f;
	}

	public final void run() {
		super.run();
		try {
			// Appends to the list the adapter shows, from this background thread; refresh clears
			// it first.
			this.fragment.items.addAll(this.fragment.loader.getRecentBackupGames(this.fragment.packageManager));
			if (this.fragment.items.size() > 0) {
				this.fragment.handler.sendEmptyMessage(1);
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
