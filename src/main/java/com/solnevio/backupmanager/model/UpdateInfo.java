package com.solnevio.backupmanager.model;

import java.io.Serializable;

/**
 * The newest version the update check found; it travels to ActUpdate in an Intent.
 */
public final class UpdateInfo implements Serializable {
    /**
     * Fixed id, so a copy serialized into an Intent reads back with this class.
     */
    private static final long serialVersionUID = 1L;
    public String versionName;
    public int versionCode;
    public String date;
    public String description;
    public String url;
    public String size;
}
