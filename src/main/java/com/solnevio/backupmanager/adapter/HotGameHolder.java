/*
 * Caches the child views of one HotGameAdapter row; getView keeps it in the row's tag so lookups
 * happen once per inflated view.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class HotGameHolder {
    Button actionButton;
    View frameLayout;
    ImageView iconBadge;
    ImageView iconView;
    TextView nameText;
    ProgressBar progressBar;
    View progressLayout;
    TextView sizeText;
    TextView speedText;
    TextView statusText;
    TextView versionText;
    View versionView;
    TextView downSizeText;
}
