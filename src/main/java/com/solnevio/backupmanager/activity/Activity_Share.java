/*
 * Lets the user pick one of an app's backups and upload it with a title and description. A
 * ShareLoaderThread fills the lists while a loading state shows. Clicks then move through three
 * panels: the choice list, an input form inflated lazily from a ViewStub, and a task panel with a
 * progress bar while an UploadTask runs and reports to ShareHandler. Touches outside the window
 * are consumed, so tapping outside does not reach the window.
 */
package com.solnevio.backupmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.http.upload.UploadTask;
import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.adapter.ShareChoiceAdapter;
import com.solnevio.backupmanager.config.DeviceInfo;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.model.ShareItem;
import com.solnevio.backupmanager.view.ToastHelper;
import com.solnevio.backupmanager.view.List_status_view;

import java.util.ArrayList;

public class Activity_Share extends Activity implements View.OnClickListener
{
	/**
	 * Set when the user cancels an upload, and cleared before each new upload starts.
	 */
	boolean cancelled = false;

	/**
	 * Matched to shareItems by index: confirming takes the backup at the position of the first
	 * checked share item.
	 */
	ArrayList<BackupRecord> backupItems;
	Handler handler;
	ShareChoiceAdapter adapter;
	BackupDatabase dataManager;
	ArrayList<ShareItem> shareItems;
	List_status_view statusView;
	ListView listView;

	String pkgName;

	BackupRecord selected;
	private Button cancelButton;
	private DeviceInfo deviceInfo;
	private EditText titleEdit;
	private EditText detailsEdit;
	private Button shareButton;
	private Button cancelInputButton;
	private ViewStub inputStub;
	ProgressBar progressBar;
	private Button confirmButton;
	private View listLayout;
	private View buttonLayout;
	private View taskLayout;
	private View inputLayout;
	private Button cancelTaskButton;
	private UploadTask shareTask;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Events whose coordinates fall outside the decor view's hit rectangle are consumed
		// without being dispatched.
		Rect windowRect = new Rect();
		getWindow().getDecorView().getHitRect(windowRect);
		if ((windowRect.contains((int) ev.getX(), (int) ev.getY())))
			return super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.act_share__confirm:
			selected = null;
			// Only the first checked item counts. If none is checked, selected stays null and
			// confirming does nothing.
			for (int i = 0; i < shareItems.size(); i++)
			{
				if (shareItems.get(i).checked)
				{
					selected = backupItems.get(i);
					break;
				}
			}
			if (selected != null)
			{
				// A ViewStub can be inflated only once, so the inflated view is kept in
				// inputLayout and simply shown again on later confirms.
				if (inputLayout == null)
				{
					listLayout.setVisibility(View.GONE);
					inputLayout = inputStub.inflate();
				}
				if (!inputLayout.isShown())
				{
					listLayout.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
				}
				// Views and listeners are looked up again on every confirm, and the title is
				// prefilled with the chosen backup's name.
				titleEdit = (EditText) inputLayout
						.findViewById(R.id.viewsub_input_title_et);
				titleEdit.setText(selected.name);
				detailsEdit = (EditText) inputLayout
						.findViewById(R.id.viewsub_input_details_et);
				shareButton = (Button) inputLayout
						.findViewById(R.id.viewsub_input_share);
				shareButton.setOnClickListener(this);
				cancelInputButton = (Button) inputLayout
						.findViewById(R.id.viewsub_input_cancle);
				cancelInputButton.setOnClickListener(this);
			}
			break;
		case R.id.act_share__cancle:
			this.finish();
			break;
		case R.id.act_share__cancle_task:
			// Sets the flag and passes the cancel to the current task, but only if one was
			// started.
			cancelled = true;
			if (shareTask != null)
				shareTask.onCancelled();
			break;
		case R.id.viewsub_input_cancle:
			inputLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.viewsub_input_share:
			// The bar is reset and the flag cleared before the title check, so they are reset even
			// when the title is empty.
			progressBar.setProgress(0);

			this.cancelled = false;
			if (titleEdit.length() > 0)
			{
				// The sharer is the IMEI and model joined with no separator. The name and intro
				// are written onto the selected record itself before it is handed to UploadTask.
				selected.sharer = deviceInfo.imei + deviceInfo.model;
				selected.name = titleEdit.getText() + "";
				selected.intro = detailsEdit.getText() + "";
				inputLayout.setVisibility(View.GONE);
				taskLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				shareTask = new UploadTask(handler, selected);
				shareTask.execute();
				// The fields are cleared after the upload starts, so the next confirm shows only
				// the new selection's name.
				titleEdit.setText("");
				detailsEdit.setText("");
			} else
			{
				ToastHelper.showToast(this, "请输入标题！", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		deviceInfo = new DeviceInfo(this);
		Intent intent = getIntent();
		if (intent != null)
			pkgName = intent.getStringExtra("pkgname");
		buttonLayout = findViewById(R.id.act_share_btn_ll);
		taskLayout = findViewById(R.id.act_share_task_ll);
		listLayout = findViewById(R.id.act_share_list_ll);
		statusView = (List_status_view) findViewById(R.id.act_share_list_status);
		listView = (ListView) findViewById(R.id.act_share_list);
		confirmButton = (Button) findViewById(R.id.act_share__confirm);
		progressBar = (ProgressBar) findViewById(R.id.dialog_upload_progressBar);
		cancelButton = (Button) findViewById(R.id.act_share__cancle);
		inputStub = (ViewStub) findViewById(R.id.act_share_input_viewsub);

		cancelTaskButton = (Button) findViewById(R.id.act_share__cancle_task);
		shareItems = new ArrayList<ShareItem>();
		adapter = new ShareChoiceAdapter(shareItems, this);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		// Single choice mode lets the list mark at most one row as chosen.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		dataManager = new BackupDatabase(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cancelTaskButton.setOnClickListener(this);
		listView.setOnItemClickListener(new ShareItemClick(this));
		handler = new ShareHandler(this);
		statusView.showLoading();
		listView.setVisibility(View.GONE);
		new ShareLoaderThread(this).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// ACTION_OUTSIDE is consumed, so a touch outside the window is ignored rather than handled
		// by the default behaviour.
		if (MotionEvent.ACTION_OUTSIDE == ev.getAction())
			return true;
		return super.onTouchEvent(ev);
	}
}
