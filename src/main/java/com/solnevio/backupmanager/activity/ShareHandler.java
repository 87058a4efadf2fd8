/*
 * Updates the share screen on the UI thread from ShareLoaderThread results and upload messages. It
 * shows or empties the backup list, moves the progress bar, and closes the screen after an upload
 * ends.
 */
package com.solnevio.backupmanager.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.solnevio.backupmanager.view.ToastHelper;

@SuppressLint("HandlerLeak")
final class ShareHandler extends Handler {
	
final Activity_Share shareActivity;
	
	ShareHandler(Activity_Share shareActivity) {
		
		this.shareActivity = shareActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		switch (msg.what) {
		
		case 1:
			
			if (shareActivity.shareItems.size() > 0) {
				
				shareActivity.listView.setVisibility(View.VISIBLE);
				shareActivity.statusView.hide();
				shareActivity.adapter.notifyDataSetChanged();
			}
			else {
				shareActivity.listView.setVisibility(View.GONE);
				shareActivity.statusView.showEmpty("暂无可分享存档！");
			}
			break;
		// The screen closes first; then the selected record, if any, is marked shared in the data
		// store.
		case 20000:
			
			shareActivity.statusView.hide();
			shareActivity.listView.setVisibility(View.VISIBLE);
			ToastHelper.showToast(shareActivity, "上传成功！", Toast.LENGTH_SHORT);
			shareActivity.finish();
			if (shareActivity.selected != null) {
				
				shareActivity.dataManager.markShared(shareActivity.selected);
			}
			break;
		case 200001:
			
			shareActivity.statusView.hide();
			shareActivity.listView.setVisibility(View.VISIBLE);
			// cancelled decides whether this ending is reported as a cancel or as a failed upload.
			if (shareActivity.cancelled) {
				
				ToastHelper.showToast(shareActivity, "取消分享成功！", Toast.LENGTH_SHORT);
			}
			else {
				
				ToastHelper.showToast(shareActivity, "上传失败，请重试！", Toast.LENGTH_SHORT);
			}
			shareActivity.finish();
			break;
		case 200002:
			
			// arg1 is used directly as the progress bar value.
			shareActivity.progressBar.setProgress(msg.arg1);
			break;
		default:
			
			// Any other code, including 2 from a failed load, shows the empty state.
			shareActivity.listView.setVisibility(View.GONE);
			shareActivity.statusView.showEmpty("暂无可分享存档！");
			break;
		}
	}

}
