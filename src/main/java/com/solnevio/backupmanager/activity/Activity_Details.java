/*
 * Details screen for one app, found by the "pkgname" extra. A radio group switches between two
 * tabs: the user's local backups read from BackupDatabase, and a paged list of online backups
 * loaded by a background thread. Results reach DetailsHandler as messages; local loading sends
 * code 11 when backups exist and 12 when there are none. Receivers for a download notice and a
 * network-ready action share that handler; they are registered in onCreate and unregistered in
 * onDestroy. Backing up goes through an input dialog and a root check before a BackupTask runs.
 */
package com.solnevio.backupmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.adapter.OnlineBackupAdapter;
import com.solnevio.backupmanager.adapter.UserBackupAdapter;
import com.solnevio.backupmanager.tasks.BackupTask;
import com.solnevio.backupmanager.config.DeviceInfo;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.model.ItemLoader;
import com.solnevio.backupmanager.receiver.MainRefreshReceiver;
import com.solnevio.backupmanager.receiver.NetworkOkReceiver;
import com.solnevio.backupmanager.view.BackupDialog;
import com.solnevio.backupmanager.view.CommitLoadingDialog;
import com.solnevio.backupmanager.view.List_status_view;
import com.solnevio.backupmanager.view.ToastHelper;
import com.solnevio.backupmanager.view.UpdateDialog;
import com.evvario.shell.RootChecker;

import java.util.ArrayList;
import java.util.Collections;


