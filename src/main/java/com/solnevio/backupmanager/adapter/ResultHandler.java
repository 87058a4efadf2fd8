/*
 * Receives messages that RestoreTask and DeleteThread send to the adapter's handler, and applies
 * them on the thread whose Looper the handler was built with. Every message refreshes the list;
 * the code then picks which dialog to close and which toast to show.
 */
package com.solnevio.backupmanager.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnevio.backupmanager.view.ToastHelper;

final class ResultHandler extends Handler {
    final UserBackupAdapter adapter;

    ResultHandler(UserBackupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only 10010 carries the deleted BackupRecord in obj. It is removed from the list before
        // the refresh below, so the row vanishes in the same pass.
        if (msg.what == 10010) {
            this.adapter.backups.remove(msg.obj);
        }
        this.adapter.notifyDataSetChanged();
        // 10001 to 10003 close the progress dialog, and 10010 and 10011 close the confirm dialog;
        // any other code only refreshes the list.
        switch (msg.what) {
            case 10001: {
                this.adapter.progressDialog.finishLoading();
                ToastHelper.showToast(this.adapter.context, "替换成功", Toast.LENGTH_SHORT);
                break;
            }
            case 10002: {
                this.adapter.progressDialog.finishLoading();
                ToastHelper.showToast(this.adapter.context, "替换失败！", Toast.LENGTH_SHORT);
                break;
            }
            case 10003: {
                this.adapter.progressDialog.finishLoading();
                ToastHelper.showToast(this.adapter.context, "无法替换！", Toast.LENGTH_SHORT);
                break;
            }
            case 10010: {
                this.adapter.confirmDialog.finishLoading();
                ToastHelper.showToast(this.adapter.context, "删除成功！", Toast.LENGTH_SHORT);
                break;
            }
            case 10011: {
                this.adapter.confirmDialog.finishLoading();
                ToastHelper.showToast(this.adapter.context, "删除失败！", Toast.LENGTH_SHORT);
            }
        }
    }
}
