/*
 * Lists apps for sharing; each row shows icon, name, backup count, version name and a share
 * button, with its views cached in a ShareHolder tag. Each share button gets a ShareClickListener
 * bound to that row's AppInfo.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.model.AppInfo;

import java.util.ArrayList;

public final class ShareAdapter extends BaseAdapter {
    /**
     * Package-private so ShareClickListener can check the network and start the share screen with
     * it.
     */
    Context context;
    private ArrayList<AppInfo> shares;

    public ShareAdapter(ArrayList<AppInfo> shares, Context context) {
        this.shares = shares;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.shares.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.shares.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View shareLayout = convertView;
        ShareHolder holder;
        if (shareLayout == null) {
            shareLayout = LayoutInflater.from(this.context).inflate(R.layout.item_backup_share, null);
        }
        // Rows inflated above have no tag yet, so the holder is built once per row view and reused
        // when the row is recycled.
        holder = (ShareHolder) shareLayout.getTag();
        if (holder == null) {
            holder = new ShareHolder();
            holder.icon = (ImageView) shareLayout.findViewById(R.id.backup_share_icon);
            holder.name = (TextView) shareLayout.findViewById(R.id.backup_share_name);
            holder.saveCount = (TextView) shareLayout.findViewById(R.id.backup_share_save_count);
            holder.versionName = (TextView) shareLayout.findViewById(R.id.backup_share_vername);
            holder.shareButton = (Button) shareLayout.findViewById(R.id.backup_share_bt);
            shareLayout.setTag(holder);
        }
        AppInfo app = this.shares.get(position);
        holder.icon.setBackgroundDrawable(app.icon);
        holder.name.setText(app.appName);
        // String.valueOf matters here: setText with a bare int would treat the count as a string
        // resource id.
        holder.saveCount.setText(String.valueOf(app.backupCount));
        holder.versionName.setText(app.versionName);
        // Rebinding the listener on each call keeps a recycled button tied to the app now in this
        // row.
        holder.shareButton.setOnClickListener(new ShareClickListener(this, app));
        return shareLayout;
    }
}
