/*
 * Turns scan outcomes into screen states for ControlFragment. It runs on the looper of the thread
 * that built it, which is the main thread in onCreateView, so the scan threads change the views
 * only through it. Message 1 means the list was refilled, 2 a failure with a choice of cloud retry
 * or local scan, and 3 that no games were found.
 */
package com.solnevio.backupmanager.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ControlHandler extends Handler {
    final ControlFragment owner;

    ControlHandler(ControlFragment controlFragment) {
        this.owner = controlFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

        // Re-enables the controls, redraws the list and shows it, then stores netdata false in
        // bak_prefs. commit writes synchronously on this thread.
        case 1:

            owner.myGameListView.setEnabled(true);
            owner.gameControlButton.setEnabled(true);
            owner.listAdapter.notifyDataSetChanged();
            owner.statusView.hide();//刷新完数据后让list可用
            owner.gameListView.setVisibility(View.VISIBLE);//list显示数据
            SharedPreferences prefs = owner.getActivity().getSharedPreferences("bak_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("netdata", false);
            editor.commit();
            return;

        case 2:
            // Leaves the controls disabled. RefreshClickListener reruns refreshList and
            // ReadLocalClickListener starts the local scan.
            owner.statusView.showMyGameView(new RefreshClickListener(this), new ReadLocalClickListener(this));
            break;

        case 3: //没有数据
            // The controls come back, but the list stays hidden and the adapter is not notified;
            // only the empty text shows.
            owner.myGameListView.setEnabled(true);
            owner.gameControlButton.setEnabled(true);
            owner.statusView.showEmpty("暂未发现游戏哦！");
            //显示无数据
            return;
        }
    }
}
