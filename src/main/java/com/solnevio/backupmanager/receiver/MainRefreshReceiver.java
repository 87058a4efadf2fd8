/*
 * Forwards every broadcast it receives, whatever its action, to the Handler given at construction
 * as empty message 9001. Which intents arrive depends only on how the receiver is registered.
 */
package com.solnevio.backupmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 *
 * 收到广播后向Handler发送消息9001
 *
 */
public final class MainRefreshReceiver extends BroadcastReceiver {
	
	private Handler handler;
	
	public MainRefreshReceiver(Handler handler) {
		this.handler = handler;
	}

    @Override
    public final void onReceive(Context context, Intent intent) {
        handler.sendEmptyMessage(9001);
    }
}
