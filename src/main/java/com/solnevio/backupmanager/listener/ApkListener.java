/*
 * Turns package added, install and removed broadcasts into start requests for ServiceDB. Each
 * request carries the same action, plus the package name taken from the broadcast's data string
 * under the "pkg" extra.
 */
package com.solnevio.backupmanager.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApkListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;
		try {
			action = intent.getAction();
		} catch (Exception e) {
			
		}
		if (action != null) {
			if (action.equals(Intent.ACTION_PACKAGE_ADDED) || 
					action.equals(Intent.ACTION_PACKAGE_INSTALL)) {
				// Package broadcasts carry a "package:" data URI, so dropping the first 8
				// characters leaves the bare name. For example, "package:a.b.c" becomes "a.b.c".
				String pkgStr = intent.getDataString().substring(8);
				Intent intentService = new Intent(context, ServiceDB.class);
				intentService.setAction(action);
				intentService.putExtra("pkg", pkgStr);
				context.startService(intentService);
				
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String pkgStr = intent.getDataString().substring(8);
				Intent intentService = new Intent(context, ServiceDB.class);
				intentService.setAction(action);
				intentService.putExtra("pkg", pkgStr);
				context.startService(intentService);
			}
		}
	}
}
