/*
 * Classifies packages without the network. Names listed in the pkgs.txt asset become type 1 and
 * all others type 2. It then fills in labels, icons, versions and backup counts, inserts the items
 * into GameDatabase, clears if_game, rebuilds the shared list and sends message 1. The two
 * branches differ only in where the package names come from; the classification and detail loops
 * are the same.
 */
package com.solnevio.backupmanager.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solnevio.backupmanager.Application_Backup_Manager;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.prefs.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

final class ScanLocalAppsThread extends Thread  {
    final ControlFragment fragment;
    ScanLocalAppsThread(ControlFragment controlFragment) {
        this.fragment = controlFragment;
    }

    @Override
    public final void run() {//直接本地扫描
        super.run();
        // contains compares whole strings. With asset "a,b", package "b" becomes type 1 and "c"
        // becomes type 2, but " b" from "a, b" would not match "b".
        ArrayList gamesArrayList = fragment.readPkgsAsset();
        ArrayList<AppInfo> installArrayList = new ArrayList<AppInfo>();
        ArrayList<String> queryDatasArrayList;
        boolean firstLoad = PrefsUtil.isFirstLoad(fragment.getActivity());
        // After the first load, it classifies only the stored unclassified package names, not the
        // installed apps.
        if (!firstLoad) {

            // After the first load, only the stored unclassified names are classified; installed
            // apps that are not stored are not looked at.
            queryDatasArrayList = fragment.dataStore.getUnclassifiedPackageNames();
            for (String pkgName: queryDatasArrayList) {
                if (gamesArrayList.contains(pkgName)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = pkgName;
                    appInfo.type = 1;
                    installArrayList.add(appInfo);
                } else {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = pkgName;
                    appInfo.type = 2;
                    installArrayList.add(appInfo);
                }
            }


            for (AppInfo apkInfo : installArrayList) {
                String apkPackage = apkInfo.packageName;
                try {
                    // A stored package that is no longer installed throws NameNotFoundException.
                    // It keeps only packageName and type and is still inserted.
                    PackageInfo packageInfo = fragment.packageManager.getPackageInfo(apkPackage, 0);
                    apkInfo.icon = packageInfo.applicationInfo.loadIcon(fragment.packageManager);
                    apkInfo.appName = packageInfo.applicationInfo.loadLabel(fragment.packageManager).toString();
                    apkInfo.backupCount = (fragment.statDao.listBackupsByPackage(apkPackage).size());
                    apkInfo.versionCode = packageInfo.versionCode;
                    apkInfo.checked = false;
                    apkInfo.versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {

            queryDatasArrayList = new ArrayList<String>();
            // On first load the source is every installed app that is not a system app, minus this
            // app itself.
            List<PackageInfo> installedApks = fragment.packageManager.getInstalledPackages(0);

            for (int i = 0, size = installedApks.size(); i < size; i++) {
                PackageInfo packageInfo = installedApks.get(i);
                // skip system apps and this app itself
                if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        && (!packageInfo.packageName.equals("com.solnevio.backupmanager")))
                    queryDatasArrayList.add(packageInfo.packageName);
            }

            for (String pkgName : queryDatasArrayList) {
                if (gamesArrayList.contains(pkgName)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = pkgName;
                    appInfo.type = 1;
                    installArrayList.add(appInfo);
                } else {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = pkgName;
                    appInfo.type = 2;
                    installArrayList.add(appInfo);
                }

            }

            for (AppInfo apkInfo : installArrayList) {
                String apkPackage = apkInfo.packageName;
                try {
                    PackageInfo packageInfo = fragment.packageManager.getPackageInfo(apkPackage, 0);
                    apkInfo.icon = packageInfo.applicationInfo.loadIcon(fragment.packageManager);
                    apkInfo.appName = packageInfo.applicationInfo.loadLabel(fragment.packageManager).toString();
                    apkInfo.backupCount = (fragment.statDao.listBackupsByPackage(apkPackage).size());
                    apkInfo.versionCode = packageInfo.versionCode;
                    apkInfo.checked = false;
                    apkInfo.versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // All classified items are inserted before if_game is cleared and the shared list is
        // rebuilt under its lock.
        fragment.dataStore.insertAll(installArrayList);
        fragment.dataStore.clearTable("if_game");
        synchronized (Application_Backup_Manager.getApps()) {
            Application_Backup_Manager.clearApps();
            Application_Backup_Manager.addApps(fragment.dataStore.getSavedGameInfos(fragment.packageManager));
        }
        // There is no error message from this path; message 1 re-enables the controls even when
        // nothing was found.
        fragment.handler.sendEmptyMessage(1);
    }
}
