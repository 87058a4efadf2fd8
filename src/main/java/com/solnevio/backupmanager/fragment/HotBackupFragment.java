/*
 * Shows hot backups under three filters, all, pass and money, picked from a dropdown popup. Each
 * filter has its own cache list. applySort copies a non-empty cache into shownList, which the
 * adapter displays, or calls loadList, which clears shownList, shows the loading view and starts
 * HotGameLoader for that mode. The download-notify and network receivers both get HotGameHandler.
 * A pull on PullRefreshView calls onAction, which reloads the current mode and resets the pull
 * header.
 */
package com.solnevio.backupmanager.fragment;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.adapter.HotGameAdapter;
import com.solnevio.backupmanager.receiver.HotDownloadNotifyReceiver;
import com.solnevio.backupmanager.receiver.NetworkOkReceiver;
import com.solnevio.backupmanager.view.ActionCallback;
import com.solnevio.backupmanager.view.List_status_view;
import com.solnevio.backupmanager.view.PullRefreshView;

import java.util.ArrayList;
import java.util.Calendar;

public final class HotBackupFragment extends Fragment implements View.OnClickListener, ActionCallback {

    private TextView newBackupText;
    List_status_view statusView;
    ListView listView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private PullRefreshView pullView;

    /**
     * shownList is the list passed to the adapter; it is cleared and refilled rather than
     * replaced.
     */
    ArrayList shownList;
    /**
     * One cache per filter mode: allList for 1, passList for 2, moneyList for 3. These are read
     * here and filled outside this class.
     */
    ArrayList allList;
    ArrayList passList;
    ArrayList moneyList;

    HotGameAdapter listAdapter;
    Handler handler;
    PackageManager packageManager;
    private PopupWindow sortPopup;
    private HotDownloadNotifyReceiver downloadReceiver;
    private NetworkOkReceiver netReceiver;

    /**
     * Being static, the mode outlives any one fragment instance within the process. onAction
     * reloads whatever mode it holds.
     */
    static int sortMode = 1;//1 全部   2 通过   3 赚钱

    /**
     * Clears the shown rows and hides the list behind the loading view before the loader thread
     * starts. No adapter notify happens here.
     */
    final void loadList(final int sortType) {
        this.shownList.clear();
        this.statusView.showLoading();
        this.listView.setVisibility(View.GONE);
        new HotGameLoader(this, sortType).start();
        return;
    }

    @Override
    public final void onAction() {
        loadList(sortMode);
        // A negative padding equal to the header height pushes the header out of view.
        pullView.setHeaderPadding(-pullView.headerHeight);
        pullView.progressView.setVisibility(View.GONE);
        pullView.arrowImage.setImageResource(R.drawable.refresh_arrow_down);
        pullView.arrowImage.setVisibility(View.VISIBLE);
        TextView timeText = pullView.updateTimeText;
        timeText.setVisibility(View.VISIBLE);
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour hour. There is no zero padding, so 3:05:07 shows as "3:5:7".
        timeText.setText("更新于:" + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
        pullView.hintText.setText("下拉刷新");
        pullView.state = 0;
    }

    @Override
    public final void onClick(View view) {
        // The share button toggles the sort popup. Each filter button closes it and applies its
        // mode.
        switch (view.getId()) {

        case R.id.bt_backupshare:
            if (this.sortPopup != null && this.sortPopup.isShowing()) {
                this.sortPopup.dismiss();
                return;
            } else {
                this.sortPopup.showAsDropDown(this.newBackupText, 0, 0);
                return;
            }

        case R.id.bt_all:
            dismissPopup();
            applySort(1);
            break;

        case R.id.bt_pass:
            dismissPopup();
            applySort(2);
            break;

        case R.id.bt_money:
            dismissPopup();
            applySort(3);
            break;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_hotbackup, container, false);

        View sortView = getLayoutInflater(bundle).inflate(R.layout.pop_save_sort, null);
        // The three filter buttons share one popup, 200 by 240 pixels, and all route to onClick.
        this.sortPopup = new PopupWindow(sortView, 200, 240);
        sortView.findViewById(R.id.bt_all).setOnClickListener(this);
        sortView.findViewById(R.id.bt_pass).setOnClickListener(this);
        sortView.findViewById(R.id.bt_money).setOnClickListener(this);
        this.sortPopup.setFocusable(true);
        this.sortPopup.setOutsideTouchable(true);
        this.sortPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_backgroud));