public class Activity_Details extends Activity implements
		RadioGroup.OnCheckedChangeListener
{
	public AppInfo appInfo;
	/**
	 * Backs onlineAdapter, so the online list shows whatever is added here once the adapter is
	 * notified.
	 */
	ArrayList canDownItems;
	ItemLoader itemLoader;
	OnlineBackupAdapter onlineAdapter;
	private TextView backText;
	BackupDatabase dataManager;
	DeviceInfo deviceInfo;
	Handler handler;
	private ImageView iconView;
	BackupDialog inputDialog;
	private TextView detailsText;
	
	private MainRefreshReceiver downloadReceiver;
	private NetworkOkReceiver networkReceiver;
	
	View addMoreView;
	View loadingView;
	View footView;
	ListView canDownList;
	RadioButton onlinesRadio;
	CommitLoadingDialog progressDialog;
	UpdateDialog updateDialog;
	List_status_view localStatus;
	private RadioGroup radioGroup;
	private PackageManager packageManager;
	private View localLayout;
	private View onlineLayout;
	private ProgressBar progressBar;
	List_status_view onlineStatus;
	private TextView gameNameText;
	private TextView versionText;
	UserBackupAdapter userAdapter;
	ListView userBackupList;
	private ArrayList userBackups;
	BackupRecord backupInfo;
	protected int pageIndex = 1;

	/**
	 * Hides the add-more view and shows the loading view in the footer, and disables the footer,
	 * while a RecordListLoader thread fetches more online records.
	 */
	final void startLoading()
	{
		footView.setEnabled(false);
		loadingView.setVisibility(View.VISIBLE);
		addMoreView.setVisibility(View.GONE);
		new RecordListLoader(this).start();
	}

	// Checks root access before starting the backup task
	static void backupWithRoot(Activity_Details details)
	{
		try
		{
			// There are three outcomes. With no root, the dialog shows one message. With root but
			// no granted access, it shows another. Only with both does it show loading and start a
			// BackupTask with the app's package and version name. Any exception becomes a toast.
			if (!RootChecker.isRootAvailable())
				details.inputDialog.showMessage("亲，你的手机没root哦！");
			else if (!RootChecker.isAccessGiven())
				details.inputDialog.showMessage("没有授予root权限哦！");
			else
			{
				details.inputDialog.showLoading();
				new BackupTask(details, details.handler,
						details.appInfo.packageName,
						details.appInfo.versionName).startBackup();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			ToastHelper.showToast(details, "没有root权限！", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Checking the local tab first also switches the layouts through onCheckedChanged. The backups
	 * are then read on the calling thread, and their order is reversed from the order
	 * listAllByPackage returns.
	 */
	public final void loadUserBackups()
	{
		radioGroup.check(R.id.details_radiobutton_users);
		userBackupList.setVisibility(View.GONE);
		localStatus.showLoading();
		userBackups.clear();
		userBackups.addAll(dataManager.listAllByPackage(appInfo.packageName));
		Collections.reverse(userBackups);
		if (this.userBackups.size() > 0)
			handler.sendEmptyMessage(11);
		else
			handler.sendEmptyMessage(12);
	}

	/**
	 * The jump and commit buttons are looked up in the dialog's input view after it is shown, and
	 * they get new listeners on every call.
	 */
	public void backup(View view)
	{
		inputDialog.show();
		inputDialog.showInput();
		View inputView = inputDialog.getInputView();
		inputView.findViewById(R.id.input_view_jump).setOnClickListener(
				new DetailsBackupClick(this));
		inputView.findViewById(R.id.input_view_commit).setOnClickListener(
				new DetailsInputSubmitClick(this));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Only the two tab ids change the layouts; any other id is ignored.
		switch (checkedId)
		{
		case R.id.details_radiobutton_users:
			localLayout.setVisibility(View.VISIBLE);
			onlineLayout.setVisibility(View.GONE);
			break;
		case R.id.details_radiobutton_onlines:
			localLayout.setVisibility(View.GONE);
			onlineLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		Intent intent = getIntent();
		if (intent != null)
		{
			// appInfo comes from the application's app list by package name, and the rest of
			// onCreate reads its fields directly.
			appInfo = Application_Backup_Manager.findAppByPackage(intent
					.getStringExtra("pkgname"));
		}
		progressDialog = new CommitLoadingDialog(this);
		packageManager = getPackageManager();
		dataManager = new BackupDatabase(this);
		onlinesRadio = (RadioButton) findViewById(R.id.details_radiobutton_onlines);
		radioGroup = (RadioGroup) findViewById(R.id.details_radiogroup);
		localLayout = findViewById(R.id.my_backup_ll);
		onlineLayout = findViewById(R.id.net_backup_ll);
		radioGroup.setOnCheckedChangeListener(this);
		deviceInfo = new DeviceInfo(this);
		updateDialog = new UpdateDialog(this);
		inputDialog = new BackupDialog(this);
		localStatus = (List_status_view) findViewById(R.id.list_status_local);
		onlineStatus = (List_status_view) findViewById(R.id.list_status_online);
		backText = (TextView) findViewById(R.id.back_tv);
		detailsText = (TextView) findViewById(R.id.details_tv);
		progressBar = (ProgressBar) findViewById(R.id.details_pb);
		gameNameText = (TextView) findViewById(R.id.details_tv_game_name);
		versionText = (TextView) findViewById(R.id.details_tv_game_version);
		iconView = (ImageView) findViewById(R.id.details_iv_icon);
		userBackupList = (ListView) findViewById(R.id.details_user_backup_list);
		canDownList = (ListView) findViewById(R.id.details_can_down_list);

		gameNameText.setText(appInfo.appName);
		versionText.setText((new StringBuilder("版本：")).append(appInfo.versionName)
				.toString());
		iconView.setBackgroundDrawable(appInfo.icon);
		detailsText.setOnClickListener(new DetailsNoopClick(this));
		backText.setOnClickListener(new DetailsCloseClick(this));
		userBackups = new ArrayList();
		canDownItems = new ArrayList();
		userAdapter = new UserBackupAdapter(userBackups, this);
		onlineAdapter = new OnlineBackupAdapter(canDownItems, this);

		// The footer is added before setAdapter because a ListView on older Android versions
		// accepts footers only before an adapter is set.
		footView = LayoutInflater.from(this).inflate(R.layout.list_foot_view,
				null);
		canDownList.addFooterView(footView);
		loadingView = footView.findViewById(R.id.footview_loading);
		addMoreView = footView.findViewById(R.id.footview_addmore);
		addMoreView.setOnClickListener(new DetailsRefreshClick(this));

		userBackupList.setAdapter(userAdapter);
		canDownList.setAdapter(onlineAdapter);
		handler = new DetailsHandler(this);

		// Local backups load first, which also selects the local tab. The online list is hidden
		// behind its loading status while startLoading fetches the first page.
		loadUserBackups();

		canDownList.setVisibility(View.GONE);
		onlineStatus.showLoading();
		startLoading();
		
		// Both receivers get the same handler, so broadcasts are handled on the same path as
		// loader results.
		downloadReceiver = new MainRefreshReceiver(handler);
        IntentFilter filterDown = new IntentFilter();
        // 下载广播
        filterDown.addAction("com.solnevio.backupmanager.BRODCAST_DOWN_NOTIFY");
        registerReceiver(downloadReceiver, filterDown);

        // 网络状态广播
        networkReceiver = new NetworkOkReceiver(handler);
        IntentFilter filterNetwork = new IntentFilter();
        filterNetwork.addAction("com.solnevio.backupmanager.ACTION_NET_IS_OK");
        registerReceiver(networkReceiver, filterNetwork);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Each unregister pairs with a registerReceiver call made in onCreate.
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(networkReceiver);
	}

	protected void onStart()
	{
		super.onStart();
	}

	public void start(View view)
	{
		try
		{
			// Any exception while getting or starting the app's launch intent is reported as the
			// app being missing or uninstalled.
			startActivity(packageManager
					.getLaunchIntentForPackage(appInfo.packageName));
		} catch (Exception e)
		{
			ToastHelper.showToast(this, "应用不存在，或已经卸载！", Toast.LENGTH_SHORT);
		}
	}
}
