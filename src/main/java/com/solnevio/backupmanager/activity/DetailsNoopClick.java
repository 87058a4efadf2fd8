/*
 * Click listener for the details screen whose body is empty, so clicks have no effect.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class DetailsNoopClick implements View.OnClickListener {

final Activity_Details detailsActivity;
	
	DetailsNoopClick(Activity_Details detailsActivity) {
			
			this.detailsActivity = detailsActivity;
	}

	@Override
	public final void onClick(View v) {
		
	}
}
