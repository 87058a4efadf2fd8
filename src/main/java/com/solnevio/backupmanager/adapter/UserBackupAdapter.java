/*
 * Binds backup records to numbered rows, each with a replace button and a delete button, and owns
 * the dialogs, databases and handler those buttons use. The per-row listeners reach these
 * package-private fields directly. Delete goes through confirmDialog and DeleteThread; replace
 * goes through root checks, optionDialog and RestoreTask. Results come back to ResultHandler,
 * which updates backups and refreshes the list.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.view.DeleteAppDialog;
import com.solnevio.backupmanager.view.ReplaceLoadingDialog;
import com.solnevio.backupmanager.view.ReplaceNoticeDialog;
import com.solnevio.backupmanager.view.BackupDialog;

import java.util.List;

public final class UserBackupAdapter extends BaseAdapter {
    /**
     * The caller's list, edited in place by ResultHandler when a delete succeeds.
     */
    List<BackupRecord> backups;
    Context context;
    GameDatabase gameStore;
    BackupDialog tipDialog;
    DeleteAppDialog confirmDialog;
    BackupDatabase database;
    /**
     * Created during field initialization, before the constructor body runs, so it uses the Looper
     * of the thread that builds the adapter.
     */
    Handler handler = new ResultHandler(this);
    ReplaceNoticeDialog optionDialog;
    ReplaceLoadingDialog progressDialog;

    public UserBackupAdapter(List<BackupRecord> backups, Context context) {
        this.backups = backups;
        this.context = context;
        // One of each dialog per adapter, shared by every row; the listeners set the message and
        // buttons before each show.
        this.confirmDialog = new DeleteAppDialog(context);
        this.progressDialog = new ReplaceLoadingDialog(context);
        this.tipDialog = new BackupDialog(context);
        // Both stores are read by ExchangeClickListener and written by DeleteThread.
        this.database = new BackupDatabase(context);
        this.gameStore = new GameDatabase(context);
    }

    /**
     * A new ReplaceNoticeDialog is created on every call, so the dismiss listener always acts on the
     * dialog that is currently shown.
     */
    protected final void showExchangeDialog(BackupRecord backup) {
        this.optionDialog = new ReplaceNoticeDialog(this.context);
        this.optionDialog.setCancelListener(new DismissListener(this));
        this.optionDialog.setConfirmListener(new ExchangeConfirmListener(this, backup));
        this.optionDialog.show();
    }

    @Override
    public final int getCount() {
        return this.backups.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.backups.get(index);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        UserBackupHolder holder;
        View backupLayout                   = convertView;
        if (backupLayout == null)
        {
            backupLayout                    = LayoutInflater.from(this.context).inflate(R.layout.item_user_backup, null);
        }
        holder                              = (UserBackupHolder) backupLayout.getTag();
        if (holder == null)
        {
            holder                          = new UserBackupHolder();
            holder.nameView                 = (TextView) backupLayout.findViewById(R.id.user_backup_tv);
            holder.exchangeButton           = (Button) backupLayout.findViewById(R.id.user_backup_exchange_bt);
            holder.deleteButton             = (Button) backupLayout.findViewById(R.id.user_backup_del_bt);
            backupLayout.setTag(holder);
        }
        BackupRecord backup                   = this.backups.get(position);
        // Rows are numbered from 1: position 0 with the name save shows "1、save".
        holder.nameView.setText((position + 1) + "、" + backup.name);
        // New listeners on each bind keep a recycled row's buttons tied to the record now shown in
        // it.
        holder.exchangeButton.setOnClickListener( new  ExchangeClickListener(this, backup));
        holder.deleteButton.setOnClickListener( new  DeleteClickListener(this, backup));
        return backupLayout;
    }
}
