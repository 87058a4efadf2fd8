/*
 * Shows an update dialog built from the UpdateInfo passed as the "update" extra: title with
 * version name, date, formatted size and description, plus ok and cancel buttons wired to separate
 * listener classes. The handler field is an UpdateHandler bound to this activity, which installs a
 * file on message code 2001 and updates progressBar on code 2003. getApkFile builds the target
 * file for a given version under StoragePaths.updatePath.
 */
package com.solnevio.backupmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.download.DownloadThread;
import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.config.StoragePaths;
import com.solnevio.backupmanager.model.UpdateInfo;
import com.solnevio.backupmanager.util.SizeFormatter;

import java.io.File;

public class ActUpdate extends Activity
{
	private TextView titleView;
	private TextView dateView;
	private TextView infoView;
	private TextView sizeView;
	private Button okButton;
	private Button cancelButton;
	UpdateInfo updateInfo;
	DownloadThread downloader;
	Handler handler = new UpdateHandler(this);
	ProgressBar progressBar;

	/**
	 * Returns null, after a short toast, when StoragePaths.updatePath is null. Otherwise it
	 * creates the directory if missing and returns a File named from the version: version "2.1"
	 * gives backupmanager2.1.apk in that directory. Only the directory is created, not the file.
	 */
	public final File getApkFile(String version)
	{
		File file;
		String dirname = StoragePaths.updatePath;
		if (dirname == null)
		{
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
			file = null;
		} else
		{
			File dir = new File(dirname);
			if (!dir.exists())
				dir.mkdirs();
			String filename = "backupmanager" + version + ".apk";
			file = new File(dirname + "/" + filename);
		}
		return file;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);

		// Without the "update" extra nothing can be shown, so the activity closes and returns
		// before any view lookup.
		updateInfo = (UpdateInfo) getIntent().getSerializableExtra("update");
		if (updateInfo == null)
		{
			finish();
			return;
		}
		titleView = (TextView) findViewById(R.id.dialog_title_textView);
		dateView = (TextView) findViewById(R.id.dialog_update_date_textView);
		sizeView = (TextView) findViewById(R.id.dialog_update_size_textView);
		infoView = (TextView) findViewById(R.id.dialog_update_info_textView);
		okButton = (Button) findViewById(R.id.dialog_ok_button);
		cancelButton = (Button) findViewById(R.id.dialog_cancel_button);
		titleView.setText("联网升级(" + updateInfo.versionName + ")");
		dateView.setText(updateInfo.date);
		// The size is turned into its decimal text first, so SizeFormatter.format receives a
		// string.
		sizeView.setText(SizeFormatter.format(updateInfo.size + ""));
		infoView.setText(updateInfo.description);

		progressBar = ((ProgressBar) findViewById(R.id.dialog_update_progressBar));
		okButton.setOnClickListener(new UpdateDownloadClick(this));
		cancelButton.setOnClickListener(new UpdateCloseClick(this));
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}
}
