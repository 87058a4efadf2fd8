/*
 * Plain holder for the views of one list row: intro, download label, name, sharer and download
 * button.
 */
package com.solnevio.backupmanager.adapter;

import android.widget.Button;
import android.widget.TextView;

final class ItemViewHolder
{
	public TextView introView;
	public TextView downloadLabel;
	public TextView nameView;
	public TextView sharerView;
	public Button downloadButton;
}
