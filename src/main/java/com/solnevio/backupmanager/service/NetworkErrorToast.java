package com.solnevio.backupmanager.service;

import android.widget.Toast;

import com.solnevio.backupmanager.view.ToastHelper;

/**
 * Runnable that shows the toast for a failed update check.
 */
final class NetworkErrorToast
implements Runnable
{
	NetworkErrorToast(UpdataSerivce service, String action)
	{
		this.service = service;
		this.action = action;
	}

	@Override
	public final void run()
	{
		// A null action suppresses the toast; the text shown is always fixed.
		if (this.action != null)
			ToastHelper.showToast(this.service, "网络不给力，检查失败！", Toast.LENGTH_SHORT);
	}

	private String action;
	private UpdataSerivce service;
}
