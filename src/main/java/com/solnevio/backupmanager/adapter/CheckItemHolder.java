/*
 * Holds references to one row's checkbox and label views.
 */
package com.solnevio.backupmanager.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

final class CheckItemHolder {
    CheckBox check;
    TextView label;
}
