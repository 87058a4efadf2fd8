/*
 * When any broadcast arrives, rechecks availability with NetworkUtil and, only if the network is
 * usable at that moment, sends empty message 60321 to the Handler given at construction.
 */
package com.solnevio.backupmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solnevio.backupmanager.util.NetworkUtil;

/**
 *
 * 网络可用时向Handler发送消息60321
 */
public final class NetworkOkReceiver extends BroadcastReceiver {
	
	private Handler handler;
	
	public NetworkOkReceiver(Handler handler) {
		this.handler = handler;
	}
	
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The check is made here rather than relying on the broadcast alone, so a notice that
        // arrives after the connection dropped sends nothing.
        if (NetworkUtil.isNetworkAvailable(context)) {
        	handler.sendEmptyMessage(60321);
        }
    }
}
