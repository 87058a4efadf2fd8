/*
 * Applies ShareLoadThread's result. Code 1 carries the loaded games in obj and replaces items with
 * them. Code 2, sent when no games were found or loading threw, and any other code hide the list
 * and show the same empty-state message.
 */
package com.solnevio.backupmanager.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

final class ShareHandler extends Handler {
	final ShareFragment fragment;

	ShareHandler(ShareFragment f) {
		this.fragment = f;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Clearing first stops repeated loads from duplicating rows.
			this.fragment.items.clear();
			this.fragment.items.addAll((ArrayList) msg.obj);
			this.fragment.listView.setVisibility(View.VISIBLE);
			this.fragment.statusView.hide();
			this.fragment.adapter.notifyDataSetChanged();
			break;
		case 2:
			this.fragment.listView.setVisibility(View.GONE);
			this.fragment.statusView.showEmpty("\u6682\u65e0\u5b58\u6863\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u5907\u4efd\u83b7\u5f97\u4e2a\u4eba\u5b58\u6863\uff0c\u5e76\u5206\u4eab\u5b58\u6863");
			break;
		default:
			this.fragment.listView.setVisibility(View.GONE);
			this.fragment.statusView.showEmpty("\u6682\u65e0\u5b58\u6863\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u5907\u4efd\u83b7\u5f97\u4e2a\u4eba\u5b58\u6863\uff0c\u5e76\u5206\u4eab\u5b58\u6863");
			break;
		}
	}
}
