/*
 * Share button handler for one app. With a network available it opens Activity_Share, passing the
 * app's package name as the "pkgname" extra; otherwise it shows a long toast and opens nothing.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solnevio.backupmanager.activity.Activity_Share;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.util.NetworkUtil;
import com.solnevio.backupmanager.view.ToastHelper;

final class ShareClickListener implements View.OnClickListener {
    final ShareAdapter adapter;
    final AppInfo app;

    ShareClickListener(ShareAdapter adapter, AppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public final void onClick(View v) {
        if (NetworkUtil.isNetworkAvailable(this.adapter.context)) {
            Intent intent = new Intent();
            intent.setClass(this.adapter.context, Activity_Share.class);
            intent.putExtra("pkgname", this.app.packageName);
            this.adapter.context.startActivity(intent);
            // The return skips the no-network toast below once the share screen is started.
            return;
        }
        ToastHelper.showToast(this.adapter.context, "暂无网络，不可以分享存档，请开启网络后尝试。", Toast.LENGTH_LONG);
    }
}
