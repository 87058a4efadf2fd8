/*
 * Adapts a list of ShareItem to rows with a label and a checkbox. Inflated rows are reused, and
 * their CheckItemHolder is stored as the view's tag. Each bind sets the checkbox from the item's
 * checked flag and attaches a SelectableItemListener for that item.
 */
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
	ArrayList<ShareItem> items;

	private Context context;

	public ShareChoiceAdapter(ArrayList<ShareItem> items, Context context)
	{
		this.items = items;
		this.context = context;
	}

	public final int getCount()
	{
		return items.size();
	}

	public final Object getItem(int position)
	{
		return items.get(position);
	}

	public final long getItemId(int position)
	{
		// The row position doubles as the id, so an id follows the position and not the item when
		// the list changes.
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_share_choice, null);
		CheckItemHolder holder = (CheckItemHolder) convertView
				.getTag();
		// A holder is created whenever the tag is missing, which covers every newly inflated row.
		if (holder == null)
		{
			holder = new CheckItemHolder();
			holder.label = ((TextView) convertView
					.findViewById(R.id.share_choice_textview));
			holder.check = ((CheckBox) convertView
					.findViewById(R.id.item_share_choice_checkbox));
			convertView.setTag(holder);
		}
		ShareItem item = items.get(position);
		holder.label.setText(item.label);
		holder.check.setChecked(item.checked);
		// A new listener is attached on every bind so that a reused checkbox acts on the item it
		// now shows, not the one it showed before.
		holder.check
				.setOnClickListener(new SelectableItemListener(this,
						item));
		return convertView;
	}
}
