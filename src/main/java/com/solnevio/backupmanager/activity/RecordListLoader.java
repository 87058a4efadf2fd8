/*
 * Fetches one page of online backup records for the current app, appends them to canDownItems and
 * reports the result to DetailsHandler by message code.
 */
package com.solnevio.backupmanager.activity;

import java.util.ArrayList;
import java.util.List;

import com.solnevio.backupmanager.util.HttpUtil;
import com.solnevio.backupmanager.util.JsonParser;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class RecordListLoader extends Thread {
	
final Activity_Details detailsActivity;

	RecordListLoader(Activity_Details detailsActivity) {
		
		this.detailsActivity = detailsActivity;
	}

	@Override
	public final void run() {
		
		super.run();
		try {
			
			List<BasicNameValuePair> entries = new ArrayList<BasicNameValuePair>();
			entries.add(new BasicNameValuePair("pkgname", detailsActivity.appInfo.packageName));
			// The numeric versionCode is sent under the key vername.
			entries.add(new BasicNameValuePair("vername", String.valueOf(detailsActivity.appInfo.versionCode)));
			// pageIndex is only read here; DetailsHandler advances it on message 21.
			entries.add(new BasicNameValuePair("pi", detailsActivity.pageIndex + ""));
			String response = HttpUtil.request("http://api.backup.example/rc_getrclist.p", 
					entries, 
					HttpUtil.POST);
			JSONObject jsonObject = new JSONObject(response);
			// Code 200 means records were returned and -200 means none; any other code is treated
			// as a failure.
			switch (jsonObject.getInt("code")) {
			
			case 200:
				
				detailsActivity.canDownItems.addAll(JsonParser.parseRecords(response));
				detailsActivity.handler.sendEmptyMessage(21);
				// A 200 answer can still leave the list empty, so 22 follows 21 to show the empty
				// state.
				if (detailsActivity.canDownItems.size() == 0) {
					
					detailsActivity.handler.sendEmptyMessage(22);
				}
				break;
			case -200:
				
				detailsActivity.handler.sendEmptyMessage(22);
				break;
			default:
				
				detailsActivity.handler.sendEmptyMessage(23);
				break;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			detailsActivity.handler.sendEmptyMessage(23);
		}
	}

}
