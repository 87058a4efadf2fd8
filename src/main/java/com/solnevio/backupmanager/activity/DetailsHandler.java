/*
 * Applies the results of background work to the details screen on the UI thread. It covers the
 * local backup list, finished or failed backups, pages of online records, the update popup and the
 * outcome of a record request. Worker threads such as RecordListLoader and WantRecordUploader post
 * message codes here, and each case updates the activity's views, adapters and counters. The
 * paging state pageIndex and the canDownItems list are shared with RecordListLoader, which reads
 * the page index and appends records before posting 21.
 */
package com.solnevio.backupmanager.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.config.DeviceInfo;
import com.solnevio.backupmanager.db.GameDatabase;

import com.solnevio.backupmanager.view.ToastHelper;

@SuppressLint("HandlerLeak")
final class DetailsHandler extends Handler {
	
		final Activity_Details detailsActivity;
	
		DetailsHandler(Activity_Details detailsActivity) {
			
			this.detailsActivity = detailsActivity;
		}

		public final void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
				
				case 11:
					// local records loaded
					detailsActivity.userBackupList.setVisibility(View.VISIBLE);
					detailsActivity.localStatus.hide();
					detailsActivity.userAdapter.notifyDataSetChanged();
					detailsActivity.onlineAdapter.notifyDataSetChanged();
					break;
				case 12:
					// no local records
					detailsActivity.localStatus.showEmpty("暂无存档，你可通过下载或备份功能获得个人存档");
					break;
				case 10005:
					// backup finished
					Bundle bundle = msg.getData();
					// The bundle carries packageName and file_path from the backup job; without it
					// no record is saved, but the success toast and reload below still run.
					if (bundle != null) {
						
						final String packageName = bundle.getString("packageName");
						// backupInfo was created by DetailsBackupClick or DetailsInputSubmitClick
						// before the backup began, with only its name set.
						detailsActivity.backupInfo.filePath = bundle.getString("file_path");
						detailsActivity.backupInfo.packageName = packageName;
						detailsActivity.backupInfo.type = 1;
						detailsActivity.backupInfo.versionName = detailsActivity.appInfo.versionName;
						// deviceName joins the two strings with no separator.
						detailsActivity.backupInfo.deviceName = detailsActivity.deviceInfo.imei + detailsActivity.deviceInfo.model;
						detailsActivity.backupInfo.deviceId = new DeviceInfo(detailsActivity).imei;
						detailsActivity.dataManager.insertBackup(detailsActivity.backupInfo);
						
						// The count is raised both in the database and in the cached app entry, so
						// the screen can show the new total without reloading the app list.
						new GameDatabase(detailsActivity).incrementBackupCount(packageName);
						
						Application_Backup_Manager.findAppByPackage(packageName).backupCount++;
					}
					ToastHelper.showToast(detailsActivity, "备份成功", Toast.LENGTH_LONG);
					detailsActivity.inputDialog.dismiss();
					detailsActivity.loadUserBackups();
					break;
				case 60321:
					// reload online records when none are shown
					if (detailsActivity.canDownItems.size() <= 0) {
						
						// Paging restarts at page 1 so the next RecordListLoader request fetches
						// from the start.
						detailsActivity.pageIndex = 1;
						detailsActivity.canDownItems.clear();
						detailsActivity.canDownList.setVisibility(View.GONE);
						detailsActivity.onlineStatus.showLoading();
						detailsActivity.startLoading();
					}
					break;
				case 10004:
					// backup failed
					detailsActivity.inputDialog.dismiss();
					ToastHelper.showToast(detailsActivity, "备份失败", Toast.LENGTH_LONG);
					break;
				case 21:
					// a page of online records loaded
					if (detailsActivity.canDownItems.size() < (detailsActivity.pageIndex * 10)) {
						
						detailsActivity.footView.setVisibility(View.GONE);
						detailsActivity.loadingView.setVisibility(View.GONE);
						detailsActivity.addMoreView.setVisibility(View.GONE);
					} 
					else {

						detailsActivity.footView.setVisibility(View.VISIBLE);
						detailsActivity.loadingView.setVisibility(View.GONE);
						detailsActivity.addMoreView.setVisibility(View.VISIBLE);
					}
					// Re-enables the footer for the next page request.
					detailsActivity.footView.setEnabled(true);
					detailsActivity.onlinesRadio.setText("网络存档(" + detailsActivity.canDownItems.size() + ")");
					detailsActivity.canDownList.setVisibility(View.VISIBLE);
					detailsActivity.onlineStatus.hide();
					detailsActivity.onlineAdapter.notifyDataSetChanged();
					// Advanced only when a page arrives, so a failed load or a -200 answer asks
					// for the same page again.
					detailsActivity.pageIndex++;
					break;
				case 22:
					// no online records
					detailsActivity.onlineStatus.showNoBackup(new DetailsWantClick(this));
					detailsActivity.footView.setEnabled(true);
					break;
				case 23:
					// loading online records failed
					detailsActivity.onlineStatus.showNetworkError(new DetailsRetryClick(this));
					detailsActivity.footView.setEnabled(true);
					break;
				case 31:
					
					// Fills the update popup from itemLoader and wires both of its buttons to just
					// dismiss it.
					detailsActivity.updateDialog.setTitleText(detailsActivity.itemLoader.name + "更新");
					detailsActivity.updateDialog.setDetailsText(detailsActivity.itemLoader.description);
					detailsActivity.updateDialog.setCommitListener(new UpdatePopupDismissClick(this));
					detailsActivity.updateDialog.setCancelListener(new UpdatePopupCancelClick(this));
					detailsActivity.updateDialog.show();
					detailsActivity.updateDialog.showChoiceView();
					break;
				// Both codes close the update popup.
				case 32:
				case 33:
					
					detailsActivity.updateDialog.dismiss();
					break;
				case 41:
					// request submitted
					detailsActivity.progressDialog.finishLoading();
					ToastHelper.showToast(detailsActivity, "提交成功！", Toast.LENGTH_SHORT);
					break;
				case 42:
					// request failed
					detailsActivity.progressDialog.finishLoading();
					ToastHelper.showToast(detailsActivity, "提交失败！", Toast.LENGTH_SHORT);
					break;
				case 9001:
					
					// Redraws both lists without changing their data.
					detailsActivity.onlineAdapter.notifyDataSetChanged();
					detailsActivity.userAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

}
