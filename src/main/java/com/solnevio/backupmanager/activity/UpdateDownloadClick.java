/*
 * Starts downloading the update file to the path from getApkFile and reports progress through the
 * activity's handler.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

import com.download.DownloadThread;

import java.io.File;

final class UpdateDownloadClick implements View.OnClickListener {

	final ActUpdate updateActivity;
	
	UpdateDownloadClick(ActUpdate updateActivity) {
		
		this.updateActivity = updateActivity;
	}

	@Override
	public final void onClick(View v) {
		
		// Clicks are ignored while a download thread is still running, so only one runs at a time.
		if (updateActivity.downloader == null || !updateActivity.downloader.isAlive()) {
			
			File file = updateActivity.getApkFile(updateActivity.updateInfo.versionName);
			
			// A null file means there is no target path, and the click does nothing.
			if (file != null) {
				
				updateActivity.progressBar.setVisibility(View.VISIBLE);
				// Progress is reset so a new download does not start from the old value.
				updateActivity.progressBar.setProgress(0);
				updateActivity.downloader = new DownloadThread(
										updateActivity, 
										updateActivity.handler, 
										updateActivity.updateInfo.url, 
										file);
				updateActivity.downloader.start();
			}
		}
	}
}
