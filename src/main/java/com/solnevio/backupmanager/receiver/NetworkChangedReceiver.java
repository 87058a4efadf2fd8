/*
 * On each broadcast, reads the Wi-Fi and mobile connection states from ConnectivityManager. It
 * sends ACTION_NET_IS_OK when Wi-Fi is connected, or when Wi-Fi is reported but not connected and
 * mobile is connected.
 */
package com.solnevio.backupmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态变化时，如果WIFI或移动网络已连接，则发送 ACTION_NET_IS_OK 广播
 */

public class NetworkChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a given radio returns null NetworkInfo, so that state stays null and
		// every check on it below fails.
		NetworkInfo.State wifiStatus = wifiInfo != null ? wifiInfo.getState() : null;
		NetworkInfo.State mobileStatus = mobileInfo != null ? mobileInfo.getState() : null;
				
		// 只有移动网络已连接
		if (wifiStatus != null && mobileStatus != null && 
				NetworkInfo.State.CONNECTED != wifiStatus && 
				NetworkInfo.State.CONNECTED == mobileStatus) {
			Intent netOkIntent = new Intent("com.solnevio.backupmanager.ACTION_NET_IS_OK");
			context.sendBroadcast(netOkIntent);
		}
		// WIFI已连接
		if (wifiStatus != null &&  NetworkInfo.State.CONNECTED == wifiStatus) {
			Intent netOkIntent = new Intent("com.solnevio.backupmanager.ACTION_NET_IS_OK");
			context.sendBroadcast(netOkIntent);
		}
	}
}
