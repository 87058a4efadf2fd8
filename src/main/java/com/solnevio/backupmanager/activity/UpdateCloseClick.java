/*
 * Closes the update screen when its close control is clicked.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class UpdateCloseClick implements View.OnClickListener {
	
final ActUpdate updateActivity;

	UpdateCloseClick(ActUpdate updateActivity) {
		
		this.updateActivity = updateActivity;
	}

	@Override
	public final void onClick(View v) {
		
		updateActivity.finish();
	}
}
