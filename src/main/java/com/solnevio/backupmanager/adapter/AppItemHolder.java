/*
 * Caches one app row's checkbox, icon and name views as the row's tag.
 */
package com.solnevio.backupmanager.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class AppItemHolder {
    CheckBox check;
    ImageView icon;
    TextView name;
}
