/*
 * Classifies packages through the server on a background thread. It joins package names with
 * commas, posts them, and on code 200 merges the parsed games, software and tools with local
 * package details. It then writes them to GameDatabase, rebuilds the shared list from saved
 * entries and sends message 1 to ControlHandler. The other listed codes send 2 or 3, and any
 * exception sends 2.
 */
package com.solnevio.backupmanager.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;
import com.solnevio.backupmanager.util.HttpUtil;
import com.solnevio.backupmanager.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class ScanGamesThread extends Thread {
    final ControlFragment fragment;

    ScanGamesThread(ControlFragment controlFragment) {
        this.fragment = controlFragment;
    }

    @Override
    public final void run() {//云端扫描游戏
        super.run();
        try {
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

            ArrayList<String> packageNames;
            // The first-load flag is only read here; this thread never changes it.
            boolean firstLoad = PrefsUtil.isFirstLoad(fragment.getActivity());
            // On the first load, it sends all installed non-system apps except this one. Otherwise it
            // sends only the package names already in the backup database.
            if(firstLoad){

                packageNames = new ArrayList<String>();
                List<PackageInfo> packages = fragment.packageManager.getInstalledPackages(0);
                for (int i = 0 ,size = packages.size(); i < size ; i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // skip system apps and this app itself
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && (!packageInfo.packageName.equals("com.solnevio.backupmanager")) )
                        packageNames.add(packageInfo.packageName);
                }

            } else {

                packageNames = fragment.dataStore.getBackupPackageNames();

            }

            // Joins with a trailing comma, then drops the last character. For example, [a, b]
            // becomes "a,b," and then "a,b". An empty list stays "".
            StringBuffer pkgBuffer = new StringBuffer();
            for (String s : packageNames) {
                pkgBuffer.append(s+",");
            }
            if (pkgBuffer.length() > 0) {
                pkgBuffer.deleteCharAt(pkgBuffer.length()-1);
            }
            String pkgNames = String.valueOf(pkgBuffer);
            String serverUrl = "http://cd.api.gamebackup.example/record/gm_isGame.p";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pkgname", pkgNames));
            // A blocking network call; it runs on this thread, not on the main thread.
            String result = HttpUtil.request(serverUrl, params, HttpUtil.POST);
            // -101 answers a request with no packages in it: no games. A missing code gives 0,
            // which ends in default and shows the retry view.
            switch (new JSONObject(result).optInt("code")) {
            // A server query failure shows the retry view.
            case -401:
                fragment.handler.sendEmptyMessage(2);
                Log.e("ControlFragment", "服务器查询失败");
                return;
            // No matching data leads to the empty state.
            case -200:
                fragment.handler.sendEmptyMessage(3);
                Log.e("ControlFragment", "没有搜索到与此次请求相关的数据");
                return;
            case -101:
                fragment.handler.sendEmptyMessage(3);
                Log.e("ControlFragment", "必须的参数为空");
                return;
            // The three lists come from the same response and are combined in the order games,
            // software, tools.
            case 200:
                ArrayList<AppInfo> games = JsonParser.parseGames(result);
                ArrayList<AppInfo> softs = JsonParser.parseSoft(result);
                ArrayList<AppInfo> tools = JsonParser.parseTools(result);
                apps.addAll(games);
                apps.addAll(softs);
                apps.addAll(tools);
                for (AppInfo item : apps) {
                    String packageName = item.packageName;
                    try {
                        // A package that is not installed throws NameNotFoundException. The item
                        // keeps only the fields the server gave and is still inserted.
                        PackageInfo packageInfo = fragment.packageManager.getPackageInfo(packageName, 0);
                        item.icon = packageInfo.applicationInfo.loadIcon(fragment.packageManager);
                        item.appName = packageInfo.applicationInfo.loadLabel(fragment.packageManager).toString();
                        // Counts the backups BackupDatabase holds for this package.
                        item.backupCount = fragment.statDao.listBackupsByPackage(packageName).size();
                        item.versionCode = packageInfo.versionCode;
                        item.checked = false;
                        item.versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                fragment.dataStore.updateExisting(games);
                fragment.dataStore.insertAll(apps);
                fragment.dataStore.clearTable("if_game");
                // The shared list is rebuilt under its lock from the saved entries in the
                // database, not from apps directly.
                synchronized (Application_Backup_Manager.getApps()) {
                    Application_Backup_Manager.clearApps();
                    Application_Backup_Manager.addApps(fragment.dataStore.getSavedGameInfos(fragment.packageManager));
                }
                // Sent only after the rebuild, so the handler's notify draws the new contents.
                fragment.handler.sendEmptyMessage(1);
                break;
            default:
                fragment.handler.sendEmptyMessage(2);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            fragment.handler.sendEmptyMessage(2);
        }
    }
}
