package com.solnevio.backupmanager.fragment;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	final HotGameHandler handler;

	RetryClickListener(HotGameHandler h) {
		this.handler = h;
	}

	/**
	 * Retries the sort mode in use when the load failed.
	 */
	public final void onClick(View v) {
		this.handler.fragment.loadList(HotBackupFragment.sortMode);
	}
}
