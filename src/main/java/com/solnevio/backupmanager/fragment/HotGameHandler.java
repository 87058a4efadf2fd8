/*
 * Turns HotGameLoader's result codes into list-screen updates. Code 22 shows an empty state and
 * hides the list. Code 23 shows a network error with a retry button. Code 21 sends the init action
 * to HotGameDownloadService and shows the refreshed list.
 */
package com.solnevio.backupmanager.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solnevio.backupmanager.service.HotGameDownloadService;

final class HotGameHandler extends Handler {
	final HotBackupFragment fragment;

	HotGameHandler(HotBackupFragment fromFragment) {
		super();
		this.fragment = fromFragment;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 22:
			this.fragment.statusView.showEmpty("\u5217\u8868\u4e3a\u7a7a- -\uff01");
			this.fragment.listView.setVisibility(View.GONE);
			break;
		case 23:
			// The retry listener reloads using the fragment's static sortMode.
			this.fragment.statusView.showNetworkError(new RetryClickListener(this));
			break;
		case 21:
            Intent downloadInitIntent = new Intent(this.fragment.getActivity(), HotGameDownloadService.class);
            downloadInitIntent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_INIT");
            this.fragment.getActivity().startService(downloadInitIntent);

			// The lists were already filled by the loader, so this step only swaps the status view
			// for the list and redraws.
			this.fragment.statusView.hide();
			this.fragment.listView.setVisibility(View.VISIBLE);
			this.fragment.listAdapter.notifyDataSetChanged();
			break;
		case 60321:
			// It loads only when nothing is shown yet, so an existing list is not fetched again.
			// The service start below runs either way.
			if (this.fragment.shownList.size() <= 0) {
				this.fragment.loadList(HotBackupFragment.sortMode);
			}
			Intent intent = new Intent(this.fragment.getActivity(), HotGameDownloadService.class);
			intent.setAction("com.solnevio.backupmanager.service.ACTION_HOT_DOWNLOAD_STARTERORR");
			this.fragment.getActivity().startService(intent);
			break;
		case 9001:
			// This only redraws and leaves the list contents unchanged.
			this.fragment.listAdapter.notifyDataSetChanged();
		}
	}
}
