package com.solnevio.backupmanager.service;

import com.solnevio.backupmanager.view.ToastHelper;

/**
 * Runnable that shows the toast for a failed update check.
 */
final class NetworkErrorToast
implements Runnable
{
	NetworkErrorToast(UpdataSerivce paramUpdataSerivce, String paramString)
	{
		this.service = paramUpdataSerivce;
		this.message = paramString;
	}

	@Override
	public final void run()
	{
		// A null message suppresses the toast; the text shown is always fixed.
		if (this.message != null)
			ToastHelper.showToast(this.service, "网络不给力，检查失败！", 0);
	}

	private String message;
	private UpdataSerivce service;
}
