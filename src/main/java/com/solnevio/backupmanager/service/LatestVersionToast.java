package com.solnevio.backupmanager.service;

import com.solnevio.backupmanager.view.ToastHelper;

/**
 * Runnable that shows the "already the latest version" toast.
 */
final class LatestVersionToast
implements Runnable
{
	LatestVersionToast(UpdataSerivce paramUpdataSerivce, String paramString)
	{
		this.service = paramUpdataSerivce;
		this.message = paramString;
	}

	@Override
	public final void run()
	{
		// A null message suppresses the toast; the text shown is always fixed.
		if (this.message != null)
			ToastHelper.showToast(this.service, "已经是最新版！", 0);
	}

	private String message;
	private UpdataSerivce service;
}
