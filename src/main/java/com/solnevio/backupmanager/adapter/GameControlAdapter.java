/*
 * Binds a list of AppInfo entries to rows that show the icon, name, version, downloadable save
 * count, and either a checkbox or a state icon. getView reuses each row's views through a
 * GameControlHolder kept in the view tag. It attaches fresh listeners on every call, so clicks act
 * on the item the row shows now. manageMode chooses between the checkbox and the state icon. Type
 * 1 rows show the backup-count area, and type 2 rows show the classify buttons handled by
 * MarkGameListener and MarkSoftListener. Those listeners use backupDb, gameStore and context
 * through this adapter.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.AppInfo;

import java.util.List;

public final class GameControlAdapter extends BaseAdapter {
    /**
     * Opened by this adapter; MarkGameListener queries it to count a package's backups when an app
     * is marked as a game.
     */
    BackupDatabase backupDb;
    Context context;
    /**
     * Supplied by the caller; both classify listeners write the changed AppInfo back through it.
     */
    GameDatabase gameStore;
    /**
     * Kept by reference, so changes made to the caller's list appear once notifyDataSetChanged
     * runs.
     */
    private List<AppInfo> items;
    /**
     * true hides the checkbox and shows the state icon. It is read on each getView, so changing it
     * takes effect only after the list is redrawn.
     */
    public boolean manageMode = true;

    public GameControlAdapter(final Context context, final List<AppInfo> items, final GameDatabase store) {
        this.context = context;
        this.items = items;
        this.gameStore = store;
        this.backupDb = new BackupDatabase(context);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        GameControlHolder holder;
        View view;
        if (v == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_control, null);
        } else {
            view = v;
        }
        // A recycled view already carries its holder, so the findViewById lookups run once per
        // inflated row.
        GameControlHolder cachedHolder = (GameControlHolder) view.getTag();
        if (cachedHolder == null) {
            holder = new GameControlHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.gamecontrol_cb);
            holder.icon = (ImageView) view.findViewById(R.id.gamecontrol_iv_icon);
            holder.notice = (ImageView) view.findViewById(R.id.gamecontrol_iv_notice);
            holder.nameText = (TextView) view.findViewById(R.id.gamecontrol_tv_game_name);
            holder.bakCountLayout = view.findViewById(R.id.gamecontrol_bak_count_ll);
            holder.saveCountText = (TextView) view.findViewById(R.id.gamecontrol_tv_game_save_count);
            holder.versionText = (TextView) view.findViewById(R.id.gamecontrol_tv_game_version);
            holder.stateIcon = (ImageView) view.findViewById(R.id.gamecontrol_iv);
            holder.gameButton = (Button) view.findViewById(R.id.gamecontrol_unknown_is_game);
            holder.softButton = (Button) view.findViewById(R.id.gamecontrol_unknown_is_soft);
            holder.unknownLayout = (RelativeLayout) view.findViewById(R.id.gamecontrol_unknown_rl);
            view.setTag(holder);
        } else {
            holder = cachedHolder;
        }
        AppInfo entry = this.items.get(position);
        // The checkbox is reset from the model on every bind, and GameCheckToggleListener keeps
        // entry.checked in step with clicks.
        holder.checkBox.setChecked(entry.checked);
        holder.icon.setBackgroundDrawable(entry.icon);
        holder.nameText.setText(entry.appName);
        // For example, a saveCount of 3 shows "3个可下载" in red, while 0 or a negative count shows
        // the grey placeholder text.
        if (entry.saveCount > 0) {
            // Red marks rows that have downloadable saves.
            holder.saveCountText.setTextColor(Color.RED);
            holder.saveCountText.setText(String.valueOf(entry.saveCount) + "个可下载");
        } else {
            holder.saveCountText.setTextColor(Color.parseColor("#ffdbdbdb"));
            holder.saveCountText.setText("暂无");
        }
        holder.versionText.setText(entry.versionName);
        // The mode is applied before the type switch, because type 2 then overrides it and hides
        // both the checkbox and the state icon.
        if (this.manageMode) {
            holder.checkBox.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.stateIcon.setVisibility(View.GONE);
        }
        // A type 1 row with no backups shows the notice icon. Any other type apart from 2 leaves
        // the notice, unknownLayout and bakCountLayout views as they were.
        switch (entry.type) {
            case 1:
                if (entry.backupCount > 0) {
                    holder.notice.setVisibility(View.GONE);
                } else {
                    holder.notice.setVisibility(View.VISIBLE);
                }
                holder.unknownLayout.setVisibility(View.GONE);
                holder.bakCountLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                // not yet classified: offer the "game" / "app" buttons instead
                holder.notice.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.unknownLayout.setVisibility(View.VISIBLE);
                holder.bakCountLayout.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind, so a recycled row never acts on the entry it
        // showed before.
        holder.checkBox.setOnClickListener(new GameCheckToggleListener(this, entry));
        holder.gameButton.setOnClickListener(new MarkGameListener(this, entry));
        holder.softButton.setOnClickListener(new MarkSoftListener(this, entry));
        return view;
    }
}
