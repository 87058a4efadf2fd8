/*
 * Uploads a backup record's zip file with its text fields as a multipart POST off the UI thread,
 * and reports progress and outcome to a Handler. doInBackground runs uploadRecord, which builds a
 * ProgressMultipartEntity whose listener converts bytes written into a percent and routes it
 * through publishUploadProgress into onProgressUpdate. Results arrive as Handler messages: 20000
 * on success, 200001 on failure or cancellation, and 200002 for progress, with the percent in
 * arg1.
 */
package com.http.upload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import com.solnevio.backupmanager.model.BackupRecord;

public final class UploadTask extends AsyncTask  {

	private Handler handler;
	private final BackupRecord record;
	private HttpClient httpClient;
	private String uploadUrl = "http://upload.example/rc_uploadRecord.p";
	/**
	 * Byte length of the whole multipart body, which UploadProgressListener divides by to get a
	 * percent.
	 */
	long totalBytes;

	public UploadTask(Handler handler, BackupRecord record) {
		this.handler = handler;
		this.record = record;
	}

	private Boolean uploadRecord() {
		this.httpClient = new DefaultHttpClient();
		BasicHttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(this.uploadUrl);
		boolean success;
		try {
			ProgressMultipartEntity entity = new ProgressMultipartEntity(new UploadProgressListener(this));
			File zipFile = new File(this.record.filePath);
			FileBody bin = new FileBody(zipFile, "application/zip", null);
			entity.addPart("file",bin);
			StringBody stringBody = new StringBody(this.record.versionName, Charset.forName("UTF-8"));
			entity.addPart("vername",stringBody);
			stringBody = new StringBody(this.record.packageName, Charset.forName("UTF-8"));
			entity.addPart("packname",stringBody);
			stringBody = new StringBody(this.record.name, Charset.forName("UTF-8"));
			entity.addPart("name",stringBody);
			stringBody = new StringBody(this.record.sharer, Charset.forName("UTF-8"));
			entity.addPart("share", stringBody);
			stringBody = new StringBody(this.record.intro, Charset.forName("UTF-8"));
			entity.addPart("desc", stringBody);
			// Read after every part is added, so the length covers the file and all fields, and
			// before execute starts writing, which is when the listener first divides by it.
			this.totalBytes = entity.getContentLength();
			httpPost.setEntity(entity);
			HttpResponse httpResponse = this.httpClient.execute(httpPost,localContext);
			String body = EntityUtils.toString(httpResponse.getEntity());
			JSONObject json = new JSONObject(body);
			int code = json.optInt("code");
			// Only a JSON code of 200 counts as success; a missing code reads as 0 and fails, and
			// a body that is not valid JSON fails through the catch.
			switch (code) {
				case 200:
					success = true;
					break;
				default:
					success = false;
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			try {
				// Runs in finally so the connection manager is shut down whatever the outcome.
				this.httpClient.getConnectionManager().shutdown();
			} catch (Exception ignore) {

			}
		}
		return success;
	}

	// lets the progress listener publish progress from outside this class
	final void publishUploadProgress(Integer[] values) {
		publishProgress(values);
	}

	protected final Object doInBackground(Object... params) {
		return uploadRecord();
	}

	public final void onCancelled(){
		super.onCancelled();
		try {
			this.httpClient.getConnectionManager().shutdown();
		} catch (Exception ignore) {
		}
		super.onCancelled();
		this.handler.sendEmptyMessage(200001);
	}

	protected final void onPostExecute(Object result) {
		if((Boolean)result){
			this.handler.sendEmptyMessage(20000);
		}else{
			this.handler.sendEmptyMessage(200001);
		}
	}

	protected final void onProgressUpdate(Object[] values) {
		Integer[] progress = (Integer[]) values;
		super.onProgressUpdate(progress);
		Message msg = new Message();
		msg.what = 200002;
		msg.arg1 = progress[0];
		this.handler.sendMessage(msg);
	}

}
