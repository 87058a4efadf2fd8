/*
 * Closes the details screen when its close control is clicked.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class DetailsCloseClick implements View.OnClickListener {

final Activity_Details detailsActivity;
	
	DetailsCloseClick(Activity_Details detailsActivity) {
		
		this.detailsActivity = detailsActivity;
	}

	@Override
	public final void onClick(View v) {
		
		detailsActivity.finish();
	}

}
