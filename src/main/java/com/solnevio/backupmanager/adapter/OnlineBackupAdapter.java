/*
 * Lists online backups for Activity_Details. Each row shows a numbered name, intro, sharer and a
 * download button whose label and drawable follow the record's state. getView binds each record
 * through Application_Backup_Manager.resolveBackup and attaches a DownloadClickListener to it.
 * State 4 can raise a one-time error alert. State 3 resets the list entry, removes the record from
 * the shared backups and asks the activity to reload.
 */
package com.solnevio.backupmanager.adapter;

import android.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.activity.Activity_Details;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.model.BackupRecord;

import java.util.List;

public final class OnlineBackupAdapter extends BaseAdapter {
    Activity_Details activity;
    BackupDatabase backupDb;
    /**
     * While true, the next state 4 row bound shows an alert and clears the flag, so each setting
     * produces one alert.
     */
    boolean errorPending = false;
    private List<BackupRecord> items;

    public OnlineBackupAdapter(List<BackupRecord> items, Activity_Details activity) {
        this.items = items;
        this.activity = activity;
        this.backupDb = new BackupDatabase(activity);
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
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        if (convertView == null)
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_online_backup, null);
        else
            itemView = convertView;
        // A recycled view already carries its holder, so lookups run once per inflated row.
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new ItemViewHolder();
            holder.sharerView = (TextView) itemView.findViewById(R.id.online_backup_sharer_tv);
            holder.nameView = (TextView) itemView.findViewById(R.id.online_backup_name_tv);
            holder.introView = (TextView) itemView.findViewById(R.id.online_backup_introl_tv);
            holder.downloadButton = (Button) itemView.findViewById(R.id.online_backup_download_bt);
            holder.downloadLabel = (TextView) itemView.findViewById(R.id.online_backup_download_tv);
            itemView.setTag(holder);
        }
        BackupRecord backupRecord = Application_Backup_Manager.resolveBackup(items.get(position));
        // Rows are numbered from 1; for example, position 0 shows 1, then the separator, then the
        // name.
        holder.nameView.setText((position + 1) + "\u3001" + backupRecord.name);
        holder.introView.setText((new StringBuilder("\u7B80\u4ECB\uFF1A")).append(backupRecord.intro).toString());
        // The sharer is HTML-escaped before it is wrapped in the font markup passed to
        // Html.fromHtml, so markup characters in the sharer's name show as text.
        String sharer = backupRecord.sharer == null ? null : TextUtils.htmlEncode(backupRecord.sharer);
        holder.sharerView.setText(Html.fromHtml((new StringBuilder("\u7531<font color=red > ")).append(sharer).append(" </font>\u4E0A\u4F20\u5206\u4EAB").toString()));
        // Any state outside 0 to 4 leaves the label and button drawable as the recycled row had
        // them.
        switch (backupRecord.state) {
        default:
            break;

        case 0:
            holder.downloadLabel.setText("\u4E0B\u8F7D");
            holder.downloadButton.setBackgroundResource(R.drawable.bt_download);
            break;

        case 1:
            holder.downloadLabel.setText("\u6682\u505C");
            holder.downloadButton.setBackgroundResource(R.drawable.bt_pause);
            break;

        case 2:
            holder.downloadLabel.setText("\u7EE7\u7EED");
            holder.downloadButton.setBackgroundResource(R.drawable.bt_continue);
            break;

        case 4:
            if (errorPending) {
                (new AlertDialog.Builder(activity)).setMessage("\u51FA\u9519\u4E86\uFF01").setPositiveButton("\u786E\u5B9A", null).show();
                errorPending = false;
            }
            holder.downloadLabel.setText("\u7EE7\u7EED");
            holder.downloadButton.setBackgroundResource(R.drawable.bt_continue);
            break;

        case 3:
            // The reset targets the list element, while removal uses the resolved record, and both
            // happen before the activity reloads the backups.
            items.get(position).state = 0;
            Application_Backup_Manager.removeBackup(backupRecord);
            activity.loadUserBackups();
            break;
        }
        // A fresh listener on each bind ties the button to this row's resolved record.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, backupRecord));
        return itemView;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
