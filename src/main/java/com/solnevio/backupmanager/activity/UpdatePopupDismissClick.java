/*
 * Closes the details screen's update popup when its commit button is clicked, and does nothing
 * else.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class UpdatePopupDismissClick implements View.OnClickListener {

	final DetailsHandler handler;
	
	UpdatePopupDismissClick(DetailsHandler handler) {
		
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		
		handler.detailsActivity.updateDialog.dismiss();
	}
}
