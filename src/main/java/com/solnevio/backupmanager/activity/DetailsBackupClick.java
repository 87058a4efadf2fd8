/*
 * Starts a quick backup named after the current local time, with no name prompt.
 */
package com.solnevio.backupmanager.activity;

import android.annotation.SuppressLint;
import android.view.View;

import com.solnevio.backupmanager.model.BackupRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DetailsBackupClick implements View.OnClickListener {

	final Activity_Details detailsActivity;
	
	DetailsBackupClick(Activity_Details detailsActivity) {
		
		this.detailsActivity = detailsActivity;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public final void onClick(View v) {
		
		// A fresh record is made on each click; DetailsHandler fills in its path, package and
		// device fields when message 10005 reports success.
		detailsActivity.backupInfo = new BackupRecord();
		// 自动填入时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());
		detailsActivity.backupInfo.name = formatter.format(curDate);
		Activity_Details.backupWithRoot(detailsActivity);				
	}

}
