/*
 * Caches one share row's icon, name, save count, version and share button views as the row's tag.
 */
package com.solnevio.backupmanager.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class ShareHolder {
    ImageView icon;
    TextView name;
    TextView saveCount;
    Button shareButton;
    TextView versionName;
}
