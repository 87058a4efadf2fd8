/*
 * Checks for an app update on the IntentService worker thread. It fetches a JSON reply over HTTP
 * and, when its code is 302, reads the first entry of "result" into an UpdateInfo. A versionCode
 * newer than the installed one opens ActUpdate with that info. Otherwise, or on any other code or
 * exception, a toast runnable is posted to the handler. Either way the "checkUpdate" preference is
 * then set to false.
 */
package com.solnevio.backupmanager.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.solnevio.backupmanager.activity.ActUpdate;
import com.solnevio.backupmanager.model.UpdateInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;
import com.solnevio.backupmanager.util.HttpUtil;

import org.json.JSONObject;

public class UpdataSerivce extends IntentService {

	/**
	 * Created in onCreate on the main thread, so posted toasts run there and not on the worker
	 * thread.
	 */
	private Handler handler;

	public UpdataSerivce() {
		super("backupmanager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			String url = "http://api.update.example/rc_examineUpdate.p";
			String strResult = HttpUtil.request(url, null, HttpUtil.GET);
			// Any code other than 302 counts as a network error; a reply that is not JSON throws
			// into the catch, which posts the same toast.
			switch (new JSONObject(strResult).optInt("code")) {
			case 302:
				UpdateInfo info = new UpdateInfo();
				JSONObject result = new JSONObject(strResult).getJSONArray(
						"result").getJSONObject(0);
				info.versionName = result.optString("verName", "");
				// verCode arrives as a string, so a non-numeric value throws NumberFormatException
				// and ends in the error toast.
				info.versionCode = Integer.parseInt(result.optString(
						"verCode", "0"));
				info.date = result.optString("upTime", "");
				// Turns literal backslash-n sequences in the text into real line breaks.
				info.description = result.optString("upInfo", "").replace("\\n", "\n");
				info.url = result.optString("url", "");
				info.size = result.optString("size", "0");
				int code = getCurrentVersionCode();
				// The comparison is strict, so an equal code counts as up to date. For example,
				// server 12 against installed 12 gives the latest-version toast.
				if (info.versionCode > code) {
					// 有更新
					Intent update = new Intent(this, ActUpdate.class);
					update.putExtra("update", info);
					// Starting an activity from a service context needs a new task.
					update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(update);
				} else {
					handler.post(new LatestVersionToast(this, action));
				}
				break;
			default:
				handler.post(new NetworkErrorToast(this, action));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new NetworkErrorToast(this, intent.getAction()));
		}
		// Runs after success and failure alike, because every exception is caught above.
		PrefsUtil.putBoolean(this, "checkUpdate", false);
	}
	
	/**
	 * Returns 0 when the package info can't be read, which makes any positive server code count as
	 * newer.
	 */
	private int getCurrentVersionCode() {
		int current = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			current = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return current;
	}
}
