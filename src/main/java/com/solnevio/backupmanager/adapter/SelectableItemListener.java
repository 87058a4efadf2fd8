/*
 * Keeps ShareChoiceAdapter's items to a single choice. An item whose label equals the clicked one
 * takes the opposite of the clicked item's checked flag, and every other item is unchecked. So
 * clicking a checked item leaves nothing checked.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

import com.solnevio.backupmanager.model.ShareItem;

final class SelectableItemListener implements View.OnClickListener {
    final ShareChoiceAdapter adapter;
    final ShareItem item;

    SelectableItemListener(ShareChoiceAdapter adapter, ShareItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        for (int i = 0; i < this.adapter.items.size(); i++) {
            if (this.adapter.items.get(i).label.equals(this.item.label)) {
                this.adapter.items.get(i).checked = !this.item.checked;
            } else {
                this.adapter.items.get(i).checked = false;
            }
            this.adapter.notifyDataSetChanged();
        }
    }
}
