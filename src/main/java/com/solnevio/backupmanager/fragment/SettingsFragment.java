/*
 * Settings screen that sends each row's click to one action: feedback, help, the about dialog,
 * exit, an update check, or clearing downloaded APKs. The update check reads checkUpdate from
 * game_prefs. When that value is true it only shows a toast; otherwise it stores true through
 * PrefsUtil and starts UpdataSerivce. Clearing builds a DeleteAppDialog whose confirm listener
 * starts CacheClearThread. That thread's message reaches the SettingsHandler created in
 * onCreateView, which ends the dialog's loading state.
 */
package com.solnevio.backupmanager.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.download.ApkInstaller;
import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.activity.Activity_Feedback;
import com.solnevio.backupmanager.activity.HelpActivity;
import com.solnevio.backupmanager.archive.FileSizes;
import com.solnevio.backupmanager.prefs.PrefsUtil;
import com.solnevio.backupmanager.util.ExitHelper;
import com.solnevio.backupmanager.util.SizeFormatter;
import com.solnevio.backupmanager.service.UpdataSerivce;
import com.solnevio.backupmanager.view.DeleteAppDialog;
import com.solnevio.backupmanager.view.ToastHelper;

import java.io.File;

public final class SettingsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Package-private so CacheClearThread can post to it. It is null until onCreateView runs.
	 */
	Handler handler;
	private Dialog aboutDialog;
	/**
	 * A new dialog is created on each clear tap. The click listeners and SettingsHandler reach the
	 * current one through this field.
	 */
	DeleteAppDialog clearDialog;

	public SettingsFragment() {
	}

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		v.findViewById(R.id.setting_aboutus).setOnClickListener(this);
		v.findViewById(R.id.setting_feedback).setOnClickListener(this);
		v.findViewById(R.id.setting_delappdata).setOnClickListener(this);
		v.findViewById(R.id.setting_help).setOnClickListener(this);
		v.findViewById(R.id.setting_update).setOnClickListener(this);
		v.findViewById(R.id.setting_exit).setOnClickListener(this);
		// The about dialog is built once per view creation and only shown on click. A touch
		// outside it closes it.
		this.aboutDialog = new Dialog(getActivity(), R.style.normalDialog);
		this.aboutDialog.setCanceledOnTouchOutside(true);
		this.aboutDialog.setContentView(R.layout.dialog_about);
		this.handler = new SettingsHandler(this);
		return v;
	}

	public final void onClick(View v) {
		boolean checkUpdate = false;
		switch (v.getId()) {
		case R.id.setting_feedback:
			startActivity(new Intent(getActivity(), Activity_Feedback.class));
			return;
		case R.id.setting_update:
			checkUpdate = this.getActivity().getSharedPreferences("game_prefs", Context.MODE_PRIVATE).getBoolean(
					"checkUpdate", false);
			if (checkUpdate) {
				ToastHelper.showToast(this.getActivity(), "\u68c0\u67e5\u8fdb\u884c\u4e2d\uff0c\u7a0d\u5b89\u52ff\u8e81...", Toast.LENGTH_SHORT);
			} else {
				PrefsUtil.putBoolean(this.getActivity(), "checkUpdate", true);
				Intent updateIntent = new Intent(this.getActivity(), UpdataSerivce.class);
				updateIntent.setAction("nimei");
				this.getActivity().startService(updateIntent);
				ToastHelper.showToast(this.getActivity(), "\u5f00\u59cb\u68c0\u67e5\u66f4\u65b0...", Toast.LENGTH_SHORT);
			}
			return;
		case R.id.setting_delappdata:
			this.clearDialog = new DeleteAppDialog(getActivity());
			// The directory is created when missing, before its size is read.
			File cacheDir = new File(ApkInstaller.getDownloadDir());
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// The size here only picks the message text. The confirm listener checks the size
			// again, so confirming on an empty directory just ends loading.
			if (FileSizes.getSize(cacheDir) > 0) {
				this.clearDialog.setMessage("\t\u4f60\u662f\u5426\u786e\u5b9a\u5220\u9664\u5df2\u4e0b\u8f7d\u5e94\u7528\uff1f\u6e05\u9664\u540e\u53ef\u4ee5\u4e3a\u4f60\u8282\u7ea6"
						+ SizeFormatter.format(FileSizes.getSize(cacheDir) + "") + "\u7a7a\u95f4");
			} else {
				this.clearDialog.setMessage("\u6682\u65e0\u53ef\u6e05\u9664\u6570\u636e");
			}
			this.clearDialog.setButtonListeners(new CancelClickListener(this), new ConfirmClickListener(this, cacheDir));
			this.clearDialog.show();
			return;
		case R.id.setting_exit:
			ExitHelper.exit(getActivity());
			return;
		case R.id.setting_help:
			this.startActivity(new Intent(this.getActivity(), HelpActivity.class));
			return;
		case R.id.setting_aboutus:
			this.aboutDialog.show();
			// This uses break instead of return, with the same effect because the switch ends the
			// method. Ids not listed do nothing.
			break;
		}
	}
}
