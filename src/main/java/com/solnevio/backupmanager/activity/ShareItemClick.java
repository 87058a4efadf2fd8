/*
 * Makes the share list single-select: tapping a row toggles it and unchecks every other row. With
 * row 1 checked, tapping row 1 leaves none checked, while tapping row 2 leaves only row 2 checked.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;
import android.widget.AdapterView;

final class ShareItemClick implements AdapterView.OnItemClickListener {

	final Activity_Share shareActivity;
	
	ShareItemClick(Activity_Share shareActivity) {
		
		this.shareActivity = shareActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		for (int i = 0; i < shareActivity.shareItems.size(); i++) {
			
			if (i == position) {
				
				shareActivity.shareItems.get(i).checked = !shareActivity.shareItems.get(i).checked;
			}
			else {
				
				shareActivity.shareItems.get(i).checked = false;
			}
		}
		shareActivity.adapter.notifyDataSetChanged();
	}
}
