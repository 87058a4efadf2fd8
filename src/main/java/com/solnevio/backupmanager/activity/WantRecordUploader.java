/*
 * Posts a request for backup records of the current app, with device model and app details, then
 * tells DetailsHandler whether the request went through.
 */
package com.solnevio.backupmanager.activity;

import java.util.ArrayList;
import java.util.List;

import com.solnevio.backupmanager.util.HttpUtil;
import org.apache.http.message.BasicNameValuePair;

final class WantRecordUploader extends Thread {

	final DetailsWantClick clickListener;
	
	WantRecordUploader(DetailsWantClick clickListener) {
		
		this.clickListener = clickListener;
	}

	@Override
	public final void run() {

		super.run();
		List<BasicNameValuePair> entries = new ArrayList<BasicNameValuePair>();
		entries.add(new BasicNameValuePair("model", clickListener.handler.detailsActivity.deviceInfo.model));
		// The device field imei is sent under the key username.
		entries.add(new BasicNameValuePair("username", clickListener.handler.detailsActivity.deviceInfo.imei));
		entries.add(new BasicNameValuePair("gamename", clickListener.handler.detailsActivity.appInfo.appName));
		entries.add(new BasicNameValuePair("packname", clickListener.handler.detailsActivity.appInfo.packageName));
		entries.add(new BasicNameValuePair("vername", clickListener.handler.detailsActivity.appInfo.versionName));
		// versionCode goes out as a string under the key vercode.
		entries.add(new BasicNameValuePair("vercode", clickListener.handler.detailsActivity.appInfo.versionCode + ""));
		try {
			
			HttpUtil.request("http://api.backup.example/rc_wantsRecord.p", 
								entries, 
								HttpUtil.POST);
			// Success means only that the request did not throw; the response is not read.
			clickListener.handler.detailsActivity.handler.sendEmptyMessage(41);
		} 
		catch (Exception e) {
			
			// Any exception posts 42, so the progress dialog still closes.
			e.printStackTrace();
			clickListener.handler.detailsActivity.handler.sendEmptyMessage(42);
		}
	}
}
