package com.solnevio.backupmanager.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the game list shows it. type is the backup.db column: 1 game,
 * 2 not yet classified, 3 software.
 */
public final class AppInfo {
    /**
     * parseApps fills only packageName, saveCount and type; the other fields stay unset there.
     */
    public String packageName;
    public String appName;
    public Drawable icon;
    public String versionName;
    public int versionCode;
    public int type;
    // local backups made on this device
    public int backupCount;
    // saves that can be downloaded
    public int saveCount;
    // 1 once the package is uninstalled
    public int isRemove;
    public boolean checked;
}
