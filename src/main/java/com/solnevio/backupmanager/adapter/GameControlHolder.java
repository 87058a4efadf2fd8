/*
 * Caches the child views of one GameControlAdapter row; getView stores it in the row's tag so
 * lookups happen once per inflated view.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class GameControlHolder {
    View bakCountLayout;
    CheckBox checkBox;
    Button gameButton;
    ImageView icon;
    TextView nameText;
    ImageView notice;
    TextView saveCountText;
    Button softButton;
    ImageView stateIcon;
    RelativeLayout unknownLayout;
    TextView versionText;
}
