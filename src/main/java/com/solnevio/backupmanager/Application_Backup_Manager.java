/*
 * Holds the app list, backup records and shared games in static lists that last for the whole
 * process, so activities, adapters and services can share them without passing references. Lookups
 * walk a list and return the first match or null. The resolve methods return the stored object
 * with the same id, or the argument itself when none is stored. The getters hand out the live
 * lists, so any caller that changes one changes the shared state. MainActivity empties the shares
 * list when it is destroyed.
 */
package com.solnevio.backupmanager;

import android.app.Application;

import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.model.HotGameInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class Application_Backup_Manager extends Application {
    /**
     * Static fields outlive any Application instance and are reset only when the process ends or a
     * caller clears them.
     */
    private static ArrayList<BackupRecord> backups = new ArrayList<BackupRecord>();
    private static ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private static ArrayList<HotGameInfo> shares = new ArrayList<HotGameInfo>();

    /**
     * Appends every element in order with no duplicate check, unlike addShareIfAbsent.
     */
    public static void addApps(ArrayList appList) {
        apps.addAll(appList);
    }

    public static void addBackup(BackupRecord backup) {
        backups.add(backup);
    }

    /**
     * Shares are unique by packageName: a second HotGameInfo with a package already listed is
     * dropped, and the first one stays.
     */
    public static void addShareIfAbsent(HotGameInfo gameInfo) {
        boolean isExist = false;
        for (HotGameInfo shareGame : shares) {
            if (shareGame.packageName.equals(gameInfo.packageName)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            shares.add(gameInfo);
        }
    }

    /**
     * Walks apps in order, so if two entries share a package the earlier one wins; returns null
     * when none matches.
     */
    public static AppInfo findAppByPackage(String packageName) {
        Iterator<AppInfo> it = apps.iterator();
        while (it.hasNext()) {
            AppInfo appInfo = it.next();
            if (appInfo.packageName.equals(packageName)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Ids are compared as ints, and a missing id yields null rather than an exception.
     */
    public static BackupRecord findBackupById(int id) {
        Iterator<BackupRecord> it = backups.iterator();
        while (it.hasNext()) {
            BackupRecord backup = it.next();
            if (backup.id == id) {
                return backup;
            }
        }
        return null;
    }

    /**
     * Matches on url, the key of the record's download task, and returns the first hit or null.
     */
    public static BackupRecord findBackupByUrl(String url) {
        Iterator<BackupRecord> it = backups.iterator();
        while (it.hasNext()) {
            BackupRecord backup = it.next();
            if (backup.url.equals(url)) {
                return backup;
            }
        }
        return null;
    }

    public static HotGameInfo findShareById(int id) {
        Iterator<HotGameInfo> it = shares.iterator();
        while (it.hasNext()) {
            HotGameInfo gameInfo = it.next();
            if (gameInfo.id == id) {
                return gameInfo;
            }
        }
        return null;
    }

    /**
     * Looks up by the HotGameInfo url (a download task's key) and returns null when no share matches.
     */
    public static HotGameInfo findShareByKey(String url) {
        Iterator<HotGameInfo> it = shares.iterator();
        while (it.hasNext()) {
            HotGameInfo gameInfo = it.next();
            if (gameInfo.url.equals(url)) {
                return gameInfo;
            }
        }
        return null;
    }

    /**
     * Returns the field itself, so adapters built on it see later additions once they refresh.
     */
    public static ArrayList<AppInfo> getApps() {
        return apps;
    }

    public static ArrayList<BackupRecord> getBackups() {
        return backups;
    }

    public static ArrayList<HotGameInfo> getShares() {
        return shares;
    }

    public static void clearApps() {
        apps.clear();
    }

    /**
     * Sets status 4 on the first share whose package matches and reports whether any matched.
     * Shares added through addShareIfAbsent are unique by package anyway.
     */
    public static boolean markShareInstalled(String pkgname) {
        for (HotGameInfo shareGame : shares) {
            if (shareGame.packageName.equals(pkgname)) {
                shareGame.status = 4;
                return true;
            }
        }
        return false;
    }

    public static void removeApp(AppInfo appInfo) {
        apps.remove(appInfo);
    }

    /**
     * removeAll drops every element equal to one in appList, including repeated copies.
     */
    public static void removeApps(ArrayList appList) {
        apps.removeAll(appList);
    }

    public static void removeBackup(BackupRecord backup) {
        backups.remove(backup);
    }

    /**
     * remove uses equals, so only an element equal to this HotGameInfo under its equals method is
     * taken out.
     */
    public static void removeShare(HotGameInfo gameInfo) {
        if (shares.contains(gameInfo)) {
            shares.remove(gameInfo);
        }
    }

    /**
     * Index 0 puts the app at the top of any list shown from apps and shifts the rest down by one.
     */
    public static void insertApp(AppInfo appInfo){
        apps.add(0, appInfo);
    }

    /**
     * Returns the stored record with the same id, so callers act on the shared instance. When none
     * is stored, the argument comes back unchanged and is not added.
     */
    public static BackupRecord resolveBackup(BackupRecord backup) {
        Iterator<BackupRecord> it = backups.iterator();
        while (it.hasNext()) {
            BackupRecord existBackup = it.next();
            if (existBackup.id == backup.id) {
                return existBackup;
            }
        }
        return backup;
    }

    /**
     * Same rule as resolveBackup, matched on the HotGameInfo id.
     */
    public static HotGameInfo resolveShare(HotGameInfo gameInfo) {
        Iterator<HotGameInfo> it = shares.iterator();
        while (it.hasNext()) {
            HotGameInfo shareGame = it.next();
            if (gameInfo.id == shareGame.id) {
                return shareGame;
            }
        }
        return gameInfo;
    }
}
