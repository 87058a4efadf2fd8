package com.solnevio.backupmanager.service;

import android.widget.Toast;

import com.solnevio.backupmanager.view.ToastHelper;

/**
 * Runnable that shows the "already the latest version" toast.
 */
final class LatestVersionToast
implements Runnable
{
	LatestVersionToast(UpdataSerivce service, String action)
	{
		this.service = service;
		this.action = action;
	}

	@Override
	public final void run()
	{
		// A null action suppresses the toast; the text shown is always fixed.
		if (this.action != null)
			ToastHelper.showToast(this.service, "已经是最新版！", Toast.LENGTH_SHORT);
	}

	private String action;
	private UpdataSerivce service;
}
