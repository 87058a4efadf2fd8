/*
 * Caches a backup row's name view and its replace and delete buttons.
 */
package com.solnevio.backupmanager.adapter;

import android.widget.Button;
import android.widget.TextView;

final class UserBackupHolder {
    public Button deleteButton;
    public Button exchangeButton;
    public TextView nameView;
}
