/*
 * Closes the details screen's update popup when its cancel button is clicked.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class UpdatePopupCancelClick implements View.OnClickListener {

	final DetailsHandler handler;
	
	UpdatePopupCancelClick(DetailsHandler handler) {
		
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		
		handler.detailsActivity.updateDialog.dismiss();
	}
}