        this.packageManager = getActivity().getPackageManager();
        this.newBackupText = ((TextView)rootView.findViewById(R.id.bt_backupshare));
        this.newBackupText.setOnClickListener(this);
        this.statusView = ((List_status_view)rootView.findViewById(R.id.list_status_hot));
        this.listView = ((ListView)rootView.findViewById(R.id.lv_hotsave));
        shownList = new ArrayList();
        this.allList = new ArrayList();
        this.passList = new ArrayList();
        this.moneyList = new ArrayList();
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.hot_game_footview, null);
        // The footer is added before setAdapter; older ListView versions accept footers only in
        // that order.
        this.listView.addFooterView(footerView);
        footerView.setOnClickListener(new HotFooterClickListener(this));
        this.listAdapter = new HotGameAdapter(getActivity(), this.shownList);
        this.listView.setAdapter(this.listAdapter);

        this.scrollView = (ScrollView)rootView.findViewById(R.id.scrollview);
        this.contentLayout = (LinearLayout)rootView.findViewById(R.id.ll_hotsave);
        // PullRefreshView wraps the scroll view and content layout. With actionCallback set to
        // this fragment, a completed pull calls onAction.
        this.pullView = new PullRefreshView(scrollView, contentLayout, getActivity());
        pullView.actionCallback = this;

        // The handler is created before both receivers because each is constructed with it.
        handler = new HotGameHandler(this);
        downloadReceiver = new HotDownloadNotifyReceiver(handler);
        IntentFilter filter = new IntentFilter("com.solnevio.backupmanager.HOT_BRODCAST_DOWN_NOTIFY");
        getActivity().registerReceiver(downloadReceiver, filter);
        netReceiver = new NetworkOkReceiver(handler);
        IntentFilter netFilter = new IntentFilter("com.solnevio.backupmanager.ACTION_NET_IS_OK");
        getActivity().registerReceiver(netReceiver, netFilter);
        // The caches were created empty just above, so this always goes through loadList(1).
        applySort(1);//默认显示 所有热备 列表
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(downloadReceiver);
            getActivity().unregisterReceiver(netReceiver);
        } catch (Exception e) {
        }

    }

    /**
     * sortMode is set first, so onAction reloads this mode even when rows come from the cache.
     * Example: mode 2 with five entries in passList replaces shownList with those five and shows
     * no loading view; with an empty passList it calls loadList(2). A mode outside 1 to 3 changes
     * only sortMode.
     */
    private void applySort(int mode) {
        sortMode = mode;
        if (mode == 1) {
            if (this.allList.size() > 0) {
                this.shownList.clear();
                this.shownList.addAll(this.allList);
                this.listAdapter.notifyDataSetChanged();
            } else {
                this.loadList(mode);
            }
        } else if (mode == 2) {
            if (this.passList.size() > 0) {
                this.shownList.clear();
                this.shownList.addAll(this.passList);
                this.listAdapter.notifyDataSetChanged();
            } else {
                this.loadList(mode);
            }
        } else if (mode == 3) {
            if (this.moneyList.size() > 0) {
                this.shownList.clear();
                this.shownList.addAll(this.moneyList);
                this.listAdapter.notifyDataSetChanged();
            } else {
                this.loadList(mode);
            }
        }
    }

    private void dismissPopup() {
        if (sortPopup != null && this.sortPopup.isShowing())
            sortPopup.dismiss();
    }

}
