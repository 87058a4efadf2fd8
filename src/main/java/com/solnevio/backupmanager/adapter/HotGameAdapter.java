/*
 * Binds HotGameInfo entries to rows that show the icon, name, version, sizes and a status-driven
 * action button, and owns the dialogs its listeners open. getView resolves each entry through
 * Application_Backup_Manager.resolveShare and lays the row out by status. Status 0 shows
 * bt_download, 1 bt_pause with speed and progress, 2 and 5 bt_continue, 3 bt_install and 4
 * bt_manage. HotGameButtonListener turns button taps into service intents or a details screen.
 * HotGameIconClickListener opens showDeleteDialog. The dialog fields are shared with those
 * listeners, which replace or dismiss them.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.model.HotGameInfo;
import com.solnevio.backupmanager.util.SizeFormatter;
import com.solnevio.backupmanager.view.HotDownDeleteDialog;
import com.solnevio.backupmanager.view.NoSuchFileDialog;

import java.util.ArrayList;

public final class HotGameAdapter extends BaseAdapter {
    /**
     * Created and shown by HotGameButtonListener when a status 3 file is missing;
     * ConfirmDeleteListener dismisses it.
     */
    NoSuchFileDialog confirmDialog;
    Context context;
    /**
     * Shared loader instance, initialised in the constructor before any getView call displays an
     * icon with it.
     */
    private lib.image.loader.ImageLoader imageLoader;
    private ArrayList<HotGameInfo> items;
    /**
     * Replaced on each showDeleteDialog call; the delete and cancel listeners dismiss whichever
     * instance is current.
     */
    HotDownDeleteDialog messageDialog;

    public HotGameAdapter(Context context, ArrayList<HotGameInfo> items) {
        this.context = context;
        this.items = items;
        this.imageLoader = lib.image.loader.ImageLoader.getInstance(this.context);
        this.imageLoader.init();
    }

    /**
     * Status 3 or 4 gets the delete-game title and message, and every other status gets the
     * cancel-download wording. Both buttons close the dialog, but only confirm sends a delete
     * intent.
     */
    protected final void showDeleteDialog(HotGameInfo hotGameInfo) {
        this.messageDialog = new HotDownDeleteDialog(this.context);
        if (hotGameInfo.status == 3 || hotGameInfo.status == 4) {
            this.messageDialog.setMessage("此游戏还未安装，是否选择删除此游戏？");
            this.messageDialog.setTitle("删除提示");
        } else {
            this.messageDialog.setMessage("正在下载中，确定取消下载？");
            this.messageDialog.setTitle("下载提示");
        }
        this.messageDialog.setConfirmListener(new DeleteDialogListener(this, hotGameInfo));
        this.messageDialog.setCancelListener(new CancelDialogListener(this));
        this.messageDialog.show();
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
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        HotGameHolder holder;
        View view;
        if (v == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_hot_game, null);
        } else {
            view = v;
        }
        // A recycled view already carries its holder, so the findViewById lookups run once per
        // inflated row.
        HotGameHolder cachedHolder = (HotGameHolder) view.getTag();
        if (cachedHolder == null) {
            holder = new HotGameHolder();
            holder.versionView = view.findViewById(R.id.hot_game_version_view);
            holder.iconView = (ImageView) view.findViewById(R.id.hot_game_icon);
            holder.iconBadge = (ImageView) view.findViewById(R.id.hot_game_icon_xx);
            holder.nameText = (TextView) view.findViewById(R.id.hot_game_name);
            holder.versionText = (TextView) view.findViewById(R.id.hot_game_vername);
            holder.sizeText = (TextView) view.findViewById(R.id.hot_game_size);
            holder.downSizeText = (TextView) view.findViewById(R.id.hot_game_down_size);
            holder.speedText = (TextView) view.findViewById(R.id.hot_game_pb_speed);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.hot_game_progressbar);
            holder.actionButton = (Button) view.findViewById(R.id.hot_game_bt);
            holder.statusText = (TextView) view.findViewById(R.id.down_status);
            holder.progressLayout = view.findViewById(R.id.hot_game_pb_ll);
            holder.frameLayout = view.findViewById(R.id.hot_game_framelayout);
            view.setTag(holder);
        } else {
            holder = cachedHolder;
        }
        // The row binds to the object returned by resolveShare, and both listeners below capture
        // that object rather than the list element.
        HotGameInfo hotGameInfo = Application_Backup_Manager.resolveShare(this.items.get(position));
        holder.frameLayout.setOnClickListener(new HotGameIconClickListener(this, hotGameInfo));
        // This uses the same test as HotGameIconClickListener: the badge is hidden for status 0
        // and 4, where tapping the icon does nothing.
        if (hotGameInfo.status == 0 || hotGameInfo.status == 4) {
            holder.iconBadge.setVisibility(View.GONE);
        } else {
            holder.iconBadge.setVisibility(View.VISIBLE);
        }
        this.imageLoader.display(holder.iconView, hotGameInfo.iconUrl);
        holder.nameText.setText(hotGameInfo.name);
        holder.versionText.setText(hotGameInfo.versionName);
        // Sizes are turned into strings by concatenation with "" before SizeFormatter formats
        // them.
        holder.sizeText.setText(SizeFormatter.format("" + hotGameInfo.totalSize));
        // A status outside 0 to 5 leaves the speed, progress, version and button views as the
        // recycled row had them.
        switch (hotGameInfo.status) {
            case 0:
                holder.speedText.setVisibility(View.GONE);
                holder.downSizeText.setText("大小：");
                holder.versionView.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.actionButton.setBackgroundResource(R.drawable.bt_download);
                holder.statusText.setText("下载");
                break;
            case 1:
                holder.speedText.setVisibility(View.VISIBLE);
                holder.versionView.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                // The downloaded size ends with a slash, so together with sizeText the row reads
                // downloaded/total.
                holder.downSizeText.setText(SizeFormatter.format("" + hotGameInfo.downloadedSize) + "/");
                holder.actionButton.setBackgroundResource(R.drawable.bt_pause);
                holder.statusText.setText("暂停");
                holder.speedText.setText(hotGameInfo.speed + "k/s");
                holder.progressBar.setProgress((int) hotGameInfo.progress);
                break;
            case 2:
            // Status 5 shares the paused layout, with the speed fixed at 0k/s; only the button
            // listener treats it differently.
            case 5:
                holder.speedText.setVisibility(View.VISIBLE);
                holder.versionView.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.downSizeText.setText(SizeFormatter.format("" + hotGameInfo.downloadedSize) + "/");
                holder.actionButton.setBackgroundResource(R.drawable.bt_continue);
                holder.statusText.setText("继续");
                holder.speedText.setText("0k/s");
                holder.progressBar.setProgress((int) hotGameInfo.progress);
                break;
            case 3:
                holder.speedText.setVisibility(View.GONE);
                holder.downSizeText.setText("大小：");
                holder.versionView.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.actionButton.setBackgroundResource(R.drawable.bt_install);
                holder.statusText.setText("安装");
                break;
            case 4:
                holder.speedText.setVisibility(View.GONE);
                holder.downSizeText.setText("大小：");
                holder.versionView.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.actionButton.setBackgroundResource(R.drawable.bt_manage);
                holder.statusText.setText("管理");
                break;
        }
        // A fresh listener on each bind keeps the button tied to this row's current entry.
        holder.actionButton.setOnClickListener(new HotGameButtonListener(this, hotGameInfo));
        return view;
    }
}
