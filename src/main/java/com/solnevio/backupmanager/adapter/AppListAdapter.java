/*
 * Binds a list of AppInfo to checkbox rows that show icon, name and checked state, reusing
 * recycled rows through an AppItemHolder tag. Tapping a checkbox flips the item's checked flag
 * through CheckToggleListener, so the list itself records the selection.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.model.AppInfo;

import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Package-private so CheckToggleListener can flip the checked flags; this is the caller's
     * list, so changes show on both sides.
     */
    List<AppInfo> items;

    public AppListAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is just the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppItemHolder holder;
        View itemLayout                     = convertView;
        if (itemLayout == null)
        {
            itemLayout                      = LayoutInflater.from(this.context).inflate(R.layout.item_add_list, null);
        }
        // A freshly inflated row has no tag yet, which is when the holder is built.
        holder                              = (AppItemHolder) itemLayout.getTag();
        if (holder == null)
        {
            holder                          = new AppItemHolder();
            holder.icon                     = (ImageView) itemLayout.findViewById(R.id.item_add_list_imageview);
            holder.name                     = (TextView) itemLayout.findViewById(R.id.item_add_list_textview);
            holder.check                    = (CheckBox) itemLayout.findViewById(R.id.item_add_list_checkbox);
            itemLayout.setTag(holder);
        }
        holder.icon.setBackgroundDrawable(this.items.get(position).icon);
        holder.name.setText(this.items.get(position).appName);
        holder.check.setChecked(this.items.get(position).checked);
        // A new listener on each bind ties a recycled checkbox to the item now at this position.
        holder.check.setOnClickListener(new CheckToggleListener(this, position));
        return itemLayout;
    }
}
