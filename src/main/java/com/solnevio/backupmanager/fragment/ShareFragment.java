/*
 * Shows backed-up game saves for sharing. Each refresh hides the list, shows a loading state and
 * starts ShareLoadThread, which reads GameDatabase off the UI thread and posts to ShareHandler.
 * The handler fills items, the same list object given to ShareAdapter, so notifying the adapter
 * shows the rows.
 */
package com.solnevio.backupmanager.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.adapter.ShareAdapter;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.view.List_status_view;

import java.util.ArrayList;

public final class ShareFragment extends Fragment {
	/**
	 * Raw list shared with the adapter and the handler. The handler adds the loaded games into it
	 * in place.
	 */
	ArrayList items;
	ListView listView;
	List_status_view statusView;
	PackageManager packageManager;
	GameDatabase loader;
	ShareAdapter adapter;
	Handler handler;

	public ShareFragment() {
	}

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_share, container, false);
		this.listView = (ListView) v.findViewById(R.id.lv_share);
		this.statusView = (List_status_view) v.findViewById(R.id.share_list_status);
		// Created fresh on each view creation, before the adapter is built around it.
		this.items = new ArrayList();
		this.packageManager = this.getActivity().getPackageManager();
		this.loader = new GameDatabase(this.getActivity());
		this.adapter = new ShareAdapter(this.items, this.getActivity());
		this.listView.setAdapter(this.adapter);
		this.handler = new ShareHandler(this);
		// The first load starts when the view is created; later loads come from onHiddenChanged.
		this.refresh();
		return v;
	}

	/**
	 * Clears items; the handler replaces them with the rows of each load that ends.
	 */
	private void refresh() {
		this.listView.setVisibility(View.GONE);
		this.items.clear();
		this.statusView.showLoading();
		new ShareLoadThread(this).start();
	}

	public final void onResume() {
		super.onResume();
	}


	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// A reload happens each time the fragment becomes visible again. Hiding it does
			// nothing.
			this.refresh();
		}
	}
}
