/*
 * Shows the shared app list held by Application_Backup_Manager and switches between a normal view
 * and a list-control view, where checked apps can be removed or new ones added through
 * Activity_Add_Dialog. onCreateView wires the views, opens GameDatabase and BackupDatabase,
 * creates ControlHandler and calls refreshList. refreshList starts ScanGamesThread when the
 * network is available and ScanLocalAppsThread otherwise. Those threads rebuild the shared list
 * under its lock and message the handler, which re-enables the controls on the main thread. Clicks
 * refill the list from the database, a tapped row opens Activity_Details, and onResume reloads the
 * saved list and starts UploadCollectThread.
 */
package com.solnevio.backupmanager.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.MainActivity;
import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.activity.Activity_Add_Dialog;
import com.solnevio.backupmanager.activity.Activity_Details;
import com.solnevio.backupmanager.adapter.GameControlAdapter;
import com.solnevio.backupmanager.archive.FileUtils;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.util.NetworkUtil;
import com.solnevio.backupmanager.receiver.NetworkOkReceiver;
import com.solnevio.backupmanager.view.List_status_view;

import java.io.IOException;
import java.util.ArrayList;

public final class ControlFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Anchor for menuPopup. It is disabled from the start of a scan until ControlHandler handles
     * message 1 or 3.
     */
    TextView myGameListView;
    private Button addButton;
    private Button deleteButton;
    private TextView listControlText;
    private LinearLayout controlLayout;
    /**
     * Its manageMode flag decides which view is active: true in the normal view, false in the
     * list-control view. ControlHandler also notifies it.
     */
    public GameControlAdapter listAdapter;
    ListView gameListView;
    /**
     * ControlHandler is built in onCreateView on the main thread, so messages the scan threads
     * send to it are handled on that thread. NetworkOkReceiver also holds it.
     */
    public Handler handler;
    PackageManager packageManager;
    Button gameControlButton;
    private TextView backText;
    GameDatabase dataStore;
    /**
     * Read by both scan threads to count the backups stored for each package.
     */
    BackupDatabase statDao;
    private NetworkOkReceiver netReceiver;
    private PopupWindow controlPopup;
    /**
     * Built in onCreateView and shown under myGameListView. The mygamelist case calls
     * showAsDropDown without a null check, so onClick needs onCreateView to have run first.
     */
    private PopupWindow menuPopup;
    List_status_view statusView;

    /**
     * Hides the list behind the loading view and disables both controls before the thread starts.
     * They come back only through ControlHandler, which ScanLocalAppsThread reaches with message 1
     * at the end of run.
     */
    final void scanLocalApps() {
        this.gameListView.setVisibility(View.GONE);
        this.statusView.showLoading();
        this.myGameListView.setEnabled(false);
        this.gameControlButton.setEnabled(false);
        new ScanLocalAppsThread(this).start();
    }

    /**
     * Runs on ScanLocalAppsThread. The asset is one comma-separated string, so "a,b,c" gives [a,
     * b, c], and "a, b" gives "a" and " b" with the space kept. If the asset cannot be opened or
     * read, the exception comes before any add, so the list is empty and every package later
     * classifies as type 2.
     */
    final ArrayList<String> readPkgsAsset() {
        ArrayList<String> pkgList = new ArrayList<String>();
        try {
            String pkgStr = FileUtils.readStream(getResources().getAssets().open("pkgs.txt"));
            // An empty asset still yields one element, the empty string, because split returns the
            // whole input when no separator is found.
            String[] pkgs = pkgStr.split(",");
            for (int i = 0 ; i < pkgs.length; i++) {
                pkgList.add(pkgs[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pkgList;
    }

    private void dismissPopup() {
        if (this.menuPopup != null && this.menuPopup.isShowing()) {
            this.menuPopup.dismiss();
        }
    }

    /**
     * Network state picks the source: the cloud scan with a connection, scanLocalApps without one.
     * scanLocalApps repeats the same hiding and disabling before its own thread starts.
     */
    public final void refreshList() {
        this.gameListView.setVisibility(View.GONE);
        this.statusView.showLoading();
        this.myGameListView.setEnabled(false);
        this.gameControlButton.setEnabled(false);
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            new ScanGamesThread(this).start();
        } else {
            scanLocalApps();
        }
    }

    /**
     * Sets manageMode true and shows the normal view: menu text and control button visible; back
     * text, control bar and its title hidden; the tab bar of MainActivity shown. The cast requires
     * the host activity to be MainActivity.
     */
    public final void enterManageMode() {
        listAdapter.manageMode = true;
        listAdapter.notifyDataSetChanged();
        controlLayout.setVisibility(View.GONE);
        myGameListView.setVisibility(View.VISIBLE);
        backText.setVisibility(View.GONE);
        gameControlButton.setVisibility(View.VISIBLE);
        listControlText.setVisibility(View.GONE);
        ((MainActivity)getActivity()).showTabBar();
    }

    @Override
    public final void onClick(View v) {
        // One listener serves the layout buttons and the buttons inside menuPopup, dispatched by
        // view id.
        switch (v.getId()) {

        case R.id.bt_backup://备份
            dismissPopup();
            // Clearing and refilling happen under the lock on the shared list, the same lock the
            // scan threads and onResume take, so two refills cannot interleave.
            synchronized (Application_Backup_Manager.getApps()) {
                Application_Backup_Manager.clearApps();
                Application_Backup_Manager.addApps(dataStore.getGameInfos(packageManager));
            }
            // Notifies after the lock is released, on the main thread, so the list redraws with
            // the refilled entries.
            listAdapter.notifyDataSetChanged();
            break;

        case R.id.bt_save://仅保存
            dismissPopup();
            synchronized (Application_Backup_Manager.getApps()) {
                Application_Backup_Manager.clearApps();
                // Same refill as the backup button, but from getSavedGameInfos instead of
                // getGameInfos.
                Application_Backup_Manager.addApps(dataStore.getSavedGameInfos(packageManager));
            }
            listAdapter.notifyDataSetChanged();
            break;

        case R.id.tv_back://返回
            this.enterManageMode();
            break;

        case R.id.bt_listcontrol_add://添加到备份列表
            Intent intentAdd = new Intent(getActivity(), Activity_Add_Dialog.class);
            getActivity().startActivity(intentAdd);
            break;

        case R.id.bt_listcontrol_del://从游戏列表里删除
            // Collects the checked entries and clears their check marks. It sets type 3 and
            // isRemove 0, writes them with updateExisting, and only then removes them from the
            // shared list. With nothing checked, both calls get an empty list.
            ArrayList<AppInfo> removeArrayList =new ArrayList<AppInfo>();
            ArrayList<AppInfo> allApps = Application_Backup_Manager.getApps();
            for (AppInfo item : allApps) {
                if (item.checked) {
                    item.checked = false;
                    // Type 3 and isRemove 0 are persisted through updateExisting, so the row
                    // stays in the database in its changed state.
                    item.type = 3;
                    item.isRemove = 0;
                    removeArrayList.add(item);
                }
            }
            dataStore.updateExisting(removeArrayList);
            Application_Backup_Manager.removeApps(removeArrayList);
            listAdapter.notifyDataSetChanged();

            break;

        case R.id.bt_game_control:
            // Closes controlPopup if it is open. When manageMode is true the normal view is
            // showing, so this switches to the list-control view, hides the tab bar and returns.
            // Otherwise it goes back through enterManageMode.
            if ((controlPopup != null) && (controlPopup.isShowing())) controlPopup.dismiss();
            if (this.listAdapter.manageMode) {//管理模式
                this.listAdapter.manageMode = false;
                this.listAdapter.notifyDataSetChanged();
                backText.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                listControlText.setVisibility(View.VISIBLE);
                myGameListView.setVisibility(View.GONE);
                gameControlButton.setVisibility(View.GONE);
                ((MainActivity)getActivity()).hideTabBar();
                return;
            } else {//正常模式
                enterManageMode();
            }
            break;

        case R.id.mygamelist://我的游戏列表
            // Hides the control bar and toggles menuPopup; a second tap while it shows dismisses
            // it.
            controlLayout.setVisibility(View.GONE);
            if ((this.menuPopup != null) && (this.menuPopup.isShowing())) {
                this.menuPopup.dismiss();
                return;
            } else {
                this.menuPopup.showAsDropDown(this.myGameListView, 0, 0);
                return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle  bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_control, container, false);
        this.myGameListView = ((TextView)rootView.findViewById(R.id.mygamelist));
        this.myGameListView.setOnClickListener(this);
        this.statusView = ((List_status_view)rootView.findViewById(R.id.list_status));
        this.listControlText = ((TextView)rootView.findViewById(R.id.list_contrl_tv));
        this.deleteButton = ((Button)rootView.findViewById(R.id.bt_listcontrol_del));
        this.deleteButton.setOnClickListener(this);
        this.addButton = ((Button)rootView.findViewById(R.id.bt_listcontrol_add));
        this.addButton.setOnClickListener(this);
        this.gameControlButton = ((Button)rootView.findViewById(R.id.bt_game_control));
        this.gameControlButton.setOnClickListener(this);
        this.backText = ((TextView)rootView.findViewById(R.id.tv_back));
        this.backText.setOnClickListener(this);
        this.controlLayout = ((LinearLayout)rootView.findViewById(R.id.listcontrol_linearlayout));
        // The databases, packageManager and handler must all be set before refreshList, because
        // the thread it starts reads dataStore, statDao, packageManager and handler.
        this.dataStore = new GameDatabase(getActivity());
        this.statDao = new BackupDatabase(getActivity());
        this.gameListView = ((ListView)rootView.findViewById(R.id.control_game_list));
        // The adapter is given the shared list and dataStore. onItemClick takes row positions as
        // indexes into that same list.
        this.listAdapter = new GameControlAdapter(getActivity(), Application_Backup_Manager.getApps(), this.dataStore);
        this.gameListView.setAdapter(this.listAdapter);
        gameListView.setOnItemClickListener(this);
        this.packageManager = getActivity().getPackageManager();
        this.handler = new ControlHandler(this);
        this.refreshList();
        this.netReceiver = new NetworkOkReceiver(this.handler);
        IntentFilter netFilter = new IntentFilter("com.solnevio.backupmanager.ACTION_NET_IS_OK");
        // Registered on the host activity and unregistered in onDestroyView.
        getActivity().registerReceiver(this.netReceiver, netFilter);
        View menuView = getLayoutInflater(bundle).inflate(R.layout.pop_game_list, null);
        // Width and height are in pixels. Being focusable and outside-touchable with a background
        // drawable lets a tap outside close the popup while key focus stays in it.
        this.menuPopup = new PopupWindow(menuView, 200, 160);
        menuView.findViewById(R.id.bt_backup).setOnClickListener(this);
        menuView.findViewById(R.id.bt_save).setOnClickListener(this);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_backgroud));

        View controlView = getLayoutInflater(bundle).inflate(R.layout.pop_game_control, null);
        this.controlPopup = new PopupWindow(controlView, 200, 160);
        controlView.findViewById(R.id.bt_list_control).setOnClickListener(this);
        controlView.findViewById(R.id.bt_saveall).setOnClickListener(this);
        controlPopup.setFocusable(true);
        controlPopup.setOutsideTouchable(true);
        controlPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_backgroud));

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception here, such as the receiver not being registered, is printed and
            // ignored so view teardown carries on.
            getActivity().unregisterReceiver(this.netReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), Activity_Details.class);
        // position is used directly as an index into the shared list. Its packageName goes to
        // Activity_Details as the pkgname extra.
        String packagename = Application_Backup_Manager.getApps().get(position).packageName;
        intent.putExtra("pkgname", packagename);
        startActivity(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The adapter is notified before the list is reloaded from the database, and again after.
        listAdapter.notifyDataSetChanged();
        // the scan threads and the screen refill the list at once: each refill is done whole
        synchronized (Application_Backup_Manager.getApps()) {
            Application_Backup_Manager.clearApps();
            Application_Backup_Manager.addApps(dataStore.getSavedGameInfos(packageManager));
        }
        listAdapter.notifyDataSetChanged();
        // The upload runs on every resume, after the list refill.
        new UploadCollectThread(this).start();

    }


}
