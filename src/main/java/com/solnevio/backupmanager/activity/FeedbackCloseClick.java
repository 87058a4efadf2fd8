/*
 * Closes the feedback screen when its close control is clicked.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class FeedbackCloseClick implements View.OnClickListener {

final Activity_Feedback feedbackActivity;
	
	FeedbackCloseClick(Activity_Feedback feedbackActivity) {
	
		this.feedbackActivity = feedbackActivity;
	}

	@Override
	public final void onClick(View v) {
		
		feedbackActivity.finish();
	}

}
