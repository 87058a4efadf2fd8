package com.solnevio.backupmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.model.ShareItem;

import java.util.ArrayList;

public final class ShareChoiceAdapter extends BaseAdapter
{
	ArrayList items;

	private Context context;

	public ShareChoiceAdapter(ArrayList paramArrayList, Context paramContext)
	{
		this.items = paramArrayList;
		this.context = paramContext;
	}

	public final int getCount()
	{
		return items.size();
	}

	public final Object getItem(int paramInt)
	{
		return items.get(paramInt);
	}

	public final long getItemId(int paramInt)
	{
		return paramInt;
	}

	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup)
	{
		if (paramView == null)
			paramView = LayoutInflater.from(this.context).inflate(
					R.layout.item_share_choice, null);
		CheckItemHolder localCheckItemHolder = (CheckItemHolder) paramView
				.getTag();
		if (localCheckItemHolder == null)
		{
			localCheckItemHolder = new CheckItemHolder();
			localCheckItemHolder.label = ((TextView) paramView
					.findViewById(R.id.share_choice_textview));
			localCheckItemHolder.check = ((CheckBox) paramView
					.findViewById(R.id.item_share_choice_checkbox));
			paramView.setTag(localCheckItemHolder);
		}
		ShareItem localShareItem = (ShareItem) items.get(paramInt);
		localCheckItemHolder.label.setText(localShareItem.label);
		localCheckItemHolder.check.setChecked(localShareItem.checked);
		localCheckItemHolder.check
				.setOnClickListener(new SelectableItemListener(this,
						localShareItem));
		return paramView;
	}
}
