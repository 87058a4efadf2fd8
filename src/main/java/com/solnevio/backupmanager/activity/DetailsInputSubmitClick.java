/*
 * Starts a backup named by the text the user typed into the input dialog.
 */
package com.solnevio.backupmanager.activity;

import android.view.View;
import android.widget.EditText;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.model.BackupRecord;

final class DetailsInputSubmitClick implements View.OnClickListener {

	final Activity_Details detailsActivity;
	
	DetailsInputSubmitClick(Activity_Details detailsActivity) {
		
		this.detailsActivity = detailsActivity;
	}

	@Override
	public final void onClick(View v) {
		
		// A new record is made on every click, even when the text is empty and no backup starts.
		detailsActivity.backupInfo = new BackupRecord();
		EditText contentEdit = (EditText) detailsActivity.inputDialog.getInputView().
																findViewById(R.id.input_view_edittext);
		detailsActivity.backupInfo.name = contentEdit.getText().toString();
		// An empty name does nothing and leaves the dialog open for input.
		if (contentEdit.length() > 0) {

			Activity_Details.backupWithRoot(detailsActivity);
			// The field is cleared after the backup starts, so a reopened dialog begins blank.
			contentEdit.setText("");
		}
	}

}
