package com.solnevio.backupmanager.model;

/**
 * One row of the share choice list.
 */
public final class ShareItem {
    public String label;
    /**
     * Starts false, so no row is chosen until set.
     */
    public boolean checked;
}
