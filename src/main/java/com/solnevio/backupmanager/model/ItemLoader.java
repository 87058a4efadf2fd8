package com.solnevio.backupmanager.model;

/**
 * Name and description shown in the details screen's update panel.
 */
public final class ItemLoader {
    /**
     * Plain holder; both fields start null.
     */
    public String name;
    public String description;
}
