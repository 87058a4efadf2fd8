/*
 * Loads local backups for pkgName on a worker thread, builds one unchecked share item per record
 * labelled with its name, then posts 1 to ShareHandler.
 */
package com.solnevio.backupmanager.activity;

import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.model.ShareItem;

final class ShareLoaderThread extends Thread {
	
	final Activity_Share shareActivity;
	
	ShareLoaderThread(Activity_Share shareActivity) {
		
		this.shareActivity = shareActivity;
	}

	@Override
	public final void run() {
		
		super.run();
		try {
			
			shareActivity.backupItems = shareActivity.dataManager.listLocalBackups(shareActivity.pkgName);
			// Items are added in record order, so index i of shareItems matches index i of
			// backupItems.
			for (BackupRecord record : shareActivity.backupItems) {
				
				ShareItem item = new ShareItem();
				item.label = record.name;
				item.checked = false;
				shareActivity.shareItems.add(item);
			}
			shareActivity.handler.sendEmptyMessage(1);
		}
		catch (Exception e) {
			
			shareActivity.handler.sendEmptyMessage(2);
		}
	}

}
