/*
 * Click listener that dismisses the BackupDialog it was built with; BackupDialog attaches it to
 * its basic-view button.
 */
package com.solnevio.backupmanager.view;

import android.view.View;

final class DismissClickListener
implements View.OnClickListener
{
	DismissClickListener(BackupDialog paramBackupDialog)
	{
		this.dialog = paramBackupDialog;
	}

	@Override
	public final void onClick(View paramView)
	{
		this.dialog.dismiss();
	}
	
	BackupDialog dialog ;
}
