package com.solnevio.backupmanager.model;

/**
 * One save: a backup made on this device (type 1) or one listed or downloaded from the server.
 * state is the download state: 0 new, 1 running, 2 paused, 3 done, 4 error.
 */
public final class BackupRecord {
    /**
     * parseRecords fills id, name, intro, sharer, packageName, versionName, appName and url; the
     * rest stay unset.
     */
    public int id;
    public String packageName;
    public String versionName;
    public String appName;
    public String name;
    public String intro;
    public String sharer;
    public String filePath;
    public String fileName;
    public String url;
    public String deviceName;
    public String deviceId;
    public int type;
    public int state;
}
