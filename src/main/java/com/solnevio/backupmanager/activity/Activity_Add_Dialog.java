/*
 * Lets the user pick installed apps to add to the game list. onCreate binds an AppListAdapter over
 * the games list. onStart shows a loading state, hides the list and starts an InstalledAppsLoader
 * thread each time the activity becomes visible. Confirming saves every checked entry through
 * GameDatabase, then falls through to the cancel case and closes the dialog.
 */
package com.solnevio.backupmanager.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.adapter.AppListAdapter;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.view.List_status_view;

import java.util.ArrayList;
import java.util.Iterator;

public class Activity_Add_Dialog extends Activity implements
		View.OnClickListener
{
	AppListAdapter adapter;
	private Button confirmButton;
	private Button cancelButton;

	ArrayList<AppInfo> games;
	Handler handler;
	ListView listView;
	PackageManager packageManager;
	List_status_view statusView;

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.activity_add_dialog_confirm:
			// Each checked entry is reset before saving: type set to 1, check cleared and backup
			// count zeroed, so the stored record starts with no backups.
			ArrayList selectedGames = new ArrayList();
			Iterator<AppInfo> iter = games.iterator();
			while (iter.hasNext())
			{
				AppInfo info = iter.next();
				if (info.checked)
				{
					info.type = 1;
					info.checked = false;
					info.backupCount = 0;
					selectedGames.add(info);
					
				}
			}
			new GameDatabase(this).saveAll(selectedGames);
			// Saved entries are removed from games, the list behind the adapter.
			games.removeAll(selectedGames);
			// confirming also closes the dialog
		case R.id.activity_add_dialog_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("添加游戏");
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		setContentView(R.layout.activity_add_dialog);
		statusView = (List_status_view) findViewById(R.id.add_dialog_list_status);
		confirmButton = (Button) findViewById(R.id.activity_add_dialog_confirm);
		cancelButton = (Button) findViewById(R.id.activity_add_dialog_cancle);
		listView = (ListView) findViewById(R.id.activity_add_dialog_list);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		packageManager = getPackageManager();
		games = new ArrayList<AppInfo>();
		adapter = new AppListAdapter(this, games);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AddDialogItemClick(this));
	}

	protected void onStart()
	{
		super.onStart();
		// A new handler is created on every start and replaces the one from the previous start.
		handler = new AddDialogHandler(this);
		this.statusView.showLoading();
		this.listView.setVisibility(View.GONE);
		new InstalledAppsLoader(this).start();
	}
}
