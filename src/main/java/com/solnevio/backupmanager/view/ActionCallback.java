/*
 * Callback with a single no-argument method, onAction, for implementers to supply.
 */
package com.solnevio.backupmanager.view;

public interface ActionCallback
{
    public abstract void onAction () ;
}
