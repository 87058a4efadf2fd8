/*
 * Sends the user's feedback on a background thread while a loading dialog is shown. onPreExecute
 * opens the dialog on the UI thread, and doInBackground posts the first parameter list.
 * onPostExecute then closes the dialog and either clears the text and leaves the screen or keeps
 * the text for another try.
 */
package com.solnevio.backupmanager.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solnevio.backupmanager.util.HttpUtil;
import com.solnevio.backupmanager.view.CommitLoadingDialog;
import com.solnevio.backupmanager.view.ToastHelper;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

final class FeedbackSubmitTask extends AsyncTask<List<BasicNameValuePair>, Integer, Boolean> {

	private CommitLoadingDialog loadingDialog;
	private Context context;

	final Activity_Feedback feedbackActivity;
	
	public FeedbackSubmitTask(Activity_Feedback feedbackActivity, Context context) {
		
		this.feedbackActivity = feedbackActivity;
		loadingDialog = new CommitLoadingDialog(context);
		this.context = context;
	}

	/**
	 * Only params[0] is sent and extra lists are ignored; with no lists at all, the index fails
	 * inside the try and the result is false.
	 */
	private static Boolean submitFeedback(List<BasicNameValuePair>... params) {
		
		boolean ret = true;
		try {
			
			HttpUtil.request("http://api.backup.example/rc_feedback.p", 
								params[0], 
								HttpUtil.POST);
		} 
		catch (Exception e) {
			
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}

	@Override
	protected final Boolean doInBackground(List<BasicNameValuePair>... params) {
		
		return submitFeedback(params);
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
		
		super.onPostExecute(result);
		// The dialog is closed on both outcomes.
		loadingDialog.finishLoading();
		if (result) {
			feedbackActivity.contentEdit.setText("");
			ToastHelper.showToast(context, "提交成功！", Toast.LENGTH_SHORT);
			feedbackActivity.finish();
		}
		else {
			// the typed text stays, so the user can send it again
			ToastHelper.showToast(context, "提交失败！", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		
		super.onPreExecute();
		loadingDialog.startLoading();
		loadingDialog.show();
	}
}
