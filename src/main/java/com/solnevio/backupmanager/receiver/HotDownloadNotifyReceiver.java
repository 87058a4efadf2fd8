/*
 * Relays the hot-download status broadcast to the Handler given at construction as empty message
 * 9001. HotGameDownloadService sends this broadcast after each download change.
 */
package com.solnevio.backupmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 *
 * 热门应用下载状态广播接收器
 *
 */
public final class HotDownloadNotifyReceiver extends BroadcastReceiver {
	
	/**
	 * Messages sent through this Handler are delivered on the thread of the Handler's looper, not
	 * on the receiver's thread.
	 */
	private Handler handler;
	
	public HotDownloadNotifyReceiver(Handler handler) {
		this.handler = handler;
	}
	
    @Override
    public final void onReceive(Context context, Intent intent) {
        final String notifyAction = intent.getAction();
        if (notifyAction.equals("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY")) {
        	handler.sendEmptyMessage(9001);
        }
    }
}
