/*
 * Toggles the checked flag of the tapped app in the add dialog and redraws the list; tapping the
 * same row twice restores its earlier state.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;
import android.widget.AdapterView;

final class AddDialogItemClick implements AdapterView.OnItemClickListener {

	final Activity_Add_Dialog dialog;
	
	AddDialogItemClick(Activity_Add_Dialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes games directly, so the adapter must list games in the same order.
		dialog.games.get(position).checked = !dialog.games.get(position).checked;
		dialog.adapter.notifyDataSetChanged();
	}

}
