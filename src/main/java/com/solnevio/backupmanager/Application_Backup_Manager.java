package com.solnevio.backupmanager;

import android.app.Application;

import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.model.HotGameInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Process-wide store of the installed-app, backup and share lists. Every member is static, so the
 * lists outlive any single activity and all screens see and mutate the same instances.
 */
public class Application_Backup_Manager extends Application {
    private static ArrayList backups = new ArrayList();
    private static ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private static ArrayList shares = new ArrayList();

    /**
     * Appends in the given order and does no duplicate check, so adding the same batch twice lists
     * each app twice.
     */
    public static void addApps(ArrayList arrayList) {
        apps.addAll(arrayList);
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
        for (HotGameInfo shareGame : (ArrayList<HotGameInfo>) shares) {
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
     * Linear scan that returns the first app whose packageName matches, or null when none does.
     */
    public static AppInfo findAppByPackage(String appPakcage) {
        Iterator it = apps.iterator();
        while (it.hasNext()) {
            AppInfo appInfo = (AppInfo) it.next();
            if (appInfo.packageName.equals(appPakcage)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Returns the first backup with this id, or null. Ids are not checked for uniqueness when
     * added, so duplicates resolve to the earliest entry.
     */
    public static BackupRecord findBackupById(int i) {
        Iterator it = backups.iterator();
        while (it.hasNext()) {
            BackupRecord backup = (BackupRecord) it.next();
            if (backup.id == i) {
                return backup;
            }
        }
        return null;
    }

    /**
     * Matches on url, the key of the record's download task, and returns the first hit or null.
     */
    public static BackupRecord findBackupByName(String backupName) {
        Iterator it = backups.iterator();
        while (it.hasNext()) {
            BackupRecord backup = (BackupRecord) it.next();
            if (backup.url.equals(backupName)) {
                return backup;
            }
        }
        return null;
    }

    public static HotGameInfo findShareById(int i) {
        Iterator it = shares.iterator();
        while (it.hasNext()) {
            HotGameInfo gameInfo = (HotGameInfo) it.next();
            if (gameInfo.id == i) {
                return gameInfo;
            }
        }
        return null;
    }

    /**
     * Looks up by the HotGameInfo url (a download task's key) and returns null when no share matches.
     */
    public static HotGameInfo findShareByKey(String i) {
        Iterator it = shares.iterator();
        while (it.hasNext()) {
            HotGameInfo gameInfo = (HotGameInfo) it.next();
            if (gameInfo.url.equals(i)) {
                return gameInfo;
            }
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so callers that modify it change the shared state
     * directly.
     */
    public static ArrayList<AppInfo> getApps() {
        return apps;
    }

    public static ArrayList getBackups() {
        return backups;
    }

    public static ArrayList getShares() {
        return shares;
    }

    public static void clearApps() {
        apps.clear();
    }

    /**
     * Sets state 4 only on the first share whose package matches and returns whether any matched.
     */
    public static boolean markAsShared(String pkgname) {
        for (HotGameInfo shareGame : (ArrayList<HotGameInfo>) shares) {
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

    public static void removeApps(ArrayList arrayList) {
        apps.removeAll(arrayList);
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
     * Inserts at index 0 so the newest app appears first, unlike addApps, which appends at the
     * end.
     */
    public static void insertApp(AppInfo appInfo){
        apps.add(0, appInfo);
    }

    /**
     * Swaps an incoming backup for the stored instance with the same id, so edits land on the
     * shared object. If none matches, the argument itself is returned.
     */
    public static BackupRecord resolveBackup(BackupRecord backup) {
        Iterator it = backups.iterator();
        while (it.hasNext()) {
            BackupRecord existBackup = (BackupRecord) it.next();
            if (existBackup.id == backup.id) {
                return existBackup;
            }
        }
        return backup;
    }

    /**
     * Same id-based canonicalisation as resolveBackup, applied to the share list.
     */
    public static HotGameInfo resolveShare(HotGameInfo gameInfo) {
        Iterator it = shares.iterator();
        while (it.hasNext()) {
            HotGameInfo shareGame = (HotGameInfo) it.next();
            if (gameInfo.id == shareGame.id) {
                return shareGame;
            }
        }
        return gameInfo;
    }
}
