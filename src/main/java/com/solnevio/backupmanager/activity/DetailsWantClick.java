/*
 * Shows a progress dialog and starts WantRecordUploader in the background; DetailsHandler closes
 * the dialog on message 41 or 42.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class DetailsWantClick implements View.OnClickListener {

	final DetailsHandler handler;
	
	DetailsWantClick(DetailsHandler handler) {
		
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		
		handler.detailsActivity.progressDialog.startLoading();
		handler.detailsActivity.progressDialog.show();
		new WantRecordUploader(this).start();
	}
}
