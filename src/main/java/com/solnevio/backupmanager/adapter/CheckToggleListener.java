/*
 * Checkbox click handler for AppListAdapter: flips the checked flag of the item at a fixed
 * position, matching the toggle the checkbox already made on screen.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;


final class CheckToggleListener implements View.OnClickListener {
    final AppListAdapter owner;
    final int position;

    CheckToggleListener(AppListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.owner.items.get(this.position).checked = !this.owner.items.get(this.position).checked;
    }
}
