package com.solnevio.backupmanager.adapter;

import android.widget.Button;
import android.widget.TextView;

final class ItemViewHolder
{
	public TextView dateView;
	public TextView infoView;
	public TextView sizeView;
	public TextView titleView;
	public Button button;
}
