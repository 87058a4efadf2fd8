package com.solnevio.backupmanager.model;

/**
 * One hot game offered for download. status: 0 download, 1 running, 2 paused, 3 downloaded,
 * 4 installed, 5 error.
 */
public final class HotGameInfo {
    public int id;
    public String name;
    public String packageName;
    public String versionName;
    public String iconUrl;
    public String url;
    public String filePath;
    /**
     * In bytes, from the reply's size field; 0 when the field is absent.
     */
    public long totalSize;
    public long downloadedSize;
    public long progress;
    public long speed;
    public int status;
}
