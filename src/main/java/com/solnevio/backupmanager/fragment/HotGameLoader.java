/*
 * Background thread that sends the device's installed user packages to the hot-game endpoint and
 * fills the hot backup fragment's lists with the result. It posts 21 to the fragment's handler
 * after the lists are updated. It posts 22 when the server answers code -200. It posts 23 for any
 * other code or any exception, including network and JSON failures. Games whose file path is
 * stored in game_prefs under their package name get their saved progress and status back.
 */
package com.solnevio.backupmanager.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.HotGameInfo;
import com.solnevio.backupmanager.util.HttpUtil;
import com.solnevio.backupmanager.util.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class HotGameLoader extends Thread {
	final HotBackupFragment fragment;
	/**
	 * Sent to the server, and also picks which cached list the results replace: 1 is all, 2 is
	 * pass, 3 is money. Any other value replaces none.
	 */
	final int flag;

	HotGameLoader(HotBackupFragment fromFragment, int f) {
		this.fragment = fromFragment;
		this.flag = f;
	}

	@SuppressWarnings("deprecation")
	public final void run() {
		super.run();
		try {
			List<PackageInfo> packages = this.fragment.packageManager.getInstalledPackages(0);
			StringBuffer packagesBuffer = new StringBuffer();
			int N = packages.size();
			// collect non-system packages other than this app
			for (int i = 0; i < N; i++) {
				PackageInfo pack = packages.get(i);
				if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !pack.packageName.equals("com.solnevio.backupmanager")) {
					packagesBuffer.append(pack.packageName + ",");
				}
			}
			// Drops the trailing comma, e.g. "a,b," becomes "a,b".
			if (packagesBuffer.length() > 0) {
				packagesBuffer.deleteCharAt(packagesBuffer.length() - 1);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pkgname", packagesBuffer.toString()));
			params.add(new BasicNameValuePair("flag", String.valueOf(this.flag)));
			String strResult = HttpUtil.request("http://cd.api.backup.example/record/gm_hotGame.p", params, HttpUtil.POST);
			// The response is parsed here only for its code. JsonParser parses it again for the
			// game list.
			switch (new JSONObject(strResult).getInt("code")) {
			case -200:
				this.fragment.handler.sendEmptyMessage(22);
				break;
			case 200:
				ArrayList<HotGameInfo> list = JsonParser.parseHotGames(strResult);
				// restore the download state of games whose file path is saved in game_prefs
				for (HotGameInfo hotGameInfo : list) {
					if (this.fragment.getActivity().getSharedPreferences("game_prefs", Context.MODE_PRIVATE).contains(hotGameInfo.packageName)) {
						String filePath = this.fragment.getActivity().getSharedPreferences("game_prefs", Context.MODE_PRIVATE)
								.getString(hotGameInfo.packageName, null);
						File file = new File(filePath);
						// An existing file gives status 2, raised to 3 when its length equals
						// totalSize. Progress is a whole percent: for example, 30 of 120 bytes
						// gives 3000 / 120 = 25.
						if (file.exists()) {
							hotGameInfo.status = 2;
							if (file.length() == hotGameInfo.totalSize) {
								hotGameInfo.status = 3;
							}
							hotGameInfo.progress = (file.length() * 100) / hotGameInfo.totalSize;
							hotGameInfo.filePath = filePath;
							hotGameInfo.downloadedSize = file.length();
						} else {
							// A saved path whose file is gone still keeps status 2, with zero
							// progress and size.
							hotGameInfo.progress = 0;
							hotGameInfo.filePath = filePath;
							hotGameInfo.downloadedSize = 0;
							hotGameInfo.status = 2;
						}
						// Every game with a saved path is added to the application's shared
						// collection, whether or not its file still exists.
						Application_Backup_Manager.getShares().add(hotGameInfo);
					} else {
						// Games with no saved path start at status 0.
						hotGameInfo.status = 0;
					}
				}
				// shownList gets these results appended, while the cached list chosen by flag is
				// cleared and replaced.
				this.fragment.shownList.addAll(list);
				switch (this.flag) {
				case 1:
					this.fragment.allList.clear();
					this.fragment.allList.addAll(list);
					break;
				case 2:
					this.fragment.passList.clear();
					this.fragment.passList.addAll(list);
					break;
				case 3:
					this.fragment.moneyList.clear();
					this.fragment.moneyList.addAll(list);
					break;
				}
				// Posted only after the lists are filled, so the handler's adapter refresh sees
				// the new data.
				this.fragment.handler.sendEmptyMessage(21);
				break;
			default:
				this.fragment.handler.sendEmptyMessage(23);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.fragment.handler.sendEmptyMessage(23);
		}
	}
}
