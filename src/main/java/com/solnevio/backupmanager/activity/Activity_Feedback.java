/*
 * Collects a feedback message and sends it, together with the app's version and device details, as
 * name/value pairs through a FeedbackSubmitTask. onCreate looks up this app's own PackageInfo,
 * which commit later reads for the version code and name.
 */
package com.solnevio.backupmanager.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.config.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Activity_Feedback extends Activity
{
	EditText contentEdit;
	private PackageInfo packageInfo;

	/**
	 * The parameter list is built even when the text box is empty, but the task only runs when the
	 * box holds at least one character.
	 */
	public void commit(View view)
	{
		int versionCode = packageInfo.versionCode;
		String versionName = packageInfo.versionName;
		DeviceInfo deviceInfo = new DeviceInfo(this);
		String msg = contentEdit.getText().toString();
		List params = new ArrayList();
		params.add(new BasicNameValuePair("imei", deviceInfo.imei));
		params.add(new BasicNameValuePair("versionName", versionName));
		params.add(new BasicNameValuePair("proCode", "solnevio_cundang"));
		params.add(new BasicNameValuePair("versionCode", String
				.valueOf(versionCode)));
		params.add(new BasicNameValuePair("msg", msg));
		params.add(new BasicNameValuePair("sdk", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("mode", Build.MODEL));
		params.add(new BasicNameValuePair("net_type", deviceInfo.networkType));
		if (contentEdit.length() > 0)
			new FeedbackSubmitTask(this, this).execute(new List[]
			{ params });
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentEdit = (EditText) findViewById(R.id.act_feedback_et);
		// A failed lookup of the app's own package only prints the stack trace, which leaves
		// packageInfo null.
		try
		{
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		findViewById(R.id.act_feedback_back).setOnClickListener(
				new FeedbackCloseClick(this));
	}
}
