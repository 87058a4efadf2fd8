/*
 * Starts loading the details screen's data again when clicked, without changing any view first.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class DetailsRefreshClick implements View.OnClickListener {

	final Activity_Details detailsActivity;
	
	DetailsRefreshClick(Activity_Details detailsActivity) {
		
		this.detailsActivity = detailsActivity;
	}

	@Override
	public final void onClick(View v) {
		
		detailsActivity.startLoading();
	}
}
