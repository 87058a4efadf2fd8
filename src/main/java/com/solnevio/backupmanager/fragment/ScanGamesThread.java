package com.solnevio.backupmanager.fragment;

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

/**
 * Background scan that asks the server which packages are games. It writes the results to the
 * database and then signals the handler.
 */
final class ScanGamesThread extends Thread {
    final ControlFragment fragment;

    ScanGamesThread(ControlFragment controlFragment) {
        this.fragment = controlFragment;
    }

    @Override
    public final void run() {//云端扫描游戏
        super.run();
        try {
            ArrayList<AppInfo> arrayList = new ArrayList<AppInfo>();
            final ArrayList<AppInfo> arrayList2 = new ArrayList<AppInfo>();

            ArrayList<String> installedPackageNames;
            boolean isUpapk = PrefsUtil.isLoggedIn(fragment.getActivity());
            // When logged in, it sends all installed non-system apps except this one. Otherwise it
            // sends only the package names already in the backup database.
            if(isUpapk){

                installedPackageNames = new ArrayList<String>();
                List<PackageInfo> packages = fragment.packageManager.getInstalledPackages(0);
                for (int i = 0 ,size = packages.size(); i < size ; i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // skip system apps and this app itself
                    if ((packageInfo.applicationInfo.flags & 1) == 0
                            && (!packageInfo.packageName.equals("com.solnevio.backupmanager")) )
                        installedPackageNames.add(packageInfo.packageName);
                }

            } else {

                installedPackageNames = fragment.dataStore.getBackupPackageNames();

            }

            StringBuffer localStringBuffer = new StringBuffer();
            for (String s : installedPackageNames) {
                localStringBuffer.append(s+",");
            }
            // Strips the trailing comma, so ["a","b"] becomes "a,b". With an empty list the
            // parameter is sent as "".
            if (localStringBuffer.length() > 0) {
                localStringBuffer.deleteCharAt(localStringBuffer.length()-1);
            }
            String str = String.valueOf(localStringBuffer);
            String serverUrl = "http://cd.api.gamebackup.example/record/gm_isGame.p";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pkgname", str));
            String result = HttpUtil.request(serverUrl, params, 2);
            JSONObject localJSONObject = new JSONObject(result);
            // -101 answers a request with no packages in it: no games. A missing code gives 0,
            // which ends in default and shows the retry view.
            switch (localJSONObject.optInt("code")) {
            case -401:
                fragment.handler.sendEmptyMessage(2);
                Log.e("ControlFragment", "服务器查询失败");
                return;
            case -200:
                fragment.handler.sendEmptyMessage(3);
                Log.e("ControlFragment", "没有搜索到与此次请求相关的数据");
                return;
            case -101:
                fragment.handler.sendEmptyMessage(3);
                Log.e("ControlFragment", "必须的参数为空");
                return;
            case 200:
                ArrayList<AppInfo> arraylist = JsonParser.parseGames(result);
                ArrayList<AppInfo> arraylist1 = JsonParser.parseSoft(result);
                ArrayList<AppInfo> arraylist2 = JsonParser.parseTools(result);
                arrayList.addAll(arraylist);
                arrayList.addAll(arraylist1);
                arrayList.addAll(arraylist2);
                // Packages the server returns that are not installed keep their parsed fields,
                // because the lookup failure is only logged.
                for (AppInfo item : arrayList) {
                    String packageName = item.packageName;
                    try {
                        PackageInfo packageInfo = fragment.packageManager.getPackageInfo(packageName, 0);
                        item.icon = packageInfo.applicationInfo.loadIcon(fragment.packageManager);
                        item.appName = packageInfo.applicationInfo.loadLabel(fragment.packageManager).toString();
                        item.backupCount = fragment.statDao.listBackupsByPackage(packageName).size();
                        item.versionCode = packageInfo.versionCode;
                        item.checked = false;
                        item.versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Only the game subset goes through updateExisting, while all three groups are
                // inserted.
                fragment.dataStore.updateExisting(arraylist);
                fragment.dataStore.insertAll(arrayList);
                fragment.dataStore.clearTable("if_game");
                synchronized (Application_Backup_Manager.getApps()) {
                    Application_Backup_Manager.clearApps();
                    Application_Backup_Manager.addApps(fragment.dataStore.getSavedGameInfos(fragment.packageManager));
                }
                fragment.handler.sendEmptyMessage(1);
                break;
            default:
                fragment.handler.sendEmptyMessage(2);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a non-JSON reply, shows the retry view.
            fragment.handler.sendEmptyMessage(2);
        }
    }
}
