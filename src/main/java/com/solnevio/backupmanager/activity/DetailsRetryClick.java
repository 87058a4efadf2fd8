/*
 * Retries the online record load after a network error by hiding the list, showing the loading
 * state and then starting the load.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;

final class DetailsRetryClick implements View.OnClickListener {

	final DetailsHandler handler;
	
	DetailsRetryClick(DetailsHandler handler) {
		
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		
		handler.detailsActivity.canDownList.setVisibility(View.GONE);
		handler.detailsActivity.onlineStatus.showLoading();
		handler.detailsActivity.startLoading();
	}
}
